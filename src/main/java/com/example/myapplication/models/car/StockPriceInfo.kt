/*
 * Carries daily and total prices as whole numbers decoded from PascalCase keys; missing keys leave
 * them null.
 */
package com.example.myapplication.models.car

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StockPriceInfo(
    @SerialName("PricePerDay")
    val pricePerDay: Int? = null,

    @SerialName("Total")
    val total: Int? = null
)
