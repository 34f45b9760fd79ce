package com.evnonix.sdk.model

import kotlinx.serialization.Serializable

/** mTaxi 客戶資訊物件 */
@Serializable
data class MtaxiCustInfo(
    val group: String,
    val phone: String,
    val custid: String,
    val tel: String = "",
)
