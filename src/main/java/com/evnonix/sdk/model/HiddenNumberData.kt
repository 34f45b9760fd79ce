/*
 * Decodes the hidden_number JSON key into hiddenNumber, defaulting when the key is missing.
 */
package com.evnonix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HiddenNumberData(
    @SerialName("hidden_number") val hiddenNumber: String = ""
)
