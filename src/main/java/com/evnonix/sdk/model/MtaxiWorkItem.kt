/*
 * Holds one decoded work entry; absent keys fall back to empty strings or zero.
 */
package com.evnonix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MtaxiWorkItem(
    @SerialName("work_id") val workId: String = "",
    val state: Int = 0,
    val readonly: String = ""
)
