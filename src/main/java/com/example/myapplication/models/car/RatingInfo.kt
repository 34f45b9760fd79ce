/*
 * Holds an overall rating and review count, plus per-category RatingDetail entries that stay null,
 * not empty, when the key is absent.
 */
package com.example.myapplication.models.car

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RatingInfo(
    @SerialName("Rating") val rating: Double = 0.0,
    @SerialName("ReviewCount") val reviewCount: Int = 0,
    @SerialName("RatingDetails") val ratingDetails: List<RatingDetail>? = null
)
