/*
 * The invoice carrier an order is billed to (type and carrier id, the same keys as the bridge's
 * InvoiceCarriers entries).
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InvoiceCarrierInfo(
    @SerialName("InvoiceCarrierType") val invoiceCarrierType: String? = null,
    @SerialName("InvoiceCarrierId") val invoiceCarrierId: String? = null,
)
