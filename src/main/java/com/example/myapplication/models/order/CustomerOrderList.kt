/*
 * Holds a customer's orders split into three required lists, decoded from the InProgress, History
 * and UnEstablished keys.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CustomerOrderList(
    @SerialName("InProgress")
    val inProgress: List<OrderDetails>,
    @SerialName("History")
    val history: List<OrderDetails>,
    @SerialName("UnEstablished")
    val unEstablished: List<OrderDetails>
)
