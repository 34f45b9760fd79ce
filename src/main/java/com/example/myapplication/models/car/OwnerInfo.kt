/*
 * Serializable car owner details read from PascalCase JSON keys; absent keys fall back to zero or
 * empty strings, and the phone falls back to null.
 */
package com.example.myapplication.models.car

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OwnerInfo(
    @SerialName("OwnerId")
    val ownerId: Int = 0,

    @SerialName("OwnerName")
    val ownerName: String = "",

    @SerialName("OwnerPhoto")
    val ownerPhoto: String = "",

    @SerialName("OwnerRating")
    val ownerRating: Double = 0.0,

    @SerialName("OwnerPhone")
    val ownerPhone: String? = null
)
