/*
 * Holds one order's details decoded by kotlinx.serialization from JSON whose PascalCase keys map
 * to camelCase properties through SerialName; the nested location is decoded as OrderLocation.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only properties with defaults may be missing from the input. Any other missing key makes
 * decoding fail, and a missing ZulipStreamId becomes 0.
 */
@Serializable
data class OrderDetails(
    @SerialName("StartDate") val startDate: String,
    @SerialName("EndDate") val endDate: String,
    @SerialName("RentalDays") val rentalDays: Int,
    @SerialName("CarName") val carName: String,
    @SerialName("LicensePlate") val licensePlate: String? = null,
    @SerialName("Status") val status: String,
    @SerialName("StatusMessage") val statusMessage: String,
    @SerialName("Photo") val photo: List<String>,
    @SerialName("Location") val location: OrderLocation,
    @SerialName("DealershipName") val dealershipName: String? = null,
    @SerialName("OrderId") val orderId: String,

    // Может прийти с бэка, а может и не прийти
    @SerialName("LockboxPassword") val lockboxPassword: String? = null,
    @SerialName("ZulipStreamId") val zulipStreamId: Int = 0
)
