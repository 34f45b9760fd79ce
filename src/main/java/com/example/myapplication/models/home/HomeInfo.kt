/*
 * Decoded payload pairing an optional banner photo URL with location sections.
 */
package com.example.myapplication.models.home

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys give null and an empty list.
 */
@Serializable
data class HomeInfo(
    @SerialName("BannerPhotoUrl") val bannerPhotoUrl: String? = null,
    @SerialName("Locations") val locations: List<LocationSection> = emptyList()
)
