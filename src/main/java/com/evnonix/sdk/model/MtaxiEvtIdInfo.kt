package com.evnonix.sdk.model

import kotlinx.serialization.Serializable

/**
 * 事件 ID 資料
 */
@Serializable
data class MtaxiEvtIdInfo(
    val evtId: String = ""
)
