/*
 * Represents one named fee line serialized under the keys Name and Price, with absent keys
 * defaulting to an empty name and zero.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FeeItem(
    @JvmField @SerialName("Name") val name: String = "",
    @JvmField @SerialName("Price") val price: Int = 0
)
