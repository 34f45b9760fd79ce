/*
 * Describes an order owner, decoded by kotlinx.serialization from PascalCase JSON keys.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys take these defaults, and only OwnerPhone may be null.
 */
@Serializable
data class OrderOwnerInfo(
    @SerialName("OwnerId") val ownerId: Int = 0,
    @SerialName("OwnerName") val ownerName: String = "",
    @SerialName("OwnerPhoto") val ownerPhoto: String = "",
    @SerialName("OwnerPhone") val ownerPhone: String? = null,
    @SerialName("Rating") val rating: Double = 0.0
)
