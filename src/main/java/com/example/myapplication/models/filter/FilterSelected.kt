/*
 * Holds a user's chosen search filters as one kotlinx-serializable record, mapping most properties
 * to PascalCase JSON keys while the nested selection objects keep their Kotlin property names as
 * keys.
 */
package com.example.myapplication.models.filter

import com.example.myapplication.models.common.Coordinate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only startDate and endDate lack defaults, so decoding fails when either key is absent; other
 * missing keys fall back to null, false or "CheapestFirst", and with default Json settings those
 * default values are left out when encoding.
 */
@Serializable
data class FilterSelected (
    @SerialName("Address")
    val address: String? = null,
    @SerialName("Place")
    val place: String? = null,
    @SerialName("Position")
    val position: Coordinate? = null,
    @SerialName("IsFavorite")
    val isFavorite: Boolean = false,
    @SerialName("StartDate")
    val startDate: String,
    @SerialName("EndDate")
    val endDate: String,
    @SerialName("SortMode")
    val sortMode: String = "CheapestFirst",
    @SerialName("MinPrice")
    val minPrice: Int? = null,
    @SerialName("MaxPrice")
    val maxPrice: Int? = null,
    @SerialName("Seat")
    val seat: List<Int>? = null,
    @SerialName("Brand")
    val brand: String? = null,
    @SerialName("Year")
    val year: Int? = null,
    @SerialName("EnergyType")
    val energyType: String? = null,
    val priceRange: PriceRangeSelected? = null,
    val generalFilter: GeneralFilterSelected? = null,
    val features: FeaturesSelected? = null,
    val advancedFilter: AdvancedFilterSelected? = null,
    val other: OtherSelected? = null
)
