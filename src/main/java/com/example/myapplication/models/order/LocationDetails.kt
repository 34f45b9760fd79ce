/*
 * Adds a numeric id and an integer fee to a place record, using capitalized serial keys.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only IsSysOption may be absent, and decoding then leaves it null.
 */
@Serializable
data class LocationDetails(
    @SerialName("Id")
    val id: Int,
    @SerialName("Name")
    val name: String,
    @SerialName("Address")
    val address: String,
    @SerialName("Position")
    val position: PositionDetails,
    @SerialName("Fee")
    val fee: Int,
    @SerialName("IsSysOption")
    val isSysOption: Boolean? = null
)
