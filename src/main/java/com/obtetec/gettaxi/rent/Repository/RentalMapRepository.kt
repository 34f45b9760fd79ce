/*
 * Wraps the car rental SDK's passenger service for map lookups: autocomplete, forward and reverse
 * geocoding, place details and nearby landmarks. Each lookup first makes sure the SDK is
 * initialized and calls the service. It converts the SDK result to the app's ApiResult with toApp,
 * then rebuilds it with a new payload type, either a kotlinx JsonObject or a Gson-parsed model.
 * The JsonObject lookups run through fromApi, while getAddressDetail and getNearbyLandmark hand
 * the ApiResult straight back. The shared gson and json instances are the object's only state.
 */
package com.obtetec.gettaxi.rent.Repository

import com.example.myapplication.CarRentalSDK
import com.example.myapplication.service.PassengerService
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.callcar.Nearby
import com.obtetec.gettaxi.data.Address
import com.obtetec.gettaxi.network.ApiResult
import com.obtetec.gettaxi.network.fromApi
import java.util.Locale
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

object RentalMapRepository {

    /**
     * Must stay public because the public inline parseJson reads it, and a public inline function
     * can only reach public members.
     */
    @JvmField
    val gson = Gson()

    /**
     * Used only by asJsonObject to build a generic JSON tree.
     */
    @JvmField
    val json = Json { ignoreUnknownKeys = true }

    /**
     * 获取CarRentalSDK中的PassengerService实例
     */
    val passengerService: PassengerService
        get() = CarRentalSDK.passengerService

    /**
     * 确保SDK已初始化
     */
    fun ensureSdkInitialized() {
        // Runs at the start of every lookup, so passengerService is never fetched before this
        // check has run.
        if (!CarRentalSDK.isInitialized()) {
            CarRentalSDK.initialize(TaxiApp.URL_API_CUSTOMER.trimEnd('/'))
        }
    }

    /**
     * 将SDK的ApiResult转换为app的ApiResult类型
     */
    fun <T> com.example.myapplication.util.ApiResult<T>.toApp(): ApiResult<T> = when (this) {
        is com.example.myapplication.util.ApiResult.ApiSuccess -> ApiResult.ApiSuccess(code, data)
        is com.example.myapplication.util.ApiResult.ApiFail -> ApiResult.ApiFail(code, message ?: "ApiFail", error)
        is com.example.myapplication.util.ApiResult.ApiError -> ApiResult.ApiError(code, error ?: Exception("ApiError"))
        is com.example.myapplication.util.ApiResult.Logout -> ApiResult.Logout(code)
    }

    /** 使用Gson將JSON字串解析為指定類型 */
    inline fun <reified T> String?.parseJson(): T {
        // The reified T lets the anonymous TypeToken capture the full generic type, so
        // List<Nearby> keeps its element type instead of being erased to a raw list.
        val type = object : TypeToken<T>() {}.type
        return gson.fromJson(this, type)
    }

    /**
     * jsonObject throws if the top-level JSON is an array or primitive, so each success payload
     * parsed here must be an object.
     */
    fun String?.asJsonObject(): JsonObject = json.parseToJsonElement(this.orEmpty()).jsonObject
    /**
     * Latitude comes first, with six decimals each, and Locale.TAIWAN keeps a period as the
     * decimal separator, so LatLng(25.0339, 121.5645) becomes "25.033900,121.564500".
     */
    fun LatLng.toLocationString(): String =
        String.format(Locale.TAIWAN, "%.06f,%.06f", latitude, longitude)

    suspend fun getAutoComplete(address: String): JsonObject? = fromApi {
        ensureSdkInitialized()
        // Every branch is rebuilt rather than returned as is because the payload type changes from
        // String to JsonObject; the fail, error and logout cases keep their code, message and
        // exception unchanged.
        when (val result = passengerService.getAddressAutoComplete(address).toApp()) {
            is ApiResult.ApiSuccess -> ApiResult.ApiSuccess(result.code, result.data.asJsonObject())
            is ApiResult.ApiFail -> ApiResult.ApiFail(result.code, result.message, result.e)
            is ApiResult.ApiError -> ApiResult.ApiError(result.code, result.e)
            is ApiResult.Logout -> ApiResult.Logout(result.code)
        }
    }


