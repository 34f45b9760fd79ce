/*
 * Holds a user's default creditPayId, which is null when the payload omits it.
 */
package com.obtetec.gettaxi.data

import kotlinx.serialization.Serializable

@Serializable
data class UserDefaultDto(
    val creditPayId: Int? = null
) : java.io.Serializable
