/*
 * Wraps optional trail details for serialization; an absent trail decodes as null.
 */
package com.evnonix.sdk.model

import kotlinx.serialization.Serializable

@Serializable
data class TrailData(
    val trail: TrailDetails? = null,
)
