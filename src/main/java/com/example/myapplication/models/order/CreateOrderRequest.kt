/*
 * Defines the serializable body for creating an order, mapping each property to a PascalCase JSON
 * key; the dates are sent as plain strings.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The extra fee list goes under the singular key ExtraFeeServiceId, and both trailing fields have
 * defaults, so callers may omit them.
 */
@Serializable
data class CreateOrderRequest(
    @SerialName("StartDate") val startDate: String,
    @SerialName("EndDate") val endDate: String,
    @SerialName("RentalLocation") val rentalLocation: OrderRentalLocation,
    @SerialName("ExtraFeeServiceId") val extraFeeServiceIds: List<Int> = emptyList(),
    @SerialName("InvoiceCarrierId") val invoiceCarrierId: Int = 0
)
