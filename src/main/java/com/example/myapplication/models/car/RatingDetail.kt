/*
 * One category-and-score pair read from JSON; absent keys default to an empty name and zero.
 */
package com.example.myapplication.models.car

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RatingDetail(
    @SerialName("Category") val category: String = "",
    @SerialName("Score") val score: Double = 0.0
)
