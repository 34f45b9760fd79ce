/*
 * Holds an invoice carrier's optional id, type and carrier id, serializable by kotlinx and by
 * Java.
 */
package com.obtetec.gettaxi.data

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceCarrierDto(
    val id: Int? = null,
    val type: InvoiceCarrierType? = null,
    val carrierId: String? = null
): java.io.Serializable
