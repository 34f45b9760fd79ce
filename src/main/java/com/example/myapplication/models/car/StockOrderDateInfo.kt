/*
 * Carries a rental's start date, end date and day count decoded from PascalCase keys; dates stay
 * raw strings, and missing keys leave fields null.
 */
package com.example.myapplication.models.car

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StockOrderDateInfo(
    @JvmField
    @SerialName("StartDate")
    val startDate: String? = null,

    @JvmField
    @SerialName("EndDate")
    val endDate: String? = null,

    @JvmField
    @SerialName("RentalDays")
    val rentalDays: Int? = null
)
