/*
 * Pairs one spec name with its value; missing JSON keys decode as empty strings.
 */
package com.example.myapplication.models.car

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BasicSpec(
    @SerialName("SpecName") val specName: String = "",
    @SerialName("SpecValue") val specValue: String = ""
)
