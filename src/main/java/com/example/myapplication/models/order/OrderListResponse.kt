/*
 * Holds one page of order list items decoded from JSON with capitalized keys.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode as an empty first page of size 20.
 */
@Serializable
data class OrderListResponse(
    @SerialName("Items") val items: List<OrderListItem> = emptyList(),
    @SerialName("PageNum") val pageNum: Int = 1,
    @SerialName("PageSize") val pageSize: Int = 20,
    @SerialName("TotalCount") val totalCount: Int = 0,
    @SerialName("TotalPages") val totalPages: Int = 0
)
