/*
 * Holds one rental order as decoded by kotlinx.serialization, with each property bound to a
 * PascalCase wire key through its SerialName. Every property has a default, so a payload missing a
 * key still decodes: strings become empty, the car id becomes zero, the extras list becomes empty,
 * and fees and cancellation policy are default-constructed. Coordinates, insurance and owner info
 * stay null when absent. Timestamps, status and payment fields are kept as raw strings and are
 * never parsed here.
 */
package com.example.myapplication.models.order

import com.example.myapplication.models.common.Coordinate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The wire format is fixed by the SerialName values, not by the property names. For example,
 * rentalStartDate is read from RentalSt and rentalEndDate from RentalEt, so renaming a property is
 * safe but editing a SerialName breaks decoding.
 */
@Serializable
data class OrderDetail(
    @SerialName("OrderId")
    val orderId: String = "",

    @SerialName("Status")
    val status: String = "",

    @SerialName("StatusMessage")
    val statusMessage: String = "",

    @SerialName("CarId")
    val carId: Int = 0,

    @SerialName("CarName")
    val carName: String = "",

    @SerialName("CarPhoto")
    val carPhoto: String = "",

    @SerialName("RentalSt")
    val rentalStartDate: String = "",

    @SerialName("RentalEt")
    val rentalEndDate: String = "",

    @SerialName("PickupLocationName")
    val pickupLocationName: String = "",

    @SerialName("PickupLocationCoordinate")
    val pickupLocationCoordinate: Coordinate? = null,

    @SerialName("ReturnLocationName")
    val returnLocationName: String = "",

    @SerialName("ReturnLocationCoordinate")
    val returnLocationCoordinate: Coordinate? = null,

    @SerialName("FeeDetails")
    val feeDetails: FeeDetails = FeeDetails(),

    @SerialName("SelectedInsurance")
    val selectedInsurance: Insurance? = null,

    @SerialName("SelectedExtraServices")
    val selectedExtraServices: List<ExtraService> = emptyList(),

    @SerialName("CancellationPolicy")
    val cancellationPolicy: CancellationPolicy = CancellationPolicy(),

    @SerialName("OwnerInfo")
    val ownerInfo: OrderOwnerInfo? = null,

    @SerialName("CreatedAt")
    val createdAt: String = "",

    @SerialName("UpdatedAt")
    val updatedAt: String = "",

    @SerialName("SpecialNotes")
    val specialNotes: String = "",

    @SerialName("PaymentStatus")
    val paymentStatus: String = "",

    @SerialName("PaymentMethod")
    val paymentMethod: String = ""
)