    suspend fun getReverseGeocoding(location: LatLng): JsonObject? = fromApi {
        ensureSdkInitialized()
        // The location is sent as the "lat,lng" string from toLocationString.
        when (val result = passengerService.getReverseGeocoding(location.toLocationString()).toApp()) {
            is ApiResult.ApiSuccess -> ApiResult.ApiSuccess(result.code, result.data.asJsonObject())
            is ApiResult.ApiFail -> ApiResult.ApiFail(result.code, result.message, result.e)
            is ApiResult.ApiError -> ApiResult.ApiError(result.code, result.e)
            is ApiResult.Logout -> ApiResult.Logout(result.code)
        }
    }

    /** geocode地址 */
    suspend fun getGeocode(address: String): JsonObject? = fromApi {
        ensureSdkInitialized()
        when (val result = passengerService.getGeocode(address).toApp()) {
            is ApiResult.ApiSuccess -> ApiResult.ApiSuccess(result.code, result.data.asJsonObject())
            is ApiResult.ApiFail -> ApiResult.ApiFail(result.code, result.message, result.e)
            is ApiResult.ApiError -> ApiResult.ApiError(result.code, result.e)
            is ApiResult.Logout -> ApiResult.Logout(result.code)
        }
    }

    suspend fun getAddressFromPlaceIdUrl(url: String): JsonObject? = fromApi {
        ensureSdkInitialized()
        // Same service call as getAddressDetail below, but the payload stays a raw JsonObject.
        when (val result = passengerService.getAddressDetail(url).toApp()) {
            is ApiResult.ApiSuccess -> ApiResult.ApiSuccess(result.code, result.data.asJsonObject())
            is ApiResult.ApiFail -> ApiResult.ApiFail(result.code, result.message, result.e)
            is ApiResult.ApiError -> ApiResult.ApiError(result.code, result.e)
            is ApiResult.Logout -> ApiResult.Logout(result.code)
        }
    }

    /**
     * Not wrapped in fromApi, so callers get the full ApiResult and must handle the fail, error
     * and logout cases themselves.
     */
    suspend fun getAddressDetail(nextDetail: String): ApiResult<Address> {
        ensureSdkInitialized()
        return when (val result = passengerService.getAddressDetail(nextDetail).toApp()) {
            is ApiResult.ApiSuccess -> {
                // Gson maps the detail JSON onto Address by field name.
                val addr = result.data.parseJson<Address>()
                ApiResult.ApiSuccess(result.code, addr)
            }
            is ApiResult.ApiFail -> ApiResult.ApiFail(result.code, result.message, result.e)
            is ApiResult.ApiError -> ApiResult.ApiError(result.code, result.e)
            is ApiResult.Logout -> ApiResult.Logout(result.code)
        }
    }

    suspend fun getNearbyLandmark(location: LatLng): ApiResult<List<Nearby>> {
        ensureSdkInitialized()
        // Uses the same lat,lng formatting as reverse geocoding.
        return when (val result = passengerService.getNearbyLandmark(location.toLocationString()).toApp()) {
            is ApiResult.ApiSuccess -> {
                // The payload must be a JSON array, and the TypeToken from parseJson keeps each
                // element typed as Nearby.
                val nearby = result.data.parseJson<List<Nearby>>()
                ApiResult.ApiSuccess(result.code, nearby)
            }
            is ApiResult.ApiFail -> ApiResult.ApiFail(result.code, result.message, result.e)
            is ApiResult.ApiError -> ApiResult.ApiError(result.code, result.e)
            is ApiResult.Logout -> ApiResult.Logout(result.code)
        }
    }
}
