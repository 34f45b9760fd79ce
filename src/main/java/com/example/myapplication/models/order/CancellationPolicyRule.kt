package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// 해약 정책
@Serializable
data class CancellationPolicyRule(
    @SerialName("DayBefore") val dayBefore: Int,
    @SerialName("RefundPercent") val refundPercent: Int,
)
