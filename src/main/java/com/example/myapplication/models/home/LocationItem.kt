/*
 * One decoded location entry, optionally with a photo and a coordinate.
 */
package com.example.myapplication.models.home

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Id and Name have no defaults, so decoding fails without them.
 */
@Serializable
data class LocationItem(
    @SerialName("Id") val id: Int,
    @SerialName("Name") val name: String,
    @SerialName("PhotoUrl") val photoUrl: String? = null,
    @SerialName("Location") val location: GeoCoordinate? = null
)
