/*
 * Holds delivery and pickup details decoded with kotlinx.serialization, mapping capitalized JSON
 * keys onto Kotlin properties.
 */
package com.example.myapplication.models.location

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key missing from the input decodes to 0, an empty string or a
 * null pickupLocation instead of failing.
 */
@Serializable
data class LocationInfo(
    @SerialName("Fee") val fee: Int = 0,
    @SerialName("OwnerDeliveryLocationId") val ownerDeliveryLocationId: Int = 0,
    @SerialName("OwnerDeliveryCheckInMethod") val ownerDeliveryCheckInMethod: String = "",
    @SerialName("GuestMaxDistance") val guestMaxDistance: Int = 0,
    @SerialName("PickupLocation") val pickupLocation: PickupLocation? = null,
    @SerialName("ParkingDescription") val parkingDescription: String = "",
    @SerialName("ViewText") val viewText: String = ""
)
