/*
 * Wraps a list of feature ids, serialized as FeatureIdList and empty by default.
 */
package com.example.myapplication.models.filter

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FeaturesSelected(
    @SerialName("FeatureIdList") val featureIdList: List<String> = emptyList()
)
