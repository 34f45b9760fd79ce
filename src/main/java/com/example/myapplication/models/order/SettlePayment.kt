/*
 * Models one settlement payment item decoded from JSON with capitalized keys.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing PhotoUrl key decodes to null.
 */
@Serializable
data class SettlePayment(
    @SerialName("Name") val name: String,
    @SerialName("Price") val price: Int,
    @SerialName("PhotoUrl") val photoUrl: List<String>? = null
)
