/*
 * Decodes one habit, mapping the is_active key to isActive; absent keys take defaults.
 */
package com.evnonix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HabitItem(
    val id: Int = 0,
    val title: String = "",
    @SerialName("is_active") val isActive: Int = 0
)
