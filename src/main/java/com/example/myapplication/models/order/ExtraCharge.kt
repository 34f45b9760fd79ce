/*
 * Holds one extra charge on an order, decoded from capitalized JSON keys. It overrides equality,
 * hashing and text form by hand, each covering all six fields, so two decoded copies compare
 * alike.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Description and PhotoUrls default to null, so JSON without those keys still decodes; the other
 * four keys have no default and must be present.
 */
@Serializable
class ExtraCharge(
    @SerialName("Id")
    val id: Int,
    @SerialName("ChargeType")
    val chargeType: String,
    @SerialName("Price")
    val price: Int,
    @SerialName("Description")
    val description: String? = null,
    @SerialName("PhotoUrls")
    val photoUrls: List<String>? = null,
    @SerialName("CreateTime")
    val createTime: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExtraCharge) return false

        if (id != other.id) return false
        if (chargeType != other.chargeType) return false
        if (price != other.price) return false
        if (description != other.description) return false
        // List equality compares elements in order, so the same photo URLs in a different order
        // make two charges unequal.
        if (photoUrls != other.photoUrls) return false
        if (createTime != other.createTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + chargeType.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (photoUrls?.hashCode() ?: 0)
        result = 31 * result + createTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "ExtraCharge(id=$id, chargeType=$chargeType, price=$price, description=$description, photoUrls=$photoUrls, createTime=$createTime)"
    }
}
