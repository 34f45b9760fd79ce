/*
 * A rental point read from JSON where id, name, address and Coordinate position are required, so
 * decoding fails without them, while fee defaults to zero.
 */
package com.example.myapplication.models.car

import com.example.myapplication.models.common.Coordinate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RentalLocation(
    @SerialName("Id") val id: Int,
    @SerialName("Name") val name: String,
    @SerialName("Address") val address: String,
    @SerialName("Position") val position: Coordinate,
    @SerialName("Fee") val fee: Int = 0
) : java.io.Serializable
