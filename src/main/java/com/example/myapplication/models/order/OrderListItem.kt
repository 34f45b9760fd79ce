package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Item for a list of orders
@Serializable
data class OrderListItem(
    @SerialName("OrderId") val orderId: String = "",
    @SerialName("CarId") val carId: Int = 0,
    @SerialName("CarName") val carName: String = "",
    @SerialName("CarPhoto") val carPhoto: String = "",
    @SerialName("Status") val status: String = "",
    @SerialName("RentalSt") val rentalStartDate: String = "",
    @SerialName("RentalEt") val rentalEndDate: String = "",
    @SerialName("FeeDetails") val feeDetails: FeeDetails = FeeDetails(),
    @SerialName("CreatedAt") val createdAt: String = "",
    @SerialName("PaymentStatus") val paymentStatus: String = ""
)
