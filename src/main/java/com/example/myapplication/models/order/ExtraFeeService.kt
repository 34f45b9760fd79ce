/*
 * Describes an extra fee item that is serialized under capitalized JSON keys.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding requires Name and PricePerDay, while a missing Description becomes null.
 */
@Serializable
data class ExtraFeeService(
    @SerialName("Name")
    val name: String,

    @SerialName("Description")
    val description: String? = null,

    @SerialName("PricePerDay")
    val pricePerDay: Int
)
