/*
 * Latitude/longitude pair decoded from "Lat" and "Lng" keys; neither has a default, so a missing
 * key fails decoding.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Coordinate(
    @SerialName("Lat") val latitude: Double,
    @SerialName("Lng") val longitude: Double
)
