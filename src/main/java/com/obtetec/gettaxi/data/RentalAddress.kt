/*
 * Holds one address with its text parts and an optional map position. The address can be built
 * from explicit values, from a JSON object with AddressComponent and Location keys, or from a
 * geocoding result in HERE or Google layout, chosen by MapApiType. Every secondary constructor
 * first runs the private no-argument constructor, which sets empty strings and a null position,
 * and then overwrites only the fields it has. Java serialization stores the position as two extra
 * doubles after the default fields. toString joins the region and street parts, while display
 * picks between the full text and the short address.
 */
package com.obtetec.gettaxi.data

import com.google.android.gms.maps.model.LatLng
import com.obtetec.util.MapApiType
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import org.json.JSONObject

class RentalAddress(
    id: String,
    name: String,
    navi: String,
    isVisible: Boolean,
    full: String,
    address: String,
    latLng: LatLng?,
    number: String,
    streetNumber: String,
    district: String,
    country: String,
    postalCode: String,
    memo: String,
    receiveMethodId: String,
    desc: String
) : Serializable {
    private var country: String = country
    private var district: String = district
    /**
     * Despite its name, this holds the street name: the parsers fill it from "Street" or "route",
     * while the house number goes into number.
     */
    private var streetNumber: String = streetNumber
    var address: String = address
        private set
    private var full: String = full
    var addressId: String = id
        private set
    var name: String = name
    private var navi: String = navi
    private var isVisible = isVisible
    var number: String = number
        private set
    private var postalCode: String = postalCode
    var memo: String = memo
        private set
    var receiveMethodId: String = receiveMethodId
        private set
    var desc: String = desc

    /**
     * This is left out of default serialization, so writeObject and readObject carry it by hand as
     * two doubles.
     */
    @Transient
    @JvmField
    var latLng: LatLng? = latLng

    // LatLng is not serializable, so its coordinates are written after the default fields
    @Throws(IOException::class)
    private fun writeObject(outputStream: ObjectOutputStream) {
        // The default fields must come first so that readObject can read them back in the same
        // order before the coordinates.
        outputStream.defaultWriteObject()
        if (latLng != null) {
            outputStream.writeDouble(latLng!!.latitude)
            outputStream.writeDouble(latLng!!.longitude)
        }
    }

    private fun readObject(inputStream: ObjectInputStream) {
        try {
            inputStream.defaultReadObject()
            // Latitude is read before longitude, in the same order that writeObject writes them.
            val lat = inputStream.readDouble()
            val lng = inputStream.readDouble()
            latLng = LatLng(lat, lng)
        }catch (ex : Exception){
            // No coordinates were written when the location was missing
        }
    }

    /**
     * Text fields that a secondary constructor does not set stay as empty strings, and the
     * location stays null.
     */
    private constructor() : this("", "", "", false, "", "", null, "", "", "", "", "", "", "", "")

    constructor(full: String, latLng: LatLng?) : this() {
        this.full = full
        this.latLng = latLng
    }

    constructor(address: String, full: String, latLng: LatLng?) : this() {
        this.full = full
        this.address = address
        this.latLng = latLng
    }

    constructor(
        lat: Double,
        lng: Double,
        country: String,
        district: String,
        streetNumber: String,
        address: String
    ) : this() {
        latLng = LatLng(lat, lng)
        this.country = country
        this.district = district
        this.streetNumber = streetNumber
        this.address = address
    }

    constructor(jsonObject: JSONObject) : this() {
        val addressComponent = jsonObject.optJSONObject("AddressComponent")
        val location = jsonObject.optJSONObject("Location")
        if (addressComponent != null) {
            // Each optString call falls back to the current value, so a missing key keeps the
            // empty default.
            postalCode = addressComponent.optString("PostalCode", postalCode)
            country = addressComponent.optString("City", country)
            district = addressComponent.optString("CityArea", district)
            streetNumber = addressComponent.optString("Street", streetNumber)
            number = addressComponent.optString("StreetNumber", number)
        }
        if (location != null) {
            // A Location object, if present, must contain both Lat and Lng, or getDouble throws
            // JSONException.
            latLng = LatLng(location.getDouble("Lat"), location.getDouble("Lng"))
        }

        address = jsonObject.optString("Address", address)
        full = jsonObject.optString("Full", full)
        addressId = jsonObject.optString("AddressId", addressId)
        name = jsonObject.optString("Name", name)
        navi = jsonObject.optString("Navi", navi)
        memo = jsonObject.optString("Memo", memo)
        receiveMethodId = jsonObject.optString("ReceiveMethodId", receiveMethodId)
        desc = jsonObject.optString("Desc", desc)
    }

    constructor(jsonObject: JSONObject, type: MapApiType?) : this() {
        // A null type or any other type leaves every field at its default.
        when (type) {
            MapApiType.here -> {
                // Both objects are required, and getJSONObject throws if either is absent, while a
                // missing field inside Address becomes an empty string.
                val location = jsonObject.getJSONObject("DisplayPosition")
                val addressComponent = jsonObject.getJSONObject("Address")
                postalCode = addressComponent.optString("PostalCode", "")
                country = addressComponent.optString("County", "")
                district = addressComponent.optString("District", "")
                streetNumber = addressComponent.optString("Street", "")
                var number = addressComponent.optString("HouseNumber", "")
                // House numbers always end with the "號" suffix
                if (number.isNotEmpty()) {
                    // For example, "12" becomes "12號" and "12號" stays as it is, while an empty
                    // number is left empty.
                    val end = number.substring(number.length - 1)
                    if ("號" != end)
                        number += "號"
                }
                this.number = number
                latLng =
                    LatLng(location.getDouble("Latitude"), location.getDouble("Longitude"))
            }

            MapApiType.google -> {
                val addressComponent =
                    jsonObject.getJSONArray("address_components")
                val location =
                    jsonObject.getJSONObject("geometry").getJSONObject("location")
                // A component can list several types, so each type is checked in turn, and one
                // component may set more than one field.
                for (i in 0 until addressComponent.length()) {
                    val component = addressComponent.getJSONObject(i)
                    val addressType = component.getJSONArray("types")
                    for (j in 0 until addressType.length()) {
                        // Level 1 always sets country, while level 2 sets it only if country is
                        // still empty, so a level 2 name is replaced when a level 1 component
                        // comes later.
                        when (addressType.getString(j)) {
                            "administrative_area_level_1" -> country =
                                component.optString("long_name", "")

                            "administrative_area_level_3" -> district =
                                component.optString("long_name", "")

                            "administrative_area_level_2" -> if (country.isEmpty()) country =
                                component.optString("long_name", "")

                            "route" -> streetNumber = component.optString("long_name", "")

                            "street_number" -> {
                                var number = component.optString("long_name", "")
                                if (number.isNotEmpty()) {
                                    val end = number.substring(number.length - 1)
                                    // This applies the same suffix rule as the HERE branch, so "7"
                                    // becomes "7號".
                                    if ("號" != end) number += "號"
                                }
                                this.number = number
                            }

                            "postal_code" -> postalCode =
                                component.optString("long_name", "")
                        }
                    }
                }
                latLng = LatLng(location.getDouble("lat"), location.getDouble("lng"))
            }

            else -> {}
        }
    }

    fun setAddress(address: RentalAddress?) {
        // Only postal code, country, district and street are copied, so number, location, name and
        // the other fields keep their values, and a null argument changes nothing.
        if (address != null) {
            postalCode = if (address.postalCode == null) "" else address.postalCode
            country = if (address.country == null) "" else address.country
            district = if (address.district == null) "" else address.district
            streetNumber = if (address.streetNumber == null) "" else address.streetNumber
        }
    }

    override fun toString(): String {
        // The parts are joined with no separators, so country "Taipei", district "Daan", street
        // "Main Rd" and number "5號" give "TaipeiDaanMain Rd5號".
        return String.format(
            "%s%s%s%s",
            country,
            district,
            streetNumber,
            number
        )
    }

    fun setPostalCode(postalCode: String) {
        this.postalCode = postalCode
    }

    fun getPostalCode(): String? {
        return postalCode
    }

    fun setCountry(country: String) {
        this.country = country
    }

    fun getCountry(): String? {
        return country
    }

    fun setDistrict(district: String) {
        this.district = district
    }

    fun getDistrict(): String? {
        return district
    }

    /**
     * This writes streetNumber, the field that holds the street name.
     */
    fun setStreet(street: String) {
        this.streetNumber = street
    }

    fun getStreet(): String? {
        return streetNumber
    }

    /**
     * The full text is preferred, and when it is blank, such as "" or "  ", the short address is
     * returned instead.
     */
    val display: String
        get() = full.takeIf { it.isNotBlank() } ?: address

    val location: LatLng?
        get() = latLng

}
