/*
 * Maps a car detail JSON payload onto Kotlin properties through kotlinx.serialization, binding
 * each property to a PascalCase key with @SerialName. Every property has a default, so a key
 * missing from the payload decodes to 0, an empty string, false, null or an empty list instead of
 * failing. Nested objects and lists use other model types from the car, order and common packages.
 * The class holds no logic, so callers read its fields directly.
 */
package com.example.myapplication.models.car

import com.example.myapplication.models.common.Coordinate
import com.example.myapplication.models.order.ExtraService
import com.example.myapplication.models.order.Insurance
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Related data can arrive under separate keys, such as Photos and ImageURLs, ExtraFeeServices and
 * ExtraServices, or InsuranceInfo as a string and Insurance as an object. Each decodes on its own,
 * so one may be empty while the other is filled. Because carId, dailyPrice, totalPrice, totalDays
 * and tripCount default to 0 rather than null, a missing key cannot be told apart from a real
 * zero. For example, a payload without TotalPrice yields totalPrice == 0.
 */
@Serializable
data class CarDetailResponse(
    @SerialName("CarId") val carId: Int = 0,
    @SerialName("ShopName") val shopName: String ?= null,
    @SerialName("ShopAddress") val shopAddress: String ?= null,
    @SerialName("ShopPhone") val shopPhone: String ?= null,
    @SerialName("ShopGuideline") val shopGuideline: String?= null,
    @SerialName("StockId") val stockId: Int?= null,
    @SerialName("StockName") val stockName: String ?= null,
    @SerialName("Seat") val seat: Int ?= null,
    @SerialName("LuggageCount") val luggageCount: Int ?= null,
    @SerialName("Age") val age: Int ?= null,
    @SerialName("EnergyType") val energyType: String ?= null,
    @SerialName("Transmission") val transmission: String ?= null,
    @SerialName("OrderDateInfo") val orderDateInfo: StockOrderDateInfo ?= null,
    @SerialName("RentalLocations") val rentalLocations: List<StockRentalLocation> = emptyList(),
    @SerialName("TenancyDepositInfo") val tenancyDepositInfo: TenancyDepositInfo ?= null,
    @SerialName("ExtraFeeServices") val extraFeeServices: List<ExtraFeeServiceItem> = emptyList(),
    @SerialName("CancellationInfo") val cancellationInfo: CancellationInfoStock ?= null,
    @SerialName("Photos") val photos: List<String> = emptyList(),
    @SerialName("ExceededMileagePolicy") val exceededMileagePolicy: ExceededMileagePolicyStock ?= null,
    @SerialName("CancellationPolicyRules") val cancellationPolicyRules: List<CancellationPolicyRuleStock> = emptyList(),
    @SerialName("InsuranceInfo") val insuranceInfo: String? = null,
    @SerialName("PriceInfo") val priceInfoStock: StockPriceInfo ?= null,

    @SerialName("Status") val status: String = "",
    @SerialName("StatusMessage") val statusMessage: String = "",
    @SerialName("Name") val name: String = "",
    @SerialName("Description") val description: String = "",
    @SerialName("DailyPrice") val dailyPrice: Int = 0,
    @SerialName("TotalPrice") val totalPrice: Int = 0,
    @SerialName("TotalDays") val totalDays: Int = 0,
    @SerialName("ImageURLs") val imageURLs: List<String> = emptyList(),
    @SerialName("BasicSpecs") val basicSpecs: List<BasicSpec> = emptyList(),
    @SerialName("Features") val features: List<Feature> = emptyList(),
    @SerialName("ExtraServices") val extraServices: List<ExtraService> = emptyList(),
    @SerialName("GeoCoordinates") val geoCoordinates: Coordinate ?= null,

    @SerialName("Discount") val discount: Discount ?= null,
    @SerialName("IsFavorite") val isFavorite: Boolean = false,
    @SerialName("CancellationPolicy") val cancellationPolicy: CancellationPolicy ?= null,
    @SerialName("TripDistance") val tripDistance: TripDistance ?= null,
    @SerialName("OwnerInfo") val ownerInfo: OwnerInfo ?= null,
    @SerialName("TripCount") val tripCount: Int = 0,
    @SerialName("Rating") val rating: Double ?= null,
    @SerialName("Insurance") val insurance: Insurance ?= null,
    @SerialName("RatingInfo") val ratingInfo: RatingInfo ?= null,
)
