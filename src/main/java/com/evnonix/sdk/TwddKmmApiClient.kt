/*
 * Calls the designated-driver backends with the Ktor client: the vendor gateway (fare trail,
 * markup tip, habits, cancel reasons), whose replies wrap their data in TwddRawResponse, and the
 * mTaxi gateway (dispatch, cancel, work list, work state and detail), whose replies are the model
 * itself. Each call sends the model's request as JSON and returns the decoded model in a Result;
 * every failure comes back as a TwddApiException. One HttpClient, logged through CompactLogger, is
 * shared by all instances.
 */
package com.evnonix.sdk

import com.evnonix.sdk.model.CancelReasonsData
import com.evnonix.sdk.model.HabitsData
import com.evnonix.sdk.model.MtaxiCancelRequest
import com.evnonix.sdk.model.MtaxiCancelResponse
import com.evnonix.sdk.model.MtaxiDispatchRequest
import com.evnonix.sdk.model.MtaxiDispatchResponse
import com.evnonix.sdk.model.MtaxiWorkDetailResponse
import com.evnonix.sdk.model.MtaxiWorkIdRequest
import com.evnonix.sdk.model.MtaxiWorkListRequest
import com.evnonix.sdk.model.MtaxiWorkListResponse
import com.evnonix.sdk.model.MtaxiWorkStateResponse
import com.evnonix.sdk.model.TaskMarkupData
import com.evnonix.sdk.model.TrailData
import com.evnonix.sdk.model.TrailRequest
import com.evnonix.sdk.model.TwddRawResponse
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

class TwddKmmApiClient(
    private val twddBaseUrl: String = TWDD_BASE_URL,
    private val mtaxiBaseUrl: String = MTAXI_BASE_URL,
) {

    /** Fare estimate for a trip from start to end address at the given pickup time. */
    suspend fun getTrail(request: TrailRequest): Result<TrailData> =
        twddCall(TrailData.serializer()) {
            client.post(twddBaseUrl + "task/trail") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
        }

    /** Whether a tip (markup) may be offered at the pickup point, and how much. */
    suspend fun getTaskMarkup(lat: Double, lng: Double): Result<TaskMarkupData> =
        twddCall(TaskMarkupData.serializer()) {
            client.get(twddBaseUrl + "task/markup") {
                parameter("lat", lat)
                parameter("lng", lng)
            }
        }

    /** The driving habits a passenger can pick for the driver. */
    suspend fun getHabits(): Result<HabitsData> =
        twddCall(HabitsData.serializer()) { client.get(twddBaseUrl + "member/habits") }

    /** The reasons offered when a passenger cancels (general and after a match). */
    suspend fun getCancelReasons(): Result<CancelReasonsData> =
        twddCall(CancelReasonsData.serializer()) { client.get(twddBaseUrl + "task/cancel-reasons") }

    suspend fun doDispatch(request: MtaxiDispatchRequest): Result<MtaxiDispatchResponse> =
        mtaxiCall(MtaxiDispatchResponse.serializer()) {
            client.post(mtaxiBaseUrl + "dispatch") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
        }

    suspend fun cancelWorkId(request: MtaxiCancelRequest): Result<MtaxiCancelResponse> =
        mtaxiCall(MtaxiCancelResponse.serializer()) {
            client.post(mtaxiBaseUrl + "cancel") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
        }

    suspend fun getWorkList(request: MtaxiWorkListRequest): Result<MtaxiWorkListResponse> =
        mtaxiCall(MtaxiWorkListResponse.serializer()) {
            client.post(mtaxiBaseUrl + "work/list") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
        }

    suspend fun getWorkIdState(request: MtaxiWorkIdRequest): Result<MtaxiWorkStateResponse> =
        mtaxiCall(MtaxiWorkStateResponse.serializer()) {
            client.post(mtaxiBaseUrl + "work/state") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
        }

    suspend fun getWorkIdDetail(request: MtaxiWorkIdRequest): Result<MtaxiWorkDetailResponse> =
        mtaxiCall(MtaxiWorkDetailResponse.serializer()) {
            client.post(mtaxiBaseUrl + "work/detail") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
        }

    // Vendor replies: code "0" carries the data; any other code is the server's refusal, kept with
    // its message. A body that is no TwddRawResponse fails with an empty code.
    private suspend fun <T> twddCall(
        serializer: KSerializer<T>,
        send: suspend () -> HttpResponse,
    ): Result<T> = call {
        val response = send()
        val text = response.bodyAsText()
        val raw = runCatching { json.decodeFromString(TwddRawResponse.serializer(), text) }.getOrNull()
        when {
            raw != null && raw.isSuccess() ->
                json.decodeFromJsonElement(serializer, raw.data ?: JsonObject(emptyMap()))
            raw?.code != null -> throw TwddApiException(raw.code, raw.message ?: "")
            else -> throw TwddApiException("", "HTTP ${response.status.value}")
        }
    }

    // mTaxi replies are the model itself; their status field is left to the caller.
    private suspend fun <T> mtaxiCall(
        serializer: KSerializer<T>,
        send: suspend () -> HttpResponse,
    ): Result<T> = call {
        val response = send()
        if (!response.status.isSuccess()) {
            throw TwddApiException("", "HTTP ${response.status.value}")
        }
        json.decodeFromString(serializer, response.bodyAsText())
    }

    private suspend fun <T> call(block: suspend () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: TwddApiException) {
        Result.failure(e)
    } catch (e: Exception) {
        Result.failure(TwddApiException("", e.message ?: e.toString(), e))
    }

    companion object {
        const val TWDD_BASE_URL = "https://twdd-api.example/vendor/v2/gateway/"
        const val MTAXI_BASE_URL = "https://twdd-api.example/mtaxi/v1/"

        private val json = Json {
            ignoreUnknownKeys = true
            encodeDefaults = true
            // A null optional such as is_test is left out of the body rather than sent as null.
            explicitNulls = false
        }

        private val client: HttpClient by lazy {
            HttpClient {
                expectSuccess = false
                install(ContentNegotiation) { json(json) }
                install(Logging) {
                    logger = CompactLogger()
                    level = LogLevel.BODY
                }
            }
        }
    }
}
