/*
 * Holds decoded habits; an absent habits key yields an empty list.
 */
package com.evnonix.sdk.model

import kotlinx.serialization.Serializable

@Serializable
data class HabitsData(
    val habits: List<HabitItem> = emptyList()
)
