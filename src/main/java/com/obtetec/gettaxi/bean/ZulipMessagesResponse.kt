/*
 * Zulip message-list reply: the messages, a result status and an optional msg.
 */
package com.obtetec.gettaxi.bean

import kotlinx.serialization.Serializable

@Serializable
data class ZulipMessagesResponse(
    val messages: List<ZulipApiMessage>,
    val result: String,
    val msg: String?,
)
