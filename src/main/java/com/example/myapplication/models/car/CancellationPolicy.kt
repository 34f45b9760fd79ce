/*
 * Holds a cancellation policy's title and description text; missing JSON keys decode as empty
 * strings.
 */
package com.example.myapplication.models.car

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CancellationPolicy(
    @SerialName("Title") val title: String = "",
    @SerialName("Description") val description: String = ""
)
