/*
 * Pairs a selfie's id and photo URL with its verification status, and a missing key decodes to
 * null.
 */
package com.obtetec.gettaxi.data

import kotlinx.serialization.Serializable

@Serializable
data class SelfieDto(
    val id: Int? = null,
    val photoUrl: String? = null,
    val isConfirmed: VerifyStatus? = null
) : java.io.Serializable
