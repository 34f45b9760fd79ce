/*
 * Pairs an icon string with text, and decoding requires both the Icon and Text keys.
 */
package com.example.myapplication.models.car

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CarTag(
    @SerialName("Icon") val icon: String,
    @SerialName("Text") val text: String
)
