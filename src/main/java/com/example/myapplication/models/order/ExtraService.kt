/*
 * Describes one extra service line with its quantity, unit price and pricing method, mapped to
 * capitalized JSON keys.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts JSON that leaves out any of these keys.
 */
@Serializable
data class ExtraService(
    @SerialName("ExtraServiceId")
    val extraServiceId: Int = 0,

    @SerialName("ExtraServiceName")
    val extraServiceName: String = "",

    @SerialName("Quantity")
    val quantity: Int = 0,

    @SerialName("Description")
    val description: String = "",

    @SerialName("UnitPrice")
    val unitPrice: Int = 0,

    @SerialName("PricingMethod")
    val pricingMethod: String = ""
)
