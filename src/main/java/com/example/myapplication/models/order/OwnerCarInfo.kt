/*
 * Holds one car's details plus a rating and trip count, decoded from JSON whose PascalCase keys
 * each SerialName maps.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode objects that omit any key, and
 * missing numeric fields read as zero.
 */
@Serializable
data class OwnerCarInfo(
    @SerialName("CarId") val carId: Int? = null,
    @SerialName("Name") val name: String = "",
    @SerialName("LicensePlate") val licensePlate: String? = null,
    @SerialName("Brand") val brand: String? = null,
    @SerialName("Model") val model: String? = null,
    @SerialName("Color") val color: String? = null,
    @SerialName("LuggageCount") val luggageCount: Int = 0,
    @SerialName("ManufactureYear") val manufactureYear: Int = 0,

    @SerialName("Rating") val rating: Double = 0.0,
    @SerialName("TripCount") val tripCount: Int = 0
)
