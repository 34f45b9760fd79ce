/*
 * Serializable car feature read from PascalCase JSON keys; missing keys decode to zero or empty
 * strings.
 */
package com.example.myapplication.models.car

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Feature(
    @SerialName("FeatureId")
    val featureId: Int = 0,

    @SerialName("FeatureName")
    val featureName: String = "",

    @SerialName("FeatureIcon")
    val featureIcon: String = ""
)
