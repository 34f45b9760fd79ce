/*
 * Maps a mileage policy to and from PascalCase JSON keys; every field defaults to null, so missing
 * keys still decode.
 */
package com.example.myapplication.models.car

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ExceededMileagePolicyStock(
    @SerialName("PolicyName")
    val policyName: String? = null,
    @SerialName("ExceededKmPerDay")
    val exceededKmPerDay: Int? = null,
    @SerialName("FeePerKm")
    val feePerKm: Int? = null
)
