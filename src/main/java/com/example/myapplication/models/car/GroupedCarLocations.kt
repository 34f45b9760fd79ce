/*
 * Wraps location groups under the JSON key Locations, which must be present because it has no
 * default.
 */
package com.example.myapplication.models.car

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GroupedCarLocations(
    @SerialName("Locations")
    val locations: List<CarLocationGroup>
)
