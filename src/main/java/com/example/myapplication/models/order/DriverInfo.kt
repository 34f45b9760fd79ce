/*
 * Holds a driver's name and license front photo URL; both default to null when absent from input.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DriverInfo (
    @SerialName("Name")
    val name : String? =null,
    @SerialName("LicenseFrontPhotoUrl")
    val licenseFrontPhotoUrl : String? = null
)
