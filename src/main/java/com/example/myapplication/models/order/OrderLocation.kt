/*
 * Pairs the rental and return locations of an order.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails if either key is absent.
 */
@Serializable
data class OrderLocation(
    @SerialName("RentalLocation") val rentalLocation: LocationDetails,
    @SerialName("ReturnLocation") val returnLocation: LocationDetails
)
