/*
 * The deposit a car asks for, as the car detail JSON gives it under TenancyDepositInfo.
 */
package com.example.myapplication.models.car

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TenancyDepositInfo(
    @SerialName("TenancyDeposit") val tenancyDeposit: Int? = null,
    @SerialName("Description") val description: String? = null,
)
