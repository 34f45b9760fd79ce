/*
 * Holds one payment card's details as a data class that kotlinx.serialization can encode and
 * decode, and that Java serialization can also write.
 */
package com.obtetec.gettaxi.data

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so input missing any key still decodes instead of failing.
 */
@Serializable
data class CreditPayDto(
    val id: Int? = null,
    val cardToken: String? = null,
    val cardKey: String? = null,
    val binCode: String? = null,
    val memberId: String? = null,
    val cardType: String? = null,
    val lastDigits: String? = null,
    val expirationYear: Int? = null,
    val expirationMonth: Int? = null,
    val cardholderName: String? = null,
    val billingAddress: String? = null,
    val isActive: Boolean? = null,
    val isDefault: Boolean? = null,
    val maskedCardNumber: String? = null
) : java.io.Serializable
