/*
 * Maps one order record, with its nested car, price, customer, driver, location, policy and
 * settlement objects, to and from PascalCase JSON keys using kotlinx.serialization. The class has
 * no logic of its own, and the generated serializer does all the work.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OwnerOrder(
    @SerialName("OrderId") val orderId: String,
    @SerialName("ZulipStreamId") val zulipStreamId: Int? = null,
    @SerialName("StartDate") val startDate: String,
    @SerialName("EndDate") val endDate: String,
    @SerialName("RentalDays") val rentalDays: Int,
    @SerialName("CreateTime") val createTime: String? = null,
    @SerialName("UpdateTime") val updateTime: String? = null,
    @SerialName("OrderState") val orderState: String,
    @SerialName("Contract") val contract: String? = null,
    @SerialName("RentalCompanyName") val rentalCompanyName: String? = null,
    @SerialName("CarInfo") val carInfo: OwnerCarInfo,
    @SerialName("PriceInfo") val priceInfo: PriceInfo,
    @SerialName("OwnerInfo") val ownerInfo: List<OwnerInfo> = emptyList(),
    @SerialName("CustomerInfo") val customerInfo: CustomerInfo,
    @SerialName("DriverInfo") val driverInfo: DriverInfo,
    @SerialName("RentalLocation") val rentalLocation: Location,
    @SerialName("ReturnLocation") val returnLocation: Location,
    @SerialName("CarPhoto") val carPhoto: List<String> = emptyList(),
    @SerialName("DamagePhoto") val damagePhoto: List<String>? = null,
    @SerialName("Equipment") val equipment: List<String> = emptyList(),
    @SerialName("ExceededMileagePolicy") val exceededMileagePolicy: ExceededMileagePolicy,
    @SerialName("CancellationPolicyRule") val cancellationPolicyRule: List<CancellationPolicyRule> = emptyList(),
    @SerialName("InsuranceInfo") val insuranceInfo: String? = null,
    @SerialName("ExtraFeeService") val extraFeeService: List<ExtraFeeService> = emptyList(),
    @SerialName("ParkingInfo") val parkingInfo: OwnerParkingInfo?,
    @SerialName("CarCurrentStatus") val carCurrentStatus: CarCurrentStatus?,
    @SerialName("TransactionInfo") val transactionInfo: TransactionInfo?,
    @SerialName("ExtraCharges") val extraCharges: List<ExtraCharge>? = null,
    @SerialName("InvoiceCarrierInfo") val invoiceCarrierInfo: InvoiceCarrierInfo,
    @SerialName("IsRentalAgreementDataComplete") val isRentalAgreementDataComplete: Boolean? = null,
    @SerialName("StatusMessage") val statusMessage: String,
    @SerialName("SettleInfo") val settleInfo: OwnerSettleInfo? = null,
    @SerialName("GuideLineText") val guideLineText: String? = null,
    @SerialName("SystemConfig") val systemConfig: SystemConfig? = null
)
