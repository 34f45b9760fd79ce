/*
 * Builds one Ktor client per backend host, with logging routed to the SDK logger, lenient JSON, a
 * per-request base URL and bearer token, and a check that turns HTTP 401 into
 * TokenExpiredException.
 */
package com.example.myapplication.network

import com.example.myapplication.CarRentalSDK
import com.example.myapplication.util.TokenExpiredException
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

object HttpClientConfig {

    /**
     * HTTP log 輸出等級；建立 client 時讀取，可在 SDK 初始化前改成 BASIC/HEADERS
     */
    var logLevel: LogLevel = LogLevel.BODY

    fun createHttpClient(baseUrl: String): HttpClient {
        return HttpClient {

            // Non-2xx responses other than 401 are returned to callers rather than thrown.
            expectSuccess = false

            install(Logging) {
                logger = object : Logger {
                    override fun log(message: String) {
                        CarRentalSDK.logger.info("[HTTP] $message")
                    }
                }
                // This is read once at build time, so a later change only reaches clients built by
                // the next initialize.
                level = HttpClientConfig.logLevel
                // Masks the bearer token in log output.
                sanitizeHeader { header -> header.equals(HttpHeaders.Authorization, ignoreCase = true) }
            }

            install(ContentNegotiation) {
                json(Json {
                    // Lets responses carry fields that the models do not declare.
                    ignoreUnknownKeys = true
                    encodeDefaults = true
                    prettyPrint = false
                })
            }

            defaultRequest {
                url(baseUrl)
                header(HttpHeaders.ContentType, ContentType.Application.Json)
                // This block is evaluated for every request, so the token is read at send time; an
                // empty token omits the header, and "abc" sends "Bearer abc".
                val token = HttpClientProvider.currentToken()
                if (token.isNotEmpty()) {
                    header(HttpHeaders.Authorization, "Bearer $token")
                }
            }

            HttpResponseValidator {
                validateResponse { response ->

                    when (response.status.value) {
                        401 -> throw TokenExpiredException("Token 過期 (HTTP 401)")
                    }

                }
            }
        }
    }
}
