package com.evnonix.sdk.model

import kotlinx.serialization.Serializable

/**
 * 评价项
 */
@Serializable
data class RatingItem(
    val id: Int = 0,
    val content: String = "",
)
