/*
 * Pairs a Double rating with an Int review count, and both default to zero when their keys are
 * absent.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrderRatingInfo(
    @SerialName("Rating") val rating: Double = 0.0,
    @SerialName("ReviewCount") val reviewCount: Int = 0
)
