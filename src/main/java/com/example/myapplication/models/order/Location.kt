/*
 * Models a named, addressed place with a position, read and written under capitalized keys.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Location(
    @SerialName("Name")
    val name: String,
    @SerialName("Address")
    val address: String,
    @SerialName("Position")
    val position: Coordinate
)
