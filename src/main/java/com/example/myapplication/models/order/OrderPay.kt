/*
 * Wraps one nullable card id under CreditCardId, and with no default, decoding requires that key.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrderPay(
    @SerialName("CreditCardId")
    val creditCardId: Int?
)
