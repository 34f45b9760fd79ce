package com.evnonix.sdk.model

import kotlinx.serialization.Serializable

/**
 * 支付赏金请求
 */
@Serializable
data class PayTipRequest(
    val amount: Int,
)
