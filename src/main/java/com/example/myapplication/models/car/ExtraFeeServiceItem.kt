/*
 * Maps an extra-fee service entry to PascalCase JSON keys; all four fields default to null, so
 * partial objects decode.
 */
package com.example.myapplication.models.car

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ExtraFeeServiceItem(
    @SerialName("Id")
    val id: Int? = null,
    @SerialName("Name")
    val name: String? = null,
    @SerialName("PricePerDay")
    val pricePerDay: Int? = null,
    @SerialName("IsEnabled")
    val isEnabled: Boolean? = null
)
