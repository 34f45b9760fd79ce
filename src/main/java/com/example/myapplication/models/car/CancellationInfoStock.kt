/*
 * Carries a cancellation date and refund percent; each stays null when its JSON key is absent,
 * which differs from a zero percent.
 */
package com.example.myapplication.models.car

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CancellationInfoStock(
    @SerialName("DateBefore") val dateBefore: String? = null,
    @SerialName("RefundPercent") val refundPercent: Int? = null
)
