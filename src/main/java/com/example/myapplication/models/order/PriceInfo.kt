/*
 * Pairs a PriceSummary breakdown with an integer Total, both decoded from capitalized JSON keys.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PriceInfo(
    @SerialName("Summary")
    val summary: PriceSummary,
    @SerialName("Total")
    val total: Int
)
