/*
 * Maps one stored card entry from JSON with capitalized keys; decoding fails if any of the three
 * keys is missing.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreditPayInfo(
    @SerialName("Id") val id: Int,
    @SerialName("LastDigits") val lastDigits: String,
    @SerialName("CardType") val cardType: String
)
