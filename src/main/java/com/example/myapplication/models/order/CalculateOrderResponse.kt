/*
 * Holds the server's calculated quote for one car order: the car's status, location, images, fees,
 * extra services, insurance choices, cancellation policy, owner and rating. kotlinx.serialization
 * fills it from PascalCase keys.
 */
package com.example.myapplication.models.order

import com.example.myapplication.models.common.Coordinate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes. Missing numbers become
 * 0, text becomes empty, lists become empty, fees and the cancellation policy get default
 * instances, and the nullable fields become null. A carId of 0 therefore cannot be told apart from
 * a missing key.
 */
@Serializable
data class CalculateOrderResponse(
    @SerialName("CarId") val carId: Int = 0,
    @SerialName("Status") val status: String = "",
    @SerialName("StatusMessage") val statusMessage: String = "",
    @SerialName("Name") val name: String = "",
    @SerialName("GeoCoordinates") val geoCoordinates: Coordinate? = null,
    @SerialName("TripCount") val tripCount: Int = 0,
    @SerialName("ExtraServicesViewText") val extraServicesViewText: String = "",
    @SerialName("ImageURLs") val imageURLs: List<String> = emptyList(),
    @SerialName("FeeDetails") val feeDetails: FeeDetails = FeeDetails(),
    @SerialName("AvailableExtraServices") val availableExtraServices: List<ExtraService> = emptyList(),
    @SerialName("SelectedExtraServices") val selectedExtraServices: List<ExtraService> = emptyList(),
    @SerialName("AvailableInsurances") val availableInsurances: List<Insurance> = emptyList(),
    @SerialName("Insurance") val insurance: Insurance? = null,
    @SerialName("CancellationPolicy") val cancellationPolicy: CancellationPolicy = CancellationPolicy(),
    @SerialName("OwnerInfo") val ownerInfo: OrderOwnerInfo? = null,
    @SerialName("RatingInfo") val ratingInfo: OrderRatingInfo? = null
)
