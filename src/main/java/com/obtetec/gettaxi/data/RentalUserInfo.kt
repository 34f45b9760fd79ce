/*
 * Carries one rental user's profile, contact and verification state as an immutable record that
 * both kotlinx.serialization and Java serialization can convert.
 */
package com.obtetec.gettaxi.data

import kotlinx.serialization.Serializable

/**
 * Each property is nullable with a default, so a missing key decodes to empty text, false or zero,
 * while an explicit null stays null.
 */
@Serializable
data class RentalUserInfo(
    val name: String? = "",
    val realName: String? = "",
    val birthday: String? = "",
    val photoUrl: String? = "",
    val idNumber: String? = "",
    val fcmToken: String? = "",
    val password : String? = "",
    val userId : String? = "",
    val phone : String? = "",
    val phoneConfirmed : Boolean? = false,
    val email : String? = "",
    val emailConfirmed : Boolean? = false,
    val idCardConfirmed : String? = "",
    val drivingLicenseConfirmed : String? = "",
    val selfieConfirmed : String? = "",
    val rating : Double? = 0.0,
    val tripCount : Int? = 0,
    val verified : Boolean? = false,
    val address : String? = ""
) : java.io.Serializable
