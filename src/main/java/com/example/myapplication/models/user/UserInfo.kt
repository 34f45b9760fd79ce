/*
 * Holds a user's profile in the form kotlinx.serialization reads from and writes to JSON, pairing
 * each PascalCase key with a Kotlin property.
 */
package com.example.myapplication.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key missing from the input decodes to an empty string, null
 * or false rather than failing. Email, photo URL, rating and trip count stay null when absent.
 */
@Serializable
data class UserInfo(
    @SerialName("UserId")
    val userId: String = "",

    @SerialName("Name")
    val name: String = "",

    @SerialName("Email")
    val email: String? = null,

    @SerialName("Phone")
    val phone: String = "",

    @SerialName("PhotoUrl")
    val photoUrl: String? = null,

    @SerialName("Rating")
    val rating: Double? = null,

    @SerialName("TripCount")
    val tripCount: Int? = null,

    @SerialName("EmailConfirmed")
    val emailConfirmed: Boolean = false,

    @SerialName("PhoneConfirmed")
    val phoneConfirmed: Boolean = false,

    @SerialName("IsOwner")
    val isOwner: Boolean = false
)
