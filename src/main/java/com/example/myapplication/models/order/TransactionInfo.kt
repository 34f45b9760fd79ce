/*
 * Holds optional payable and payment amounts decoded from JSON.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Either key may be absent and then becomes null.
 */
@Serializable
data class TransactionInfo(
    @SerialName("Payable") val payable: Int? = null,
    @SerialName("Payment") val payment: Int? = null
)
