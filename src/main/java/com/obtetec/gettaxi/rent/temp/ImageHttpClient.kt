/*
 * Uploads a local image file as a multipart form POST to the base URL plus "/d" and returns the
 * image URL from the JSON reply, or null on any failure. uploadImg does its work on the IO
 * dispatcher. It builds the form from the file and the Type and Source fields, then parses the
 * reply through unwrapDataOrSelf before reading the URL. One OkHttpClient is shared by every call.
 */
package com.obtetec.gettaxi.rent.temp

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

import org.json.JSONObject

object ImageHttpClient {
    /**
     * A single client instance is kept so that all uploads share its connection pool and threads.
     */
    private val client: OkHttpClient = OkHttpClient()

    suspend fun uploadImg(
        baseUrl: String,
        filePath: String,
        type: String,
        source: String,
        token: String?,
    ): String? = withContext(Dispatchers.IO) {
        // Trailing slashes are trimmed first, so a base ending in "/" or "//" still gets exactly
        // one slash before "d".
        val url = baseUrl.trimEnd('/') + "/d"
        try {
            val file = File(filePath)
            // A missing file returns null before any request is built.
            if (!file.exists()) return@withContext null

            val requestBody = file.asRequestBody("image/*".toMediaTypeOrNull())
            val multipart = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("Image", file.name, requestBody)
                .addFormDataPart("Type", type)
                .addFormDataPart("Source", source)
                .build()

            val request = Request.Builder()
                .url(url)
                .post(multipart)
                .header("Accept", "application/json")
                .apply {
                    // A null or blank token leaves the header out, and the upload is sent without
                    // authorization.
                    if (!token.isNullOrBlank()) header("Authorization", "Bearer $token")
                }
                .build()

            // use closes the response. An IO error, a malformed reply or a JSONObject parse error
            // is caught below and becomes null.
            client.newCall(request).execute().use { resp ->
                val text = resp.body?.string().orEmpty()

                if (!resp.isSuccessful) return@withContext null
                if (text.isBlank()) return@withContext null

                val root = JSONObject(text)
                val obj = unwrapDataOrSelf(root)

                // The PascalCase key wins, and blank values count as missing, so
                // {"ImageUrl":"","imageUrl":"x"} yields "x".
                obj.optString("ImageUrl", "").takeIf { it.isNotBlank() }
                    ?: obj.optString("imageUrl", "").takeIf { it.isNotBlank() }
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 常見包裝：{ Data: { ... } } / { data: {...} } / { Result: {...} } / { result: {...} }
     * 沒有就回傳 root 本身
     */
    private fun unwrapDataOrSelf(root: JSONObject): JSONObject {
        // The first of the four keys that holds an object wins. A key with a non-object value is
        // skipped, so {"Data":"ok","result":{…}} returns the result object. The !! holds because
        // opt was already checked to be a JSONObject.
        if (root.has("Data") && root.opt("Data") is JSONObject) return root.optJSONObject("Data")!!
        if (root.has("data") && root.opt("data") is JSONObject) return root.optJSONObject("data")!!
        if (root.has("Result") && root.opt("Result") is JSONObject) return root.optJSONObject("Result")!!
        if (root.has("result") && root.opt("result") is JSONObject) return root.optJSONObject("result")!!
        return root
    }
}
