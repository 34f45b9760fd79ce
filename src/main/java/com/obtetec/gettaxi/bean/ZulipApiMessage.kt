/*
 * One Zulip chat message; Gson maps the snake_case JSON keys through the annotations, and
 * senderEmail may be null.
 */
package com.obtetec.gettaxi.bean

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

@Serializable
data class ZulipApiMessage(
    @SerializedName("id")
    val id: Long,
    @SerializedName("sender_full_name")
    val senderFullName: String,
    @SerializedName("sender_email")
    val senderEmail: String?,
    @SerializedName("content")
    val content: String,
    @SerializedName("timestamp")
    val timestamp: Long,
)
