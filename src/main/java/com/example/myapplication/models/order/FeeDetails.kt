/*
 * Serializes a fee breakdown under the keys TotalPrice and FeeItems; totalPrice is stored as
 * given, not summed from the items.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FeeDetails(
    @JvmField @SerialName("TotalPrice") val totalPrice: Int = 0,
    @JvmField @SerialName("FeeItems") val feeItems: List<FeeItem> = emptyList()
)
