/*
 * Zulip stream, topic, server and API key, with an optional order id; kotlinx and Java
 * serializable.
 */
package com.obtetec.gettaxi.bean

import kotlinx.serialization.Serializable

@Serializable
data class ZulipInfo(
    val orderId: String?,
    val zulipStreamId: Int,
    val zulipStreamName: String,
    val zulipTopicName: String,
    val zulipApiKey: String,
    val zulipServerUrl: String,
) : java.io.Serializable
