/*
 * Fetches the Zulip chat settings of the rental backend over REST: the stream of one order
 * (GET /api/v5/orders/{orderId}/info), the signed-in user's Zulip account
 * (GET /api/v5/zulip/user-info) and the customer-support room, which the server opens on first use
 * (POST /api/v5/zulip/support-room/init). Each call runs on the IO dispatcher with a bearer token
 * and a shared OkHttpClient, unwraps a Data/data/Result/result envelope and decodes the object into
 * the matching bean. Network, HTTP and parse failures give null, never an exception.
 */
package com.obtetec.gettaxi.rent.temp

import com.obtetec.gettaxi.bean.ZulipInfo
import com.obtetec.gettaxi.bean.ZulipUserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object ZulipHttpClient {

    private val client: OkHttpClient = OkHttpClient()
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun getZulipInfo(baseUrl: String, authToken: String, orderId: String): ZulipInfo? =
        call(baseUrl, "/api/v5/orders/$orderId/info", authToken, post = false, ZulipInfo.serializer())

    suspend fun getZulipUserInfo(baseUrl: String, authToken: String): ZulipUserInfo? =
        call(baseUrl, "/api/v5/zulip/user-info", authToken, post = false, ZulipUserInfo.serializer())

    suspend fun getZulipSupportInfo(baseUrl: String, authToken: String): ZulipInfo? =
        call(baseUrl, "/api/v5/zulip/support-room/init", authToken, post = true, ZulipInfo.serializer())

    private suspend fun <T> call(
        baseUrl: String,
        path: String,
        token: String,
        post: Boolean,
        serializer: DeserializationStrategy<T>,
    ): T? = withContext(Dispatchers.IO) {
        val builder = Request.Builder()
            .url(baseUrl.trimEnd('/') + path)
            .header("Authorization", "Bearer $token")
            .header("Accept", "application/json")
        if (post) builder.post(ByteArray(0).toRequestBody()) else builder.get()
        try {
            client.newCall(builder.build()).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                if (!resp.isSuccessful || text.isBlank()) return@withContext null
                val root = json.parseToJsonElement(text).jsonObject
                json.decodeFromJsonElement(serializer, unwrapDataOrSelf(root))
            }
        } catch (_: Exception) {
            null
        }
    }

    // The first of Data, data, Result, result that holds an object, otherwise the root itself.
    private fun unwrapDataOrSelf(root: JsonObject): JsonObject =
        listOf("Data", "data", "Result", "result")
            .firstNotNullOfOrNull { root[it] as? JsonObject } ?: root
}
