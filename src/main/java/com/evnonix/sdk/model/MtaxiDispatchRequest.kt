package com.evnonix.sdk.model

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** MTaxi 發單請求模型 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class MtaxiDispatchRequest(
    @SerialName("member_phone")   val memberPhone: String,
    @SerialName("member_name")    val memberName: String,
    @SerialName("start_address")  val startAddress: String,
    @SerialName("end_address")    val endAddress: String = "",
    @SerialName("call_lat")       val callLat: Double,
    @SerialName("call_lng")       val callLng: Double,
    @SerialName("payment_type")   val paymentType: Int = 1,
    @SerialName("payment_id")     val paymentId: Int = 0,
    @SerialName("uuid")           val uuid: String,
    @SerialName("coupon_value")   val couponValue: String = "",
    @SerialName("member_remark")  val memberRemark: String = "",
    // Written only when set, whatever the encoder's default settings
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    @SerialName("member_habits")  val memberHabits: List<Int>? = null,
    @SerialName("is_markup")      val isMarkup: Int = 0,
    @SerialName("markup_price")   val markupPrice: Int = 0,
    @SerialName("cust_info")      val custInfo: MtaxiCustInfo,
    @SerialName("os_type")        val osType: String = "android",
    @SerialName("app_type")       val appType: String,
    @SerialName("is_test")        val isTest: Int? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    @SerialName("Pay")            val pay: MtaxiPayInfo? = null
)
