/*
 * Carries a year range serialized under the keys StartYear and EndYear, where a missing key
 * decodes as null.
 */
package com.example.myapplication.models.filter

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductionYearsSelected(
    @SerialName("StartYear") var startYear: Int? = null,
    @SerialName("EndYear") var endYear: Int? = null
)
