/*
 * Latitude and longitude pair decoded from JSON.
 */
package com.example.myapplication.models.home

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing "Lat" or "Lng" key decodes as 0.0.
 */
@Serializable
data class GeoCoordinate(
    @SerialName("Lat") val lat: Double = 0.0,
    @SerialName("Lng") val lng: Double = 0.0
)
