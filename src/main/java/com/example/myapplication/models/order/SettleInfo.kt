/*
 * Serializable data class holding an order's settlement flags, two optional ChargeDetail entries,
 * photo strings and a list of SettlePayment records, with each property bound to its JSON key
 * through @SerialName.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SettleInfo(
    @JvmField
    @SerialName("IsOnSiteSettle")
    val isOnSiteSettle: Boolean = false,
    @JvmField
    @SerialName("CashTransaction")
    val cashTransaction: Boolean = false,
    @JvmField
    @SerialName("ConfirmFindCar")
    val confirmFindCar: Boolean? = false,
    @JvmField
    @SerialName("ConfirmCarStatus")
    val confirmCarStatus: Boolean? = false,
    @JvmField
    @SerialName("EnergyLevelInfo")
    val energyLevelInfo: ChargeDetail? = null,
    @JvmField
    @SerialName("ExceededMileageInfo")
    val exceededMileageInfo: ChargeDetail? = null,
    @JvmField
    @SerialName("DamagePhoto")
    val damagePhoto: List<String>? = null,
    @JvmField
    @SerialName("Payments")
    val payments: List<SettlePayment>? = null
)
