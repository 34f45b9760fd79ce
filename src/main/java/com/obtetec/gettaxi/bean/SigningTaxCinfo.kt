/*
 * Company record that Gson fills from the JSON keys named in each annotation; Java serialization
 * also works.
 */
package com.obtetec.gettaxi.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SigningTaxCinfo(
    @SerializedName("ppe_comid")
    var companyId: String,
    @SerializedName("cname")
    var companyName: String,
    @SerializedName("ver")
    var version: String,
    @SerializedName("memIdNotTel")
    var memIdNotTel: String
) : Serializable {
    /**
     * True only for the exact string "Y"; "y" or "N" give false.
     */
    fun isMemIdNotTel(): Boolean {
        return memIdNotTel == "Y"
    }
}
