/*
 * Groups location items under one region, decoded from the JSON keys Region and Items.
 */
package com.example.myapplication.models.home

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing Items key yields an empty list.
 */
@Serializable
data class LocationSection(
    @SerialName("Region")
    val region: String,

    @SerialName("Items")
    val items: List<LocationItem> = emptyList()
)
