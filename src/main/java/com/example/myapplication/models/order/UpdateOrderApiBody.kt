package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for an order update. [action] is required; the other
 * blocks are optional and default to null.
 */
@Serializable
data class UpdateOrderApiBody(
    @SerialName("Action")
    val action: String,
    @SerialName("OrderPay")
    val orderPay: OrderPay? = null,
    @SerialName("OrderCancel")
    val orderCancel: OrderCancel? = null,
    @SerialName("RequestExtension")
    val requestExtension: RequestExtensionBody? = null,
    @SerialName("OrderReturn")
    val orderReturn: OrderReturnBody? = null,
)
