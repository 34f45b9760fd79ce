/*
 * Holds power and category filter choices as nullable strings, defaulting to null when absent.
 */
package com.example.myapplication.models.filter

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OtherSelected(
    @SerialName("Power")
    var power: String? = null,

    @SerialName("Category")
    var category: String? = null,
)
