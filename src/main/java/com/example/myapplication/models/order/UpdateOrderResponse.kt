package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Response to an order update. */
@Serializable
data class UpdateOrderResponse(
    @SerialName("Status") val status: Int? = null,
    @SerialName("Title") val title: String? = null,
    // Sent by the server as "Detail".
    @SerialName("Detail") val message: String? = null,
    @SerialName("NextState") val nextState: String? = null,
    @SerialName("TraceId") val traceId: String? = null,
)
