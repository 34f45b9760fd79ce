/*
 * Reads and updates the current user's profile with GET and PUT on "/api/v5/user". Each call runs
 * on the IO dispatcher with a bearer token and a shared OkHttpClient. getUserInfo unwraps a
 * Data/data/Result/result envelope and maps the inner object into RentalUserInfo through
 * parseRentalUserInfo, whose opt helpers turn absent or JSON-null fields into defaults.
 * putUserInfo sends a JSON string that the caller builds and reports only whether the status was
 * accepted. Neither call throws on network, HTTP or parse errors: they return null or false
 * instead.
 */
package com.obtetec.gettaxi.rent.temp

import com.obtetec.gettaxi.data.RentalUserInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

object UserHttpClient {

    private val client: OkHttpClient = OkHttpClient()
    /**
     * This is the media type for the PUT body, built once and reused.
     */
    private val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()

    /**
     * 查詢使用者資料：GET /api/v5/user
     * 失敗回 null
     */
    suspend fun getUserInfo(baseUrl: String, token: String): RentalUserInfo? =
        withContext(Dispatchers.IO) {
            val url = baseUrl.trimEnd('/') + "/api/v5/user"

            val request = Request.Builder()
                .url(url)
                .get()
                .header("Authorization", "Bearer $token")
                .header("Accept", "application/json")
                .build()

            try {
                // A non-2xx status or an empty body gives null. Unparsable JSON throws inside
                // JSONObject and is turned into null by the catch.
                client.newCall(request).execute().use { resp ->
                    val text = resp.body?.string().orEmpty()

                    if (!resp.isSuccessful) return@withContext null
                    if (text.isBlank()) return@withContext null

                    val root = JSONObject(text)
                    val obj = unwrapDataOrSelf(root)
                    // The unwrapped object is mapped field by field, so an envelope-free reply
                    // such as {"Name":"a"} also works.
                    parseRentalUserInfo(obj)
                }
            } catch (e: Exception) {
                null
            }
        }

    /**
     * 更新使用者資料：PUT /api/v5/user
     */
    suspend fun putUserInfo(baseUrl: String, token: String, bodyJson: String): Boolean =
        withContext(Dispatchers.IO) {
            val url = baseUrl.trimEnd('/') + "/api/v5/user"

            // The string is sent exactly as given. It is not checked here to be valid JSON.
            val body = bodyJson.toRequestBody(JSON_MEDIA)

            val request = Request.Builder()
                .url(url)
                .put(body)
                .header("Authorization", "Bearer $token")
                .header("Accept", "application/json")
                .header("Content-Type", "application/json; charset=utf-8")
                .build()

            try {
                // The result depends only on the status code. The reply body is read but not
                // parsed.
                client.newCall(request).execute().use { resp ->
                    resp.body?.string().orEmpty()

                    // ✅ 204 也算成功
                    resp.code == 204 || resp.isSuccessful
                }
            } catch (e: Exception) {
                false
            }
        }

    /**
     * 常見包裝：{ Data: { ... } } / { data: {...} } / { Result: {...} } / { result: {...} }
     * 沒有就回傳 root 本身
     */
    private fun unwrapDataOrSelf(root: JSONObject): JSONObject {
        // This follows the same lookup order as the upload client: Data, data, Result, then
        // result. The first key holding an object is returned, otherwise root.
        if (root.has("Data") && root.opt("Data") is JSONObject) return root.optJSONObject("Data")!!
        if (root.has("data") && root.opt("data") is JSONObject) return root.optJSONObject("data")!!
        if (root.has("Result") && root.opt("Result") is JSONObject) return root.optJSONObject("Result")!!
        if (root.has("result") && root.opt("result") is JSONObject) return root.optJSONObject("result")!!
        return root
    }

    /**
     * 把 JSONObject 解析成 RentalUserInfo
     * - 欄位缺失不會 crash（optXXX 都有 default）
     */
    private fun parseRentalUserInfo(obj: JSONObject): RentalUserInfo {
        // Absent string fields become "", absent booleans become false, Rating becomes 0.0 and
        // TripCount becomes 0. IdCardConfirmed is kept as a string, not a boolean.
        return RentalUserInfo(
            fcmToken = obj.optStringOrEmpty("Fcmtoken"),

            photoUrl = obj.optStringOrEmpty("PhotoUrl"),
            name = obj.optStringOrEmpty("Name"),
            realName = obj.optStringOrEmpty("RealName"),
            password = obj.optStringOrEmpty("Password"),

            userId = obj.optStringOrEmpty("UserId"),
            email = obj.optStringOrEmpty("Email"),
            emailConfirmed = obj.optBooleanOrNull("EmailConfirmed") ?: false,

            phone = obj.optStringOrEmpty("Phone"),
            phoneConfirmed = obj.optBooleanOrNull("PhoneConfirmed") ?: false,

            idNumber = obj.optStringOrEmpty("IdNumber"),
            idCardConfirmed = obj.optStringOrEmpty("IdCardConfirmed"),

            address = obj.optStringOrEmpty("Address"),

            rating = obj.optDoubleOrNull("Rating") ?: 0.0,
            tripCount = obj.optIntOrNull("TripCount") ?: 0,
            verified = obj.optBooleanOrNull("Verified") ?: false,

            birthday = obj.optStringOrEmpty("Birthday"),
            drivingLicenseConfirmed = obj.optStringOrEmpty("DrivingLicenseConfirmed"),
            selfieConfirmed = obj.optStringOrEmpty("SelfieConfirmed"),
        )
    }

    /**
     * Non-string values are converted to text, so "UserId":123 gives "123".
     */
    private fun JSONObject.optStringOrEmpty(key: String): String =
        if (isNull(key)) "" else optString(key, "")

    /**
     * Checking has and isNull first separates absent or JSON-null (null, then defaulted by the
     * caller) from present. A present non-numeric value such as "abc" falls to optInt's 0.
     */
    private fun JSONObject.optIntOrNull(key: String): Int? =
        if (has(key) && !isNull(key)) optInt(key) else null

    /**
     * A present value that is neither a boolean nor "true"/"false" text yields false from
     * optBoolean.
     */
    private fun JSONObject.optBooleanOrNull(key: String): Boolean? =
        if (has(key) && !isNull(key)) optBoolean(key) else null

    /**
     * A present non-numeric value yields optDouble's NaN rather than null, so the caller's 0.0
     * default does not apply.
     */
    private fun JSONObject.optDoubleOrNull(key: String): Double? =
        if (has(key) && !isNull(key)) optDouble(key) else null
}
