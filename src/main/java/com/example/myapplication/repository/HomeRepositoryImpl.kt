/*
 * Loads HomeInfo with a GET request to v5/app/home on the customer host, sending the token as a
 * Bearer Authorization header. Every outcome but cancellation is mapped onto an ApiResult variant
 * instead of being thrown. The URL and the client both come from HttpClientProvider keyed by
 * ApiHost, so both use ApiHost.CUSTOMER.
 */
package com.example.myapplication.repository

import com.example.myapplication.models.home.HomeInfo
import com.example.myapplication.network.ApiHost
import com.example.myapplication.network.HttpClientProvider
import com.example.myapplication.util.ApiException
import com.example.myapplication.util.ApiResult
import com.example.myapplication.util.TokenExpiredException

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import kotlin.coroutines.cancellation.CancellationException

class HomeRepositoryImpl : HomeRepository {

    override suspend fun getHomeInfo(token: String): ApiResult<HomeInfo> {
        val errorMessage = "Failed to get home info"
        return try {
            val response = client(ApiHost.CUSTOMER)
                .request(buildUrl(ApiHost.CUSTOMER, "v5/app/home")) {
                    method = HttpMethod.Get
                    header(HttpHeaders.Authorization, "Bearer $token")
                }

            // A 401 is checked before the general status range, so an expired token yields Logout
            // rather than an ordinary failure.
            if (response.status.value == 401) {
                ApiResult.Logout(
                    status = 401,
                    reason = "Token expired"
                )
            } else if (response.status.value !in 200 until 300) {
                // Any other status outside 200..299 ends up here; for example, a 500 gives code
                // 500 and the message "Failed to get home info (HTTP 500)".
                ApiResult.ApiFail(
                    status = response.status.value,
                    reason = "$errorMessage (HTTP ${response.status.value})"
                )
            } else {
                // The body is parsed only on success, and a parse failure throws into the generic
                // catch.
                ApiResult.ApiSuccess(response.body<HomeInfo>())
            }
        } catch (e: TokenExpiredException) {
            // This catch must stay above catch (Exception), which would otherwise turn an expired
            // token into ApiError.
            ApiResult.Logout(401, e.message ?: "Token expired")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Code 0 marks failures that have no HTTP status, and the original exception is kept
            // as the cause.
            ApiResult.ApiError(0, ApiException(errorMessage, e))
        }
    }

    /**
     * Trailing slashes are trimmed so that buildUrl's joining slash is never doubled when the base
     * ends in '/'.
     */
    fun baseUrl(host: ApiHost): String =
        HttpClientProvider.baseUrl(host).trimEnd('/')

    /**
     * The path is expected without a leading slash.
     */
    fun buildUrl(host: ApiHost, path: String): String =
        "${baseUrl(host)}/$path"

    fun client(host: ApiHost): HttpClient =
        HttpClientProvider.getClient(host)
}
