/*
 * Holds one location's id, name, address and Coordinate position, together with the CarDetail
 * entries stocked there.
 */
package com.example.myapplication.models.car

import com.example.myapplication.models.common.Coordinate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails when any of these keys is missing.
 */
@Serializable
data class CarLocationGroup(
    @SerialName("LocationId") val locationId: Int,
    @SerialName("LocationName") val locationName: String,
    @SerialName("LocationAddress") val locationAddress: String,
    @SerialName("Position") val position: Coordinate,
    @SerialName("StockCount") val stockCount: Int,
    @SerialName("Stocks") val stocks: List<CarDetail>
)
