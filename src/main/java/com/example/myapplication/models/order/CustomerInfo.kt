/*
 * Describes a customer decoded from JSON with capitalized keys, including a nested list of card
 * entries.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a missing key decodes to an empty string or null; an absent
 * CreditPayInfo key gives null rather than an empty list.
 */
@Serializable
data class CustomerInfo(
    @SerialName("UserId") val userId: String = "",
    @SerialName("Name") val name: String = "",
    @SerialName("Birthday") val birthday: String? = null,
    @SerialName("IDNumber") val idNumber: String = "",
    @SerialName("ID") val id: String? = null,
    @SerialName("Phone") val phone: String = "",
    @SerialName("Rating") val rating: Double? = null,
    @SerialName("TripCount") val tripCount: Int? = null,
    @SerialName("CreditPayInfo") val creditPayInfo: List<CreditPayInfo>? = null
)
