/*
 * Holds a car's mileage and energy level, read from PascalCase JSON keys; Note may be absent.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CarCurrentStatus(
    @SerialName("MileageKM")
    val mileageKm: Int,
    @SerialName("EnergyLevel")
    val energyLevel: String,
    @SerialName("Note")
    val note: String = "",
)
