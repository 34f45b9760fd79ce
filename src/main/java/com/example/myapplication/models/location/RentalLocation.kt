/*
 * Pairs a delivery location method with its availability flag and LocationInfo entries, read by
 * kotlinx.serialization from PascalCase keys.
 */
package com.example.myapplication.models.location

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode to an empty method, false and an empty list.
 */
@Serializable
data class RentalLocation(
    @SerialName("DeliveryLocationMethod")
    val deliveryLocationMethod: String = "",

    @SerialName("MethodAvailability")
    val methodAvailability: Boolean = false,

    @SerialName("LocationInfos")
    val locationInfos: List<LocationInfo> = emptyList()
)
