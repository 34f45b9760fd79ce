/*
 * Holds a latitude and longitude pair serialized under the capitalized JSON keys Lat and Lng.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PositionDetails(
    @SerialName("Lat")
    val lat: Double,
    @SerialName("Lng")
    val lng: Double
)
