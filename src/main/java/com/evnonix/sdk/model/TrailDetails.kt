/*
 * Holds fee figures decoded from snake_case JSON keys, kept as strings rather than numbers.
 */
package com.evnonix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to an empty string, so a payload missing any fee key still decodes.
 */
@Serializable
data class TrailDetails(
    @SerialName("total_fee") val totalFee: String = "",
    @SerialName("base_fee") val baseFee: String = "",
    @SerialName("surge_fee") val surgeFee: String = "",
    @SerialName("markup_fee") val markupFee: String = "",
)
