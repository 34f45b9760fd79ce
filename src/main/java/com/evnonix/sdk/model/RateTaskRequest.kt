package com.evnonix.sdk.model

import kotlinx.serialization.Serializable

/**
 * 评价请求
 */
@Serializable
data class RateTaskRequest(
    val rating: Int,
    val items: List<Int> = emptyList(),
    val comment: String = "",
)
