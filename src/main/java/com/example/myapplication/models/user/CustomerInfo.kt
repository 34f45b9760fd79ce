/*
 * The customer's record as the bridge endpoint (v5/bridge) returns it to getUserDetailInfo; the
 * car list reads and rewrites its favourite stock ids.
 */
package com.example.myapplication.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CustomerInfo(
    @SerialName("StockFavorite") val stockFavorite: List<Int>? = null,
)
