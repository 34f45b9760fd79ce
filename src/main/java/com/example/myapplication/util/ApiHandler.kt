/*
 * Runs a suspending HTTP call and turns its outcome into ApiResult<String>: 401 becomes Logout,
 * any other non-2xx becomes ApiFail with the status appended, 2xx returns the body text, and
 * thrown exceptions other than cancellation become Logout or ApiError.
 */
package com.example.myapplication.util

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlin.coroutines.cancellation.CancellationException

object ApiHandler {
    /**
     * 執行 API 並直接返回字串結果
     * - 依回應狀態碼轉為對應的 ApiResult
     */
    suspend fun handleAsJsonString(
        block: suspend () -> HttpResponse,
        errorMessage: String
    ): ApiResult<String> {
        return try {
            val response = block()
            val status = response.status.value
            when {
                // 401 is tested before the range check; otherwise it would fall into ApiFail.
                status == 401 -> ApiResult.Logout(status, "Token expired")
                status !in 200..299 -> ApiResult.ApiFail(status, "$errorMessage (HTTP $status)")
                else -> ApiResult.ApiSuccess(response.bodyAsText())
            }
        } catch (e: TokenExpiredException) {
            // This handler precedes the general Exception catch, so a TokenExpiredException from
            // block maps to Logout, not ApiError.
            ApiResult.Logout(401, e.message ?: "Token expired")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.ApiError(0, ApiException(errorMessage, e))
        }
    }
}
