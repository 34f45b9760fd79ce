/*
 * Decoded work-state reply, where absent keys leave strings empty and the nested objects null.
 */
package com.evnonix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Two properties take their JSON names from the snake_case keys dispatch_state and twdd_info.
 */
@Serializable
data class MtaxiWorkStateResponse(
    val status: String = "",
    @SerialName("dispatch_state") val dispatchState: MtaxiDispatchStateData? = null,
    val car: MtaxiCarData? = null,
    @SerialName("twdd_info") val twddInfo: MtaxiTwddInfo? = null,
    val msg: String = "",
)
