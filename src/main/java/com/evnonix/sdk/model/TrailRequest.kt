/*
 * Carries a date-time and two addresses, serialized with snake_case address keys.
 */
package com.evnonix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No defaults, so all three fields are required.
 */
@Serializable
data class TrailRequest(
    val datetime: String,
    @SerialName("start_address") val startAddress: String,
    @SerialName("end_address") val endAddress: String,
)
