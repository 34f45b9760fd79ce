package com.evnonix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** MTaxi 訂單查詢 request body */
@Serializable
data class MtaxiWorkIdRequest(
    val wid: String,
    @SerialName("os_type")  val osType: String = "android",
    @SerialName("app_type") val appType: String,
    val x: String = "",
    val y: String = "",
)
