/*
 * Holds a mileage overage policy decoded from the JSON keys PolicyName, ExceededKmPerDay and
 * FeePerKm. It overrides equals, hashCode and toString by hand, so two instances with the same
 * three values compare and hash alike.
 */
package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class ExceededMileagePolicy(
    @SerialName("PolicyName")
    val policyName: String,
    @SerialName("ExceededKmPerDay")
    val exceededKmPerDay: Int,
    @SerialName("FeePerKm")
    val feePerKm: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExceededMileagePolicy) return false

        if (policyName != other.policyName) return false
        if (exceededKmPerDay != other.exceededKmPerDay) return false
        if (feePerKm != other.feePerKm) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the three fields with multiplier 31, in the same order that equals checks them,
        // so equal objects always get equal hashes.
        var result = policyName.hashCode()
        result = 31 * result + exceededKmPerDay.hashCode()
        result = 31 * result + feePerKm.hashCode()
        return result
    }

    override fun toString(): String {
        return "ExceededMileagePolicy(policyName=$policyName, exceededKmPerDay=$exceededKmPerDay, feePerKm=$feePerKm)"
    }
}
