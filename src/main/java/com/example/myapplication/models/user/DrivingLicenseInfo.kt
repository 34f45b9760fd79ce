/*
 * Holds a driving licence record that kotlinx.serialization maps to and from capitalised keys such
 * as "LicenseNumber".
 */
package com.example.myapplication.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field is an optional string defaulting to null, so absent keys decode as null and dates
 * are never parsed here.
 */
@Serializable
data class DrivingLicenseInfo(
    @SerialName("LicenseNumber")
    val licenseNumber: String? = null,
    @SerialName("IssueDate")
    val issueDate: String? = null,
    @SerialName("ExpiryDate")
    val expiryDate: String? = null,
    @SerialName("LicenseType")
    val licenseType: String? = null
)
