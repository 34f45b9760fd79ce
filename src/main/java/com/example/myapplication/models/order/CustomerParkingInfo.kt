/*
 * Holds a customer's parking photos, as strings, and a note; either value may be null.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CustomerParkingInfo(
    @SerialName("Photo")
    val photo: List<String>?,
    @SerialName("Note")
    val note: String?
)
