/*
 * Wraps a serializable list of rating items; a missing list decodes as empty.
 */
package com.evnonix.sdk.model

import kotlinx.serialization.Serializable

@Serializable
data class RatingItemsData(
    val items: List<RatingItem> = emptyList(),
)
