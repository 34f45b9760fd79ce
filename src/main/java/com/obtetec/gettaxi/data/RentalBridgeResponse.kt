/*
 * Holds a user's rental profile as one value; sections absent from the input decode to null or an
 * empty list.
 */
package com.obtetec.gettaxi.data

import kotlinx.serialization.Serializable

/**
 * Uses kotlinx serialization for encoding and also implements java.io.Serializable.
 */
@Serializable
data class RentalBridgeResponse(
    val userDefault: UserDefaultDto? = null,
    val idCard: IdCardDto? = null,
    val drivingLicense: DrivingLicenseBridgeDto? = null,
    val selfie: SelfieDto? = null,
    val creditPay: List<CreditPayDto> = emptyList(),
    val invoiceCarriers: List<InvoiceCarrierDto> = emptyList(),
    val stockFavorite: List<Int> = emptyList()
) : java.io.Serializable
