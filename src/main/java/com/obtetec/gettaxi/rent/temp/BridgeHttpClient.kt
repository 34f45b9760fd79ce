/*
 * Reads and updates a user's rental bridge record over REST, covering default card, ID card,
 * driving licence, selfie, stored cards, invoice carriers and favourite stock. getBridge sends an
 * authorised GET and hands the JSON to parseRentalBridge, which uses the opt…OrNull helpers so
 * that missing or blank fields become null rather than errors. Each patch method builds one JSON
 * Patch "replace" operation with opReplace and sends it through patchBridge. The network calls run
 * on Dispatchers.IO and share a single OkHttpClient. Failures are returned as null or false, never
 * thrown.
 */
package com.obtetec.gettaxi.rent.temp

import com.obtetec.gettaxi.data.CreditPayDto
import com.obtetec.gettaxi.data.DrivingLicenseBridgeDto
import com.obtetec.gettaxi.data.IdCardDto
import com.obtetec.gettaxi.data.InvoiceCarrierDto
import com.obtetec.gettaxi.data.InvoiceCarrierType
import com.obtetec.gettaxi.data.RentalBridgeResponse
import com.obtetec.gettaxi.data.SelfieDto
import com.obtetec.gettaxi.data.UserDefaultDto
import com.obtetec.gettaxi.data.VerifyStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * 以 REST API 拉取 bridge 與執行 patch。
 */
object BridgeHttpClient {
    /**
     * One OkHttpClient shared by getBridge and patchBridge, so both reuse the same connection pool
     * and thread resources.
     */
    @JvmField
    val client = OkHttpClient()
    private const val BASE_URL = "https://bridge-service.example/api/v5/bridge"
    /**
     * Content type for the operation arrays that patchBridge sends.
     */
    @JvmField
    val JSON_PATCH = "application/json-patch+json".toMediaType()

    /**
     * Runs on the IO dispatcher so the blocking execute() call stays off the caller's thread;
     * returns null on any non-2xx status, empty body or exception.
     */
    suspend fun getBridge(token: String, returns: List<String>): RentalBridgeResponse? =
        withContext(Dispatchers.IO) {
            // An empty list asks for every section, so listOf("IdCard", "Selfie") gives
            // "returns=IdCard&returns=Selfie" while emptyList() gives "returns=all".
            val list = returns.ifEmpty { listOf("all") }
            val query = list.joinToString("&") { "returns=$it" }
            val url = "$BASE_URL?$query"
            val request = Request.Builder()
                .url(url)
                .get()
                .header("Authorization", "Bearer $token")
                .header("Accept", "application/json")
                .build()
            try {
                // use closes the response on every exit path, including the early return below.
                client.newCall(request).execute().use { response ->
                    val body = response.body?.string().orEmpty()
                    // Leaves the whole withContext block, not just the lambda, so a blank 200
                    // response yields null instead of reaching the JSON parser.
                    if (!response.isSuccessful || body.isBlank()) return@withContext null
                    parseRentalBridge(JSONObject(body))
                }
            } catch (_: Exception) {
                // Covers I/O errors and JSONException from a malformed body alike, so callers only
                // ever see null.
                null
            }
        }

