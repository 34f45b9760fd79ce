/*
 * Serializable cancel reason: a numeric id and its text, each defaulted when missing from input.
 */
package com.evnonix.sdk.model

import kotlinx.serialization.Serializable

@Serializable
data class CancelReasonItem(
    val id: Int = 0,
    val content: String = "",
)
