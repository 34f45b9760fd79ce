package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 보험본연의 정보
 */
@Serializable
data class Insurance(
    @SerialName("InsuranceId") val insuranceId: Int,
    @SerialName("InsuranceName") val insuranceName: String,
    @SerialName("InsuranceTitle") val insuranceTitle: String,
    @SerialName("InsuranceContext") val insuranceContext: String,
    @SerialName("DailyPrice") val dailyPrice: Int,
    @SerialName("Deductible") val deductible: Int,
)
