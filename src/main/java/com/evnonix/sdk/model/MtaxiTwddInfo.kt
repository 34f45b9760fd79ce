/*
 * The designated-driver part of a work's state or detail reply: the driver-call id and the task id
 * from the twdd_info key, empty when absent.
 */
package com.evnonix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MtaxiTwddInfo(
    @SerialName("calldriver_id") val calldriverId: String = "",
    @SerialName("task_id") val taskId: String = "",
)
