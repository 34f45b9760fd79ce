/*
 * Serializable body holding a requested new end date string and an optional reason.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RequestExtensionBody(
    @SerialName("NewEndDate")
    val newEndDate: String,
    @SerialName("Reason")
    val reason: String? = null
)
