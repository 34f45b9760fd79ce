/*
 * Calls the customer API through Ktor to read the user's profile and selected detail fields, and
 * to upload the user's push-messaging token. Each request builds its URL and client from the same
 * ApiHost and sends the caller's token as a bearer header. Every response status is mapped the
 * same way: 2xx decodes the body into ApiSuccess, 401 becomes Logout, and any other code becomes
 * ApiFail. No state is kept between calls.
 */
package com.example.myapplication.repository

import com.example.myapplication.models.user.CustomerInfo
import com.example.myapplication.models.user.UserInfo
import com.example.myapplication.network.ApiHost
import com.example.myapplication.network.HttpClientProvider
import com.example.myapplication.util.ApiException
import com.example.myapplication.util.ApiResult
import com.example.myapplication.util.TokenExpiredException
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class UserRepositoryImpl : UserRepository {
    override suspend fun updateFcmToken(fcmToken: String, token: String): ApiResult<Unit>{
        val errorMessage = "Failed to update FCM token"
        return try {
            val host = ApiHost.CUSTOMER
            
            val response = client(host).put(buildUrl(host, "v5/user")) {
                header(HttpHeaders.Authorization, "Bearer $token")
                contentType(ContentType.Application.Json)
                // The body is a JSON object string with the single key "Fcmtoken", sent with a
                // JSON content type.
                setBody(buildFcmTokenRequestBody(fcmToken))
            }

            when (response.status.value) {
                in 200..299 -> {
                    // Reading the body as Unit throws away any payload, so a successful update
                    // carries no data.
                    ApiResult.ApiSuccess(response.body<Unit>())
                }

                401 -> {
                    ApiResult.Logout(response.status.value, "Token expired")
                }

                else -> ApiResult.ApiFail(
                    response.status.value,
                    "$errorMessage (HTTP ${response.status.value})"
                )
            }
        } catch (e: TokenExpiredException) {
            // This handler comes before the general Exception handler, so an expired token leads
            // to Logout rather than ApiError.
            ApiResult.Logout(401, e.message ?: "Token expired")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Code 0 is used because no HTTP status is available here. This handler also catches
            // body-decoding failures that are thrown inside the 2xx branch.
            ApiResult.ApiError(0, ApiException(errorMessage, e))
        }
    }

    override suspend fun getUserDetailInfo(token: String, fields: List<String>): ApiResult<CustomerInfo> {
        val errorMessage = "Failed to get user detail info"
        return try {
            val host = ApiHost.CUSTOMER
            val response = client(host).get(buildUrl(host, "v5/bridge")) {
                header(HttpHeaders.Authorization, "Bearer $token")
                // Each field becomes its own "returns" query parameter, so ["a", "b"] sends
                // returns=a&returns=b. An empty list sends no filter at all.
                fields.forEach { value ->
                    parameter("returns", value)
                }
            }

            when (response.status.value) {
                in 200..299 -> {
                    ApiResult.ApiSuccess(response.body<CustomerInfo>())
                }

                401 -> {
                    ApiResult.Logout(response.status.value, "Token expired")
                }

                else -> ApiResult.ApiFail(
                    response.status.value,
                    "$errorMessage (HTTP ${response.status.value})"
                )
            }
        } catch (e: TokenExpiredException) {
            ApiResult.Logout(401, e.message ?: "Token expired")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.ApiError(0, ApiException(errorMessage, e))
        }
    }

    override suspend fun getUserInfo(token: String): ApiResult<UserInfo> {
        val errorMessage = "Failed to get user info"
        return try {
            val host = ApiHost.CUSTOMER
            val response = client(host).get(buildUrl(host, "v5/user")) {
                header(HttpHeaders.Authorization, "Bearer $token")
            }

            when (response.status.value) {
                in 200..299 -> {
                    ApiResult.ApiSuccess(response.body<UserInfo>())
                }

                401 -> {
                    ApiResult.Logout(response.status.value, "Token expired")
                }

                else -> ApiResult.ApiFail(
                    response.status.value,
                    "$errorMessage (HTTP ${response.status.value})"
                )
            }
        } catch (e: TokenExpiredException) {
            ApiResult.Logout(401, e.message ?: "Token expired")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.ApiError(0, ApiException(errorMessage, e))
        }
    }

    /**
     * trimEnd removes every trailing slash so that buildUrl adds exactly one. For example, a base
     * of "host//" with path "v5/user" gives "host/v5/user".
     */
    fun baseUrl(host: ApiHost) = HttpClientProvider.baseUrl(host).trimEnd('/')

    fun buildUrl(host: ApiHost, path: String): String =
        "${baseUrl(host)}/${path}"

    /**
     * The client is taken from HttpClientProvider for the given host, so all three calls use the
     * same client setup.
     */
    fun client(host: ApiHost) = HttpClientProvider.getClient(host)

    /**
     * The JSON is built as a string here rather than as a serialized model.
     */
    fun buildFcmTokenRequestBody(fcmToken: String): String = buildJsonObject {
        put("Fcmtoken", fcmToken)
    }.toString()
}
