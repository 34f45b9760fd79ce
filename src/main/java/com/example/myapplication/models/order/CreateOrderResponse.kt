/*
 * Holds the decoded reply to an order request, covering an order id and nullable status, trace,
 * title and detail fields; every property has a default, so absent keys still decode.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateOrderResponse(
    @SerialName("OrderId") val orderId: String = "",
    @SerialName("Status") val status: Int? = null,
    @SerialName("TraceId") val traceId: String? = null,
    @SerialName("Title") val title: String? = null,
    @SerialName("Detail") val detail: String? = null
)
