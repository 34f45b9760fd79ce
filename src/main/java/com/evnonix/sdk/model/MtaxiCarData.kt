package com.evnonix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * mTaxi 車輛資訊
 */
@Serializable
data class MtaxiCarData(
    val mid: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val afltid: String = "",
    val name: String = "",
    @SerialName("car_no") val carNo: String = "",
    @SerialName("car_color") val carColor: String = "",
    @SerialName("car_type") val carType: String = "",
    @SerialName("photo_url") val photoUrl: String = "",
    @SerialName("task_rating_score") val taskRatingScore: Double = 0.0,
)
