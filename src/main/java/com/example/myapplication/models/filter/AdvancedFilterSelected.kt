/*
 * Holds advanced filter choices as mutable nullable fields serialized under capitalized keys;
 * every field defaults to null, so an instance can be built with no arguments.
 */
package com.example.myapplication.models.filter

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdvancedFilterSelected(
    @SerialName("CarType") var carType: String? = null,
    @SerialName("Brand") var brand: String? = null,
    @SerialName("ProductionYearsRange") var productionYearsRange: ProductionYearsSelected? = null,
    @SerialName("Seats") var seats: String? = null,
    @SerialName("Transmission") var transmission: String? = null
)
