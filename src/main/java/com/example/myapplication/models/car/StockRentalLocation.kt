/*
 * A pickup point of a stock car as the car detail JSON lists it under RentalLocations; every field
 * may be absent, and RentalOrderFragment turns it into a RentalLocation with zero fee.
 */
package com.example.myapplication.models.car

import com.example.myapplication.models.common.Coordinate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StockRentalLocation(
    @SerialName("Id") val id: Int? = null,
    @SerialName("Name") val name: String? = null,
    @SerialName("Address") val address: String? = null,
    @SerialName("Position") val position: Coordinate? = null,
)
