package com.evnonix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * mTaxi 調度回應
 */
@Serializable
data class MtaxiDispatchResponse(
    val status: String = "",
    val wid: String = "",
    @SerialName("interval_secs")
    val intervalSecs: Int = 3,
    @SerialName("end_dt")
    val endDt: String = "",
    val msg: String = ""
)
