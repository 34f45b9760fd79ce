/*
 * Zulip account credentials and server URL for one user; kotlinx and Java serializable.
 */
package com.obtetec.gettaxi.bean

import kotlinx.serialization.Serializable

@Serializable
data class ZulipUserInfo(
    val zulipUserId: Int,
    val zulipUserPassword: String,
    val zulipApiKey: String,
    val zulipAccount: String,
    val zulipServerUrl: String,
) : java.io.Serializable
