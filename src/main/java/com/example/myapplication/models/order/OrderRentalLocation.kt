/*
 * Holds two integer ids that kotlinx.serialization reads and writes under the JSON keys RentalId
 * and ReturnId.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrderRentalLocation(
    @SerialName("RentalId")
    val rentalId: Int,
    @SerialName("ReturnId")
    val returnId: Int
)