    /**
     * Pure mapping with no network access. A missing object section becomes a null DTO, and a
     * missing array section becomes an empty list rather than null.
     */
    fun parseRentalBridge(root: JSONObject): RentalBridgeResponse {
        fun optObj(obj: JSONObject, key: String): JSONObject? = obj.optJSONObject(key)
        fun optArr(obj: JSONObject, key: String): JSONArray? = obj.optJSONArray(key)

        val userDefaultJson = optObj(root, "UserDefault")
        val userDefault = userDefaultJson?.let {
            UserDefaultDto(creditPayId = optIntOrNull(it, "CreditPayId"))
        }

        val idCardJson = optObj(root, "IdCard")
        val idCard = idCardJson?.let {
            IdCardDto(
                id = optIntOrNull(it, "Id"),
                idCardFrontPhotoUrl = optStringOrNull(it, "IdCardFrontPhotoUrl"),
                idCardBackPhotoUrl = optStringOrNull(it, "IdCardBackPhotoUrl"),
                isConfirmed = optEnumOrNull(it, "IsConfirmed", VerifyStatus::class.java)
            )
        }

        val drivingLicenseJson = optObj(root, "DrivingLicense")
        val drivingLicense = drivingLicenseJson?.let {
            DrivingLicenseBridgeDto(
                id = optIntOrNull(it, "Id"),
                name = optStringOrNull(it, "Name"),
                drivingLicenseFrontPhotoUrl = optStringOrNull(it, "DrivingLicenseFrontPhotoUrl"),
                drivingLicenseBackPhotoUrl = optStringOrNull(it, "DrivingLicenseBackPhotoUrl"),
                isConfirmed = optEnumOrNull(it, "IsConfirmed", VerifyStatus::class.java)
            )
        }

        val selfieJson = optObj(root, "Selfie")
        val selfie = selfieJson?.let {
            SelfieDto(
                id = optIntOrNull(it, "Id"),
                photoUrl = optStringOrNull(it, "SelfiePhotoUrl"),
                isConfirmed = optEnumOrNull(it, "IsConfirmed", VerifyStatus::class.java)
            )
        }

        val creditPayArr = optArr(root, "CreditPay")
        val creditPays = if (creditPayArr != null) {
            buildList(creditPayArr.length()) {
                for (i in 0 until creditPayArr.length()) {
                    // Array entries that are not JSON objects, such as nulls or numbers, are
                    // skipped, so the result can be shorter than the source array.
                    val item = creditPayArr.optJSONObject(i) ?: continue
                    add(
                        CreditPayDto(
                            id = optIntOrNull(item, "Id"),
                            cardToken = optStringOrNull(item, "CardToken"),
                            cardKey = optStringOrNull(item, "CardKey"),
                            binCode = optStringOrNull(item, "BinCode"),
                            memberId = optStringOrNull(item, "MemberId"),
                            cardType = optStringOrNull(item, "CardType"),
                            lastDigits = optStringOrNull(item, "LastDigits"),
                            expirationYear = optIntOrNull(item, "ExpirationYear"),
                            expirationMonth = optIntOrNull(item, "ExpirationMonth"),
                            cardholderName = optStringOrNull(item, "CardholderName"),
                            billingAddress = optStringOrNull(item, "BillingAddress"),
                            isActive = optBooleanOrNull(item, "IsActive"),
                            isDefault = optBooleanOrNull(item, "IsDefault"),
                            maskedCardNumber = optStringOrNull(item, "MaskedCardNumber")
                        )
                    )
                }
            }
        } else emptyList()

        val invoiceArr = optArr(root, "InvoiceCarriers")
        val invoiceCarriers = if (invoiceArr != null) {
            buildList(invoiceArr.length()) {
                for (i in 0 until invoiceArr.length()) {
                    val item = invoiceArr.optJSONObject(i) ?: continue
                    add(
                        InvoiceCarrierDto(
                            id = optIntOrNull(item, "Id"),
                            type = optEnumOrNull(item, "InvoiceCarrierType", InvoiceCarrierType::class.java),
                            carrierId = optStringOrNull(item, "InvoiceCarrierId")
                        )
                    )
                }
            }
        } else emptyList()

        val stockFavoritesArr = optArr(root, "StockFavorite")
        // Null entries are dropped by toIntList, and an absent array gives an empty list.
        val stockFavorite = stockFavoritesArr?.toIntList().orEmpty()

        return RentalBridgeResponse(
            userDefault = userDefault,
            idCard = idCard,
            drivingLicense = drivingLicense,
            selfie = selfie,
            creditPay = creditPays,
            invoiceCarriers = invoiceCarriers,
            stockFavorite = stockFavorite
        )
    }

    /**
     * Treats an absent key, an empty string and whitespace alike as null, so callers never receive
     * "" or "  ".
     */
    fun optStringOrNull(obj: JSONObject, key: String): String? =
        obj.optString(key, "").takeIf { it.isNotBlank() }

    /**
     * has plus isNull separates "absent or null" from a real value. optInt then converts numeric
     * strings such as "12" to 12 and falls back to 0 for non-numeric text.
     */
    fun optIntOrNull(obj: JSONObject, key: String): Int? =
        if (obj.has(key) && !obj.isNull(key)) obj.optInt(key) else null

    /**
     * Same absent-or-null check as optIntOrNull; optBoolean accepts true, false and their string
     * forms, and anything else reads as false.
     */
    fun optBooleanOrNull(obj: JSONObject, key: String): Boolean? =
        if (obj.has(key) && !obj.isNull(key)) obj.optBoolean(key) else null

