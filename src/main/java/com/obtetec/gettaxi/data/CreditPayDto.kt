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
    val maskedCardNumber: String? = null,
    val verifyCVV: Boolean? = null,
    val auth3D: Boolean? = null
) : java.io.Serializable {
    /**
     * Builds a card from a locally saved one: its BIN, the owner's phone as member id, its type
     * as caption, last four digits and expiry; CVV verification and 3D auth as given.
     */
    constructor(
        id: Int?, cardToken: String?, cardKey: String?, cardBin: String?, userPhone: String?,
        cardCaption: String?, cardLast4: String?, cardLimitYear: Int?, cardLimitMonth: Int?,
        cardholderName: String?, billingAddress: String?, verifyCVV: Boolean?, auth3D: Boolean?,
        maskedCardNumber: String?
    ) : this(
        id, cardToken, cardKey, cardBin, userPhone, cardCaption, cardLast4, cardLimitYear,
        cardLimitMonth, cardholderName, billingAddress, null, null, maskedCardNumber, verifyCVV, auth3D
    )
}
