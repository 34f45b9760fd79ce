/*
 * Decoded work-list reply; any absent key falls back to an empty string or an empty dispatch list.
 */
package com.evnonix.sdk.model

import kotlinx.serialization.Serializable

@Serializable
data class MtaxiWorkListResponse(
    val status: String = "",
    val evtId: String = "",
    val dispatches: List<MtaxiWorkItem> = emptyList(),
    val msg: String = "",
)
