/*
 * Serializable body for a cancel call, where the snake_case wire keys come from SerialName.
 */
package com.evnonix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only wid, cancelId and appType must be given, since the other fields have defaults.
 */
@Serializable
data class MtaxiCancelRequest(
    val wid: String,
    @SerialName("cancel_id")
    val cancelId: Int,
    @SerialName("os_type")
    val osType: String = "android",
    @SerialName("app_type")
    val appType: String,
    val x: String = "",
    val y: String = ""
)
