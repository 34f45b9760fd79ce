/*
 * Describes a settlement record that kotlinx.serialization decodes, with each property bound to a
 * PascalCase JSON key through @SerialName.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The four Boolean flags have no default, so decoding fails if any of them is missing from the
 * input; every other field defaults to null and may be left out.
 */
@Serializable
data class OwnerSettleInfo(
    @SerialName("IsOnSiteSettle") val isOnSiteSettle: Boolean,
    @SerialName("CashTransaction") val cashTransaction: Boolean,
    @SerialName("ConfirmFindCar") val confirmFindCar: Boolean,
    @SerialName("ConfirmCarStatus") val confirmCarStatus: Boolean,
    @SerialName("ReturnMileageKM") val returnMileageKm: Int? = null,
    @SerialName("ReturnEnergyLevel") val returnEnergyLevel: String? = null,
    @SerialName("EnergyLevelInfo") val energyLevelInfo: SettleDetail? = null,
    @SerialName("ExceededMileageInfo") val exceededMileageInfo: SettleDetail? = null,
    @SerialName("DamagePhoto") val damagePhoto: List<String>? = null,
    @SerialName("ReturnSignature") val returnSignature: String? = null,
    @SerialName("Payments") val payments: List<SettlePayment>? = null
)
