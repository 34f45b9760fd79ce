package com.evnonix.sdk.model

import kotlinx.serialization.Serializable

/**
 * 支付赏金响应
 */
@Serializable
data class PayTipData(
    val success: Boolean = false,
)
