/*
 * Holds a serializable work-list request; only phone and appType have no default and must be
 * passed.
 */
package com.evnonix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MtaxiWorkListRequest(
    val phone: String,
    @SerialName("os_type") val osType: String = "android",
    @SerialName("app_type") val appType: String,
    val x: String = "",
    val y: String = ""
)
