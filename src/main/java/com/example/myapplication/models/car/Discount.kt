/*
 * Decodes a discount's title, its description and an integer amount.
 */
package com.example.myapplication.models.car

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates any omitted key.
 */
@Serializable
data class Discount(
    @SerialName("Title")          val title:          String = "",
    @SerialName("Description")    val description:    String = "",
    @SerialName("DiscountAmount") val discountAmount: Int    = 0
)
