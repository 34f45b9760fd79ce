/*
 * Serializable settle detail with a price; a missing PhotoUrl key decodes to an empty list.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SettleDetail(
    @SerialName("Price")
    val price: Int,
    @SerialName("PhotoUrl")
    val photoUrl: List<String> = emptyList()
)
