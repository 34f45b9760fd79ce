/*
 * Groups two cancel reason lists decoded from one payload, the second read from the match_reasons
 * key; either list decodes as empty when absent.
 */
package com.evnonix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CancelReasonsData(
    val reasons: List<CancelReasonItem> = emptyList(),
    @SerialName("match_reasons") val matchReasons: List<CancelReasonItem> = emptyList(),
)
