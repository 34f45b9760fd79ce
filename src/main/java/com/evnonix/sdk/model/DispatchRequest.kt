package com.evnonix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 派单请求
 */
@Serializable
data class DispatchRequest(
    @SerialName("member_name")
    val memberName: String,

    @SerialName("member_phone")
    val memberPhone: String,

    @SerialName("start_address")
    val startAddress: String,

    @SerialName("end_address")
    val endAddress: String? = null,

    @SerialName("call_lat")
    val callLat: Double,

    @SerialName("call_lng")
    val callLng: Double,

    @SerialName("payment_type")
    val paymentType: Int = 0,

    @SerialName("payment_id")
    val paymentId: Int = 0,

    @SerialName("coupon_value")
    val couponValue: String = "",

    @SerialName("member_habits")
    val memberHabits: List<String> = emptyList(),

    @SerialName("member_remark")
    val memberRemark: String = "",

    @SerialName("is_markup")
    val isMarkup: Int = 0,

    @SerialName("markup_price")
    val markupPrice: Int = 0,

    @SerialName("callback_url")
    val callbackUrl: String,

    @SerialName("uuid")
    val uuid: String,

    @SerialName("is_test")
    val isTest: Int = 0
)
