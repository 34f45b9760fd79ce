/*
 * Pairs a selected service id with a quantity, which can change after creation while the id
 * cannot.
 */
package com.example.myapplication.models.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ExtraServiceSelected(
    @SerialName("Id")
    val id: Int,

    @SerialName("Quantity")
    var quantity: Int
)
