/*
 * Holds parking photos and an optional note, serialized under the keys Photo and Note.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to an empty list and null.
 */
@Serializable
data class OwnerParkingInfo(
    @SerialName("Photo")
    val photo: List<String> = emptyList(),
    @SerialName("Note")
    val note: String? = null
)
