/*
 * How far the car stands from the searched place, as the car detail JSON gives it under
 * TripDistance.
 */
package com.example.myapplication.models.car

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TripDistance(
    @SerialName("Distance") val distance: Double? = null,
    @SerialName("Unit") val unit: String? = null,
)
