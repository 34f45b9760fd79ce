/*
 * Serializable owner name and phone, either of which may be absent or null.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.Serializable

@Serializable
data class OwnerInfo(
    val name: String? = null,
    val phone: String? = null,
)
