/*
 * Zulip send reply; id is nullable, so it may be absent.
 */
package com.obtetec.gettaxi.bean

import kotlinx.serialization.Serializable

@Serializable
data class ZulipSendMessageResponse(
    val id: Long?,
    val result: String,
    val msg: String?,
)
