/*
 * Describes a pickup place for kotlinx.serialization, mapping each property to a PascalCase key
 * such as Address or GeoCoordinates.
 */
package com.example.myapplication.models.location

import com.example.myapplication.models.common.Coordinate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to empty strings, and a missing GeoCoordinates decodes to null.
 */
@Serializable
data class PickupLocation(
    @SerialName("Address")
    val address: String = "",

    @SerialName("AddressDetail")
    val addressDetail: String = "",

    @SerialName("GeoCoordinates")
    val geoCoordinates: Coordinate? = null,

    @SerialName("ParkingDescription")
    val parkingDescription: String = "",

    @SerialName("ViewText")
    val viewText: String = ""
)
