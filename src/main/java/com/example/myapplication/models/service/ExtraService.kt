/*
 * Holds one extra service record that kotlinx.serialization maps to and from JSON using PascalCase
 * keys.
 */
package com.example.myapplication.models.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default value, so decoding fails if any key is absent.
 */
@Serializable
data class ExtraService(
    @SerialName("ExtraServiceId")
    val extraServiceId: Int,
    @SerialName("ExtraServiceName")
    val extraServiceName: String,
    @SerialName("Quantity")
    val quantity: Int,
    @SerialName("Description")
    val description: String,
    @SerialName("UnitPrice")
    val unitPrice: Int,
    @SerialName("PricingMethod")
    val pricingMethod: String
)
