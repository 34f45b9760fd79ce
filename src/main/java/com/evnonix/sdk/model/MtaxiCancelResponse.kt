/*
 * Holds the decoded cancel result, and every field defaults to empty so absent JSON keys still
 * decode.
 */
package com.evnonix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MtaxiCancelResponse(
    val status: String = "",
    val code: String = "",
    @SerialName("alert_msg") val alertMsg: String = ""
)
