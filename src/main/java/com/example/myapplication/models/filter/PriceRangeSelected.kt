/*
 * Carries a price range that is serialized under the keys MinPrice and MaxPrice.
 */
package com.example.myapplication.models.filter

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing key decodes as 0; only an explicit null gives null.
 */
@Serializable
data class PriceRangeSelected(
    @SerialName("MinPrice") var minPrice: Int? = 0,  // Мінімальна ціна
    @SerialName("MaxPrice") var maxPrice: Int? = 0   // Максимальна ціна
)
