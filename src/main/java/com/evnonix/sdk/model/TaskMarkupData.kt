/*
 * Maps the can_markup and markup_price keys to Int properties, each zero when absent.
 */
package com.evnonix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TaskMarkupData(
    @SerialName("can_markup")
    val canMarkup: Int = 0,
    @SerialName("markup_price")
    val markupPrice: Int = 0,
)
