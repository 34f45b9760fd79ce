package com.evnonix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** MTaxi 訂單詳情 response */
@Serializable
data class MtaxiWorkDetailResponse(
    val status: String = "",
    @SerialName("dispatch_state")  val dispatchState: MtaxiDispatchStateData? = null,
    @SerialName("evtId_info")      val evtIdInfo: MtaxiEvtIdInfo? = null,
    val car: MtaxiCarData? = null,
    @SerialName("twdd_info")       val twddInfo: MtaxiTwddInfo? = null,
    val msg: String = "",
)
