/*
 * Carries three timing values in seconds, decoded from JSON with capitalized keys.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All three keys lack defaults, so decoding fails when any is missing.
 */
@Serializable
data class SystemConfig(
    @SerialName("OrderConfirmTimeoutSeconds") val orderConfirmTimeoutSeconds: Int,
    @SerialName("RentButtonAvailableSeconds") val rentButtonAvailableSeconds: Int,
    @SerialName("ReturnButtonAvailableSeconds") val returnButtonAvailableSeconds: Int
)
