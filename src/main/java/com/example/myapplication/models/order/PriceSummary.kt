/*
 * Holds four integer price parts read from capitalized JSON keys.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so a missing key makes decoding fail.
 */
@Serializable
data class PriceSummary(
    @SerialName("Rental")
    val rental: Int,
    @SerialName("RentalLocation")
    val rentalLocation: Int,
    @SerialName("ExtraFeeService")
    val extraFeeService: Int,
    @SerialName("TenancyDeposit")
    val tenancyDeposit: Int
)
