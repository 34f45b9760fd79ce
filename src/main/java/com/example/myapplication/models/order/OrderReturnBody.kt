/*
 * Holds an optional mileage, an energy level string and lists of photo URL strings, mapped by
 * kotlinx.serialization to capitalized JSON keys.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so callers can set only some fields; the Json configuration
 * decides whether null defaults are written.
 */
@Serializable
data class OrderReturnBody(
    @SerialName("MileageKM")
    val mileageKM: Int? = null,
    @SerialName("MileagePhotoUrl")
    val mileagePhotoUrl: List<String>? = null,
    @SerialName("EnergyLevel")
    val energyLevel: String? = null,
    @SerialName("EnergyLevelPhotoUrl")
    val energyLevelPhotoUrl: List<String>? = null,
    @SerialName("DamagePhotoUrl")
    val damagePhotoUrl: List<String>? = null,
    @SerialName("RentalAgreement")
    val rentalAgreement: List<String>? = null
)
