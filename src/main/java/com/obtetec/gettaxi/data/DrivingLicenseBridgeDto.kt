/*
 * Carries a driving license's name, front and back photo URLs and VerifyStatus, with every field
 * optional.
 */
package com.obtetec.gettaxi.data

import kotlinx.serialization.Serializable

@Serializable
data class DrivingLicenseBridgeDto(
    val id: Int? = null,
    val name: String? = null,
    val drivingLicenseFrontPhotoUrl: String? = null,
    val drivingLicenseBackPhotoUrl: String? = null,
    val isConfirmed: VerifyStatus? = null
) : java.io.Serializable
