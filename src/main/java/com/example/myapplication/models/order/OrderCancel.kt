/*
 * Wraps one optional Note field, which decodes to null when the key is absent.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrderCancel(
    @SerialName("Note")
    val note: String? = null
)
