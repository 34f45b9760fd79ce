package com.evnonix.sdk.model

import kotlinx.serialization.Serializable

/**
 * 調度狀態資料
 */
@Serializable
data class MtaxiDispatchStateData(
    val state: Int = 0,
    val evtId: String = "",
    val readonly: String = ""
)