    /**
     * The raw string must match a constant name exactly, case included, so "Approved" and
     * "APPROVED" are different. An unknown name or a blank value gives null instead of throwing.
     */
    fun <T : Enum<T>> optEnumOrNull(obj: JSONObject, key: String, enumClass: Class<T>): T? {
        val raw = obj.optString(key, "").takeIf { it.isNotBlank() } ?: return null
        return try {
            java.lang.Enum.valueOf(enumClass, raw)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Keeps array order but drops null slots, so [3, null, 5] becomes [3, 5].
     */
    fun JSONArray.toIntList(): List<Int> =
        buildList(length()) {
            for (i in 0 until length()) {
                if (!isNull(i)) add(optInt(i))
            }
        }


    /**
     * Sends a single replace of UserDefault.CreditPayId and returns whatever patchBridge reports.
     */
    suspend fun patchDefaultCreditPayId(token: String, creditPayId: Int?): Boolean {
        val ops = JSONArray()
        ops.put(opReplace("/UserDefault/CreditPayId", creditPayId))
        return patchBridge(token, ops)
    }

    /**
     * Replaces the entire CreditPay array on the server, so cards missing from creditPays are no
     * longer in the stored list after a successful call.
     */
    suspend fun patchCreditPay(token: String, creditPays: List<CreditPayDto>): Boolean {
        val array = JSONArray()
        creditPays.forEach { item ->
            val obj = JSONObject().apply {
                item.id?.let { put("Id", it) }
                // put with a null value stores no key, so a null CardToken, CardKey, MemberId,
                // CardType, IsActive or IsDefault is left out of the object.
                put("CardToken", item.cardToken)
                put("CardKey", item.cardKey)
                put("MemberId", item.memberId)
                put("CardType", item.cardType)
                put("IsActive", item.isActive)
                put("IsDefault", item.isDefault)
                item.lastDigits?.let { put("LastDigits", it) }
                item.expirationYear?.let { put("ExpirationYear", it) }
                item.expirationMonth?.let { put("ExpirationMonth", it) }
                item.binCode?.let { put("BinCode", it) }
                item.maskedCardNumber?.let { put("MaskedCardNumber", it) }
                item.verifyCVV?.let { put("VerifyCVV", it) }
                item.auth3D?.let { put("Auth3D", it) }
            }
            array.put(obj)
        }
        val ops = JSONArray()
        ops.put(opReplace("/CreditPay", array))
        return patchBridge(token, ops)
    }

    /**
     * Replaces the whole DrivingLicense object. Null arguments are dropped by put, and IsConfirmed
     * is added only when given, so it is sent as the raw string.
     */
    suspend fun patchDrivingLicense(
        token: String,
        id: Int?,
        name: String?,
        frontUrl: String?,
        backUrl: String?,
        isConfirmed: String?
    ): Boolean {
        val obj = JSONObject().apply {
            put("Id", id)
            put("Name", name)
            put("DrivingLicenseFrontPhotoUrl", frontUrl)
            put("DrivingLicenseBackPhotoUrl", backUrl)
            isConfirmed?.let { put("IsConfirmed", it) }
        }
        val ops = JSONArray()
        ops.put(opReplace("/DrivingLicense", obj))
        return patchBridge(token, ops)
    }

    /**
     * Replaces the whole IdCard object. As with the driving licence, null fields are left out and
     * IsConfirmed is sent only when supplied.
     */
    suspend fun patchIdCard(
        token: String,
        id: Int?,
        frontUrl: String?,
        backUrl: String?,
        isConfirmed: String?
    ): Boolean {
        val obj = JSONObject().apply {
            put("Id", id)
            put("IdCardFrontPhotoUrl", frontUrl)
            put("IdCardBackPhotoUrl", backUrl)
            isConfirmed?.let { put("IsConfirmed", it) }
        }
        val ops = JSONArray()
        ops.put(opReplace("/IdCard", obj))
        return patchBridge(token, ops)
    }

    /**
     * Builds one operation such as {"op":"replace","path":"/IdCard","value":{…}}; every patch
     * method wraps exactly one of these in an array.
     */
    fun opReplace(path: String, value: Any?): JSONObject =
        JSONObject().apply {
            put("op", "replace")
            put("path", path)
            put("value", value)
        }

    /**
     * Serialises the operation array as the PATCH body to the same endpoint getBridge reads from,
     * and reports success as a Boolean instead of returning the response.
     */
    suspend fun patchBridge(token: String, ops: JSONArray): Boolean =
        withContext(Dispatchers.IO) {
            val bodyText = ops.toString()
            val requestBody = bodyText.toRequestBody(JSON_PATCH)
            val request = Request.Builder()
                .url(BASE_URL)
                .patch(requestBody)
                .header("Authorization", "Bearer $token")
                .header("Accept", "application/json")
                .build()
            try {
                client.newCall(request).execute().use { response ->
                    response.body?.string().orEmpty()
                    // True for any 2xx status, 204 No Content included; other statuses and any
                    // exception give false.
                    response.code == 204 || response.isSuccessful
                }
            } catch (_: Exception) {
                false
            }
        }
}
