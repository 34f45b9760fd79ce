/*
 * Serializable charge record read from "Price" and "PhotoUrl" keys; both default to null, so
 * absent keys decode without error.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChargeDetail(
    @SerialName("Price")
    val price: Int? = null,
    @SerialName("PhotoUrl")
    val photoUrl: List<String>? = null
)
