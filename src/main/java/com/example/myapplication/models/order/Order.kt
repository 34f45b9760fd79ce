/*
 * Holds one rental order decoded from a JSON payload with PascalCase keys, each property bound to
 * its key by SerialName. Nested objects such as car, price, owner and location data decode into
 * their own serializable types. Every property has a default, so a key missing from the payload
 * decodes to an empty string, zero, empty list or null instead of failing.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A property name does not always match its key: status is filled from OrderState. Non-null
 * properties like startDate, rentalDays and carPhoto reject an explicit JSON null under default
 * Json settings. Nullable lists such as damagePhoto and extraCharges keep null distinct from an
 * empty list. As a data class, equality and copy cover every property, so an updated order is
 * built with copy, since all properties are read-only.
 */
@Serializable
data class Order(
    @SerialName("OrderId")
    val orderId: String? = null,
    @SerialName("ZulipStreamId")
    val zulipStreamId: Int? = null,
    @SerialName("StartDate")
    val startDate: String = "",
    @SerialName("EndDate")
    val endDate: String = "",
    @SerialName("RentalDays")
    val rentalDays: Int = 0,
    @SerialName("CreateTime")
    val createTime: String? = null,
    @SerialName("OrderState")
    val status: String? = null,
    @SerialName("Contract")
    val contract: String? = null,
    @SerialName("RentalCompanyName")
    val rentalCompanyName: String? = null,
    @SerialName("CarInfo")
    val carInfo: CarInfo? = null,
    @SerialName("PriceInfo")
    val priceInfo: PriceInfo? = null,
    @SerialName("OwnerInfo")
    val ownerInfo: List<OwnerInfo> = emptyList(),
    @SerialName("CustomerInfo")
    val customerInfo: CustomerInfo? = null,
    @SerialName("DriverInfo")
    val driverInfo: DriverInfo? = null,
    @SerialName("RentalLocation")
    val rentalLocation: Location? = null,
    @SerialName("ReturnLocation")
    val returnLocation: Location? = null,
    @SerialName("CarPhoto")
    val carPhoto: List<String> = emptyList(),
    @SerialName("DamagePhoto")
    val damagePhoto: List<String>? = null,
    @SerialName("Equipment")
    val equipment: List<String> = emptyList(),
    @SerialName("ExceededMileagePolicy")
    val exceededMileagePolicy: ExceededMileagePolicy? = null,
    @SerialName("CancellationPolicyRule")
    val cancellationPolicyRule: List<CancellationPolicyRule> = emptyList(),
    @SerialName("InsuranceInfo")
    val insuranceInfo: String = "",
    @SerialName("ExtraFeeService")
    val extraFeeService: List<ExtraFeeService> = emptyList(),
    @SerialName("ParkingInfo")
    val parkingInfo: CustomerParkingInfo? = null,
    @SerialName("CarCurrentStatus")
    val carCurrentStatus: CarCurrentStatus? = null,
    @SerialName("TransactionInfo")
    val transactionInfo: TransactionInfo? = null,
    @SerialName("ExtraCharges")
    val extraCharges: List<ExtraCharge>? = null,
    @SerialName("SettleInfo")
    val settleInfo: SettleInfo? = null,
    @SerialName("InvoiceCarrierInfo")
    val invoiceCarrierInfo: InvoiceCarrierInfo? = null,
    @SerialName("StatusMessage")
    val statusMessage: String = "",
    @SerialName("CancellationMessage")
    val cancellationMessage: String? = null,
    @SerialName("FreeCancellationDeadline")
    val freeCancellationDeadline: String? = null,
    @SerialName("LockboxPassword")
    val lockboxPassword: String? = null,
    @SerialName("GuideLineText")
    val guideLineText: String? = null,
    @SerialName("SystemConfig")
    val systemConfig: SystemConfig? = null
)
