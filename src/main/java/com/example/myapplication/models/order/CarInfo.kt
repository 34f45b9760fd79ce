/*
 * Carries a car's display details, read from JSON with PascalCase keys.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so any key may be absent: plate, brand, model and color become null,
 * the name empty, numbers zero.
 */
@Serializable
data class CarInfo(
    @SerialName("Name")
    val name: String = "",
    @SerialName("LicensePlate")
    val licensePlate: String? = null,
    @SerialName("Brand")
    val brand: String? = null,
    @SerialName("Model")
    val model: String? = null,
    @SerialName("Color")
    val color: String? = null,
    @SerialName("LuggageCount")
    val luggageCount: Int = 0,
    @SerialName("ManufactureYear")
    val manufactureYear: Int = 0,
    @SerialName("Rating")
    val rating: Double = 0.0,
    @SerialName("TripCount")
    val tripCount: Int = 0,
)
