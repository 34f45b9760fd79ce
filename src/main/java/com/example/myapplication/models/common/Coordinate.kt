/*
 * Serializable latitude and longitude pair, read from and written to the keys Lat and Lng.
 */
package com.example.myapplication.models.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Coordinate(
    @SerialName("Lat") val latitude: Double,
    @SerialName("Lng") val longitude: Double
) : java.io.Serializable {
    /**
     * Prints latitude then longitude, e.g. "1.5, 2.0".
     */
    override fun toString(): String {
        return "$latitude, $longitude"
    }
}
