/*
 * Holds one car listing decoded with kotlinx.serialization, mapping the JSON's capitalized keys
 * such as ShopName and StockId onto Kotlin property names.
 */
package com.example.myapplication.models.car

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with default values, including the nullable ones, may be missing from the JSON; every
 * other key is required, and decoding fails without it. isFavorite is the only var, so it can
 * change on a decoded instance without copying.
 */
@Serializable
data class CarDetail(
    @SerialName("ShopName") val rentalCompanyName: String,
    @SerialName("ShopAddress") val rentalCompanyAddress : String,
    @SerialName("RentalCompanyPhone") val rentalCompanyPhone : String? = null,
    @SerialName("StockName") val carName : String,
    @SerialName("StockId") val carId : Int,
    @SerialName("StockTags") val carTags : List<CarTag>,
    @SerialName("Photos") val photo : List<String>,
    @SerialName("Price") val carPrice : Int,
    @SerialName("Seat") val seat: Int = 0,
    @SerialName("Age") val age: Int = 0,
    @SerialName("EnergyType") val energyType: String = "",
    @SerialName("LuggageCount") val luggageCount: Int? = null,
    @SerialName("Transmission") val transmission: String? = null,
    @SerialName("MinDistance") val minDistance: Double = 0.0,
    @SerialName("RentalLocations") val rentalLocation: List<RentalLocation>,
    @SerialName("Rating") val rating: Double,
    @SerialName("TripCount") val tripCount: Int,
    @SerialName("IsFavorite") var isFavorite: Boolean,
)
