/*
 * Carries an ID card's front and back photo URLs and VerifyStatus; absent fields decode as null.
 */
package com.obtetec.gettaxi.data

import kotlinx.serialization.Serializable

@Serializable
data class IdCardDto(
    val id: Int? = null,
    val idCardFrontPhotoUrl: String? = null,
    val idCardBackPhotoUrl: String? = null,
    val isConfirmed: VerifyStatus? = null
) : java.io.Serializable
