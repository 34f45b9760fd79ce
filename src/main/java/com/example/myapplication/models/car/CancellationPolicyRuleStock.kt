/*
 * Holds one cancellation rule decoded from JSON, pairing a day count with a refund percent.
 */
package com.example.myapplication.models.car

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent JSON keys decode as null rather than failing.
 */
@Serializable
data class CancellationPolicyRuleStock(
    @SerialName("DayBefore")
    val dayBefore: Int? = null,
    @SerialName("RefundPercent")
    val refundPercent: Int? = null
)
