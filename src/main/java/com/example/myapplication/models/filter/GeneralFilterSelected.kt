/*
 * Holds general filter choices, serialized under capitalized JSON keys such as BookInstantly.
 */
package com.example.myapplication.models.filter

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent keys still decode.
 */
@Serializable
data class GeneralFilterSelected(
    @SerialName("BookInstantly")
    var bookInstantly: Boolean? = null,

    @SerialName("DeliveryToGuest")
    var deliveryToGuest: Boolean? = null,

    @SerialName("IsCertified")
    var isCertified: Boolean? = null,

    @SerialName("Distance")
    var distance: Int? = null,
)
