/*
 * Wraps the backend HTTP endpoints used by the passenger side of the app behind the
 * PassengerRepository interface, with one suspend method per call. Each method gets a client and a
 * base URL for an ApiHost from HttpClientProvider, joins a relative path with buildUrl, and sends
 * a single request. That request may carry query parameters, a Bearer header, and a JSON or form
 * body. Calls whose response content is wanted go through ApiHandler.handleAsJsonString with a
 * per-call failure message, while calls that only need success or failure map the status code to
 * an ApiResult<Unit> themselves. The class has no fields, so host selection, base URLs and client
 * instances come from HttpClientProvider on every call.
 */
package com.example.myapplication.repository

import com.example.myapplication.network.ApiHost
import com.example.myapplication.network.HttpClientProvider
import com.example.myapplication.util.ApiException
import com.example.myapplication.util.ApiHandler
import com.example.myapplication.util.ApiResult
import com.example.myapplication.util.TokenExpiredException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.Parameters
import io.ktor.http.contentType
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class PassengerRepositoryImpl : PassengerRepository {

    /**
     * Strips every trailing slash from the provider's base URL so that buildUrl can add exactly
     * one, which means a base ending in "/" or "//" gives the same result as one ending in
     * neither. Paths passed to buildUrl must therefore not start with "/", or the URL would carry
     * a double slash.
     */
    fun baseUrl(host: ApiHost): String =
        HttpClientProvider.baseUrl(host).trimEnd('/')

    /**
     * Joins the trimmed base, a single "/", and the path, so for the MAP host
     * "geocoder/v4.0/geocode" follows the base directly. The path is inserted as given, so ids
     * interpolated into it by callers, such as orderId strings, are not escaped, and a "/" inside
     * one would add a path segment.
     */
    fun buildUrl(host: ApiHost, path: String): String =
        "${baseUrl(host)}/$path"

    /**
     * Fetched from HttpClientProvider on every call rather than stored in a field, so this class
     * never keeps a client reference of its own.
     */
    fun client(host: ApiHost): HttpClient =
        HttpClientProvider.getClient(host)

    /**
     * The request lambda goes to ApiHandler.handleAsJsonString together with a failure message.
     * The lambda only builds and sends the request, and what happens to the response or to a
     * thrown exception is decided by the handler. Every method that returns the handler's result
     * follows this pattern.
     */
    override suspend fun getAddress() = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.MAP)
        val apiUrl = buildUrl(ApiHost.MAP, "address")
        client.get(apiUrl)
    }, "Failed to get address list")

    /**
     * Query parameter names are capitalized ("Text", "Address", "Location", "Radius") throughout
     * the MAP calls. Ktor's parameter() URL-encodes the value, so free text with spaces or
     * non-ASCII characters can be passed as is.
     */
    override suspend fun getAddressAutoComplete(text: String) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.MAP)
        val apiUrl = buildUrl(ApiHost.MAP, "place/v4.0/search")
        client.get(apiUrl) {
            parameter("Text", text)
        }
    }, "Failed to auto-complete address")

    override suspend fun getGeocode(address: String) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.MAP)
        val apiUrl = buildUrl(ApiHost.MAP, "geocoder/v4.0/geocode")
        client.get(apiUrl) {
            parameter("Address", address)
        }
    }, "Failed to geocode address")

    /**
     * Unlike its neighbours, this takes a complete URL from the caller and skips buildUrl, so the
     * MAP client is used but the request goes wherever url points. This code does not resolve a
     * relative string against the MAP base.
     */
    override suspend fun getAddressDetail(url: String) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.MAP)
        client.get(url)
    }, "Failed to get address detail")

    override suspend fun getReverseGeocoding(location: String) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.MAP)
        val apiUrl = buildUrl(ApiHost.MAP, "geocoder/v4.0/reverse")
        client.get(apiUrl) {
            parameter("Location", location)
        }
    }, "Failed to reverse geocode")

    /**
     * radius is an Int sent as its decimal text, so 500 becomes Radius=500. It is not checked or
     * clamped here.
     */
    override suspend fun getNearbyLandmark(location: String, radius: Int) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.MAP)
        val apiUrl = buildUrl(ApiHost.MAP, "place/v4.0/nearby/landmark")
        client.get(apiUrl) {
            parameter("Location", location)
            parameter("Radius", radius)
        }
    }, "Failed to fetch nearby landmarks")

    /**
     * Favorites are read with a POST because the query carries a JSON body built by
     * buildFavoritesRequestBody. This call requires the Bearer token, whereas the MAP calls above
     * send no Authorization header.
     */
    override suspend fun getFavorites(rentalStart: String, rentalEnd: String, token: String) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.CUSTOMER)
        val apiUrl = buildUrl(ApiHost.CUSTOMER, "v5/cars")
        client.post(apiUrl) {
            header("Authorization", "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(buildFavoritesRequestBody(rentalStart, rentalEnd))
        }
    }, "Failed to get favorites")

    /**
     * Produces a compact JSON object string with IsFavorite fixed to true and SortMode fixed to
     * "CheapestFirst". The two dates are copied as strings without parsing, so their format must
     * already be one the endpoint accepts. For example, inputs "A" and "B" give
     * {"IsFavorite":true,"StartDate":"A","EndDate":"B","SortMode":"CheapestFirst"}.
     */
    fun buildFavoritesRequestBody(rentalStart: String, rentalEnd: String): String =
        buildJsonObject {
            put("IsFavorite", true)
            put("StartDate", rentalStart)
            put("EndDate", rentalEnd)
            put("SortMode", "CheapestFirst")
        }.toString()

    override suspend fun getCarFAQ(carId: Int) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.CUSTOMER)
        val apiUrl = buildUrl(ApiHost.CUSTOMER, "v2/customer/cars/$carId/faqs")
        client.get(apiUrl)
    }, "Failed to load car FAQ")

    /**
     * carId goes in the query string here, but into the path in getCarFAQ and getCarLocation. This
     * endpoint is called without a token.
     */
    override suspend fun getCarLocationList(carId: Int) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.CUSTOMER)
        val apiUrl = buildUrl(ApiHost.CUSTOMER, "v2/location/list")
        client.get(apiUrl) {
            parameter("CarId", carId)
        }
    }, "Failed to get car location list")

    override suspend fun getCarLocation(carId: Int, token: String) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.CUSTOMER)
        val apiUrl = buildUrl(ApiHost.CUSTOMER, "v2/customer/cars/$carId/location/pickup-return")
        client.get(apiUrl) {
            header("Authorization", "Bearer $token")
        }
    }, "Failed to get car location")

    /**
     * bodyJson is sent verbatim with a JSON content type, and nothing here validates or re-encodes
     * it, so callers must serialize it correctly themselves. The same holds for getCarSchedule,
     * openCoupon, getCoupon and the ApiResult<Unit> posts below.
     */
    override suspend fun verifyPickupReturn(carId: Int, bodyJson: String, token: String) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.CUSTOMER)
        val apiUrl = buildUrl(ApiHost.CUSTOMER, "v2/customer/cars/$carId/location/pickup-return/custom-verify")
        client.post(apiUrl) {
            header("Authorization", "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(bodyJson)
        }
    }, "Failed to verify pickup/return")

    override suspend fun getCarSchedule(carId: Int, bodyJson: String, token: String) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.CUSTOMER)
        val apiUrl = buildUrl(ApiHost.CUSTOMER, "v2/customer/cars/$carId/schedule")
        client.post(apiUrl) {
            header("Authorization", "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(bodyJson)
        }
    }, "Failed to get car schedule")

    /**
     * The PAYMENT host gets no Authorization header. The caller's raw JSON is wrapped as the
     * single form field "json", so the wire body is json= followed by the URL-encoded JSON text.
     */
    override suspend fun doCard3DCheck(rawJson: String) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.PAYMENT)
        val apiUrl = buildUrl(ApiHost.PAYMENT, "bindcard3d.php")
        client.post(apiUrl) {
            contentType(ContentType.Application.FormUrlEncoded)
            setBody(FormDataContent(Parameters.build { append("json", rawJson) }))
        }
    }, "Failed to do card 3D check")

    /**
     * orderId is placed in the path as raw text, as in every order call here. getZulipUserInfo and
     * initSupportRoom instead identify the user by the token alone.
     */
    override suspend fun getZulipInfo(orderId: String, token: String) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.CUSTOMER)
        val apiUrl = buildUrl(ApiHost.CUSTOMER, "v5/orders/$orderId/info")
        client.get(apiUrl) {
            header("Authorization", "Bearer $token")
        }
    }, "Failed to get Zulip info")

    /**
     * Sent as a PUT with no body and only the Bearer header, so the order id in the path is the
     * only request-specific input.
     */
    override suspend fun postZulipMessages(orderId: String, token: String) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.CUSTOMER)
        val apiUrl = buildUrl(ApiHost.CUSTOMER, "v5/orders/$orderId/messages")
        client.put(apiUrl) {
            header("Authorization", "Bearer $token")
        }
    }, "Failed to post Zulip messages")

    override suspend fun getZulipUserInfo(token: String) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.CUSTOMER)
        val apiUrl = buildUrl(ApiHost.CUSTOMER, "v5/zulip/user-info")
        client.get(apiUrl) {
            header("Authorization", "Bearer $token")
        }
    }, "Failed to get Zulip user info")

    /**
     * POST with no body, so the token is the only input the request carries.
     */
    override suspend fun initSupportRoom(token: String) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.CUSTOMER)
        val apiUrl = buildUrl(ApiHost.CUSTOMER, "v5/zulip/support-room/init")
        client.post(apiUrl) {
            header("Authorization", "Bearer $token")
        }
    }, "Failed to init support room")

    /**
     * Coupon opening and coupon queries use two different hosts, COUPON_OPEN and COUPON_QUERY, and
     * each gets its own client and base URL from HttpClientProvider.
     */
    override suspend fun openCoupon(bodyJson: String, token: String) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.COUPON_OPEN)
        val apiUrl = buildUrl(ApiHost.COUPON_OPEN, "open")
        client.post(apiUrl) {
            header("Authorization", "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(bodyJson)
        }
    }, "Failed to open coupon")

    override suspend fun getCoupon(bodyJson: String, token: String) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.COUPON_QUERY)
        val apiUrl = buildUrl(ApiHost.COUPON_QUERY, "qry_coupon.php")
        client.post(apiUrl) {
            header("Authorization", "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(bodyJson)
        }
    }, "Failed to get coupon")

    /**
     * Handles the response itself instead of using ApiHandler, because only success matters and
     * the body is read as Unit. A 401 gives Logout, any 2xx gives ApiSuccess, and anything else
     * gives ApiFail with the code, so a 404 yields ApiFail(404, "Failed to post customer order
     * review (HTTP 404)"). postCustomerOrderSharingExperience, reportPickReturn, updateFavorites
     * and sendOrderEmail repeat this exact shape.
     */
    override suspend fun postCustomerOrderReview(orderId: String, bodyJson: String, token: String): ApiResult<Unit> {
        val fail = "Failed to post customer order review"
        return try {
            val client = client(ApiHost.CUSTOMER)
            val apiUrl = buildUrl(ApiHost.CUSTOMER, "v5/orders/$orderId/comments")
            val response = client.post(apiUrl) {
                header("Authorization", "Bearer $token")
                contentType(ContentType.Application.Json)
                setBody(bodyJson)
            }
            // 401 has its own branch so that an expired token becomes Logout rather than a generic
            // ApiFail. 1xx and 3xx codes fall into the else branch along with 4xx and 5xx.
            when (response.status.value) {
                401 -> ApiResult.Logout(401, "Token expired")
                in 200..299 -> ApiResult.ApiSuccess(response.body<Unit>())
                else ->
                    ApiResult.ApiFail(
                        response.status.value,
                        "$fail (HTTP ${response.status.value})",
                    )
            }
        } catch (e: TokenExpiredException) {
            // Listed before the general Exception catch so that a TokenExpiredException thrown
            // during the call is matched here and still yields Logout with code 401. A null
            // message falls back to "Token expired".
            ApiResult.Logout(401, e.message ?: "Token expired")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other exception, whether from connecting, sending or reading the body, becomes
            // ApiError with code 0, which sets it apart from HTTP failures that carry a real
            // status. The original exception is kept as the cause inside ApiException.
            ApiResult.ApiError(
                0,
                ApiException(fail, e),
            )
        }
    }

    override suspend fun postCustomerOrderSharingExperience(orderId: String, bodyJson: String, token: String): ApiResult<Unit> {
        val fail = "Failed to post sharing experience"
        return try {
            val client = client(ApiHost.CUSTOMER)
            val apiUrl = buildUrl(ApiHost.CUSTOMER, "v2/customer/orders/$orderId/sharing-experience")
            val response = client.post(apiUrl) {
                header("Authorization", "Bearer $token")
                contentType(ContentType.Application.Json)
                setBody(bodyJson)
            }
            when (response.status.value) {
                401 -> ApiResult.Logout(401, "Token expired")
                in 200..299 -> ApiResult.ApiSuccess(response.body<Unit>())
                else ->
                    ApiResult.ApiFail(
                        response.status.value,
                        "$fail (HTTP ${response.status.value})",
                    )
            }
        } catch (e: TokenExpiredException) {
            ApiResult.Logout(401, e.message ?: "Token expired")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.ApiError(
                0,
                ApiException(fail, e),
            )
        }
    }

    /**
     * Both ids go into the path, carId as a number and orderId as raw text.
     */
    override suspend fun reportPickReturn(carId: Int, orderId: String, bodyJson: String, token: String): ApiResult<Unit> {
        val fail = "Failed to report pick/return"
        return try {
            val client = client(ApiHost.CUSTOMER)
            val apiUrl = buildUrl(ApiHost.CUSTOMER, "v2/customer/cars/$carId/orders/$orderId")
            val response = client.post(apiUrl) {
                header("Authorization", "Bearer $token")
                contentType(ContentType.Application.Json)
                setBody(bodyJson)
            }
            when (response.status.value) {
                401 -> ApiResult.Logout(401, "Token expired")
                in 200..299 -> ApiResult.ApiSuccess(response.body<Unit>())
                else ->
                    ApiResult.ApiFail(
                        response.status.value,
                        "$fail (HTTP ${response.status.value})",
                    )
            }
        } catch (e: TokenExpiredException) {
            ApiResult.Logout(401, e.message ?: "Token expired")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.ApiError(
                0,
                ApiException(fail, e),
            )
        }
    }

    /**
     * Sent as a JSON Patch document with the media type parsed from the string
     * "application/json-patch+json". The body replaces the whole /StockFavorite value, so
     * favoriteIds must be the complete new list rather than only the additions.
     */
    override suspend fun updateFavorites(favoriteIds: List<Int>, token: String): ApiResult<Unit> {
        val fail = "Failed to update favorites"
        return try {
            val client = client(ApiHost.CUSTOMER)
            val apiUrl = buildUrl(ApiHost.CUSTOMER, "v5/bridge")
            val response = client.patch(apiUrl) {
                contentType(ContentType.parse("application/json-patch+json"))
                header("Authorization", "Bearer $token")
                setBody(buildBridgePatchBody("/StockFavorite", favoriteIds))
            }
            when (response.status.value) {
                401 -> ApiResult.Logout(401, "Token expired")
                in 200..299 -> ApiResult.ApiSuccess(response.body<Unit>())
                else ->
                    ApiResult.ApiFail(
                        response.status.value,
                        "$fail (HTTP ${response.status.value})",
                    )
            }
        } catch (e: TokenExpiredException) {
            ApiResult.Logout(401, e.message ?: "Token expired")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.ApiError(
                0,
                ApiException(fail, e),
            )
        }
    }

    // JSON Patch document with a single "replace" operation on [path]
    fun buildBridgePatchBody(path: String, value: List<Int>): String =
        buildJsonArray {
            // For path "/StockFavorite" and ids [3, 7], the result is
            // [{"op":"replace","path":"/StockFavorite","value":[3,7]}]. An empty list produces
            // "value":[], and duplicates are kept in their original order.
            add(buildJsonObject {
                put("op", "replace")
                put("path", path)
                put("value", buildJsonArray {
                    value.forEach { add(it) }
                })
            })
        }.toString()

    /**
     * POST with only the Bearer header and no body. A 2xx reply returns ApiSuccess, which carries
     * no data.
     */
    override suspend fun sendOrderEmail(orderId: String, token: String): ApiResult<Unit> {
        val fail = "Failed to send order email"
        return try {
            val client = client(ApiHost.CUSTOMER)
            val apiUrl = buildUrl(ApiHost.CUSTOMER, "v5/orders/$orderId/rental-agreement/send-email")
            val response = client.post(apiUrl) {
                header("Authorization", "Bearer $token")
            }
            when (response.status.value) {
                401 -> ApiResult.Logout(401, "Token expired")
                in 200..299 -> ApiResult.ApiSuccess(response.body<Unit>())
                else ->
                    ApiResult.ApiFail(
                        response.status.value,
                        "$fail (HTTP ${response.status.value})",
                    )
            }
        } catch (e: TokenExpiredException) {
            ApiResult.Logout(401, e.message ?: "Token expired")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.ApiError(
                0,
                ApiException(fail, e),
            )
        }
    }

    /**
     * The remaining read calls fetch reviews and sharing experience in two ways: per order, with
     * orderId in the path, or per customer, through basic-information paths that carry only the
     * token. All of them go through ApiHandler like the calls above.
     */
    override suspend fun getCustomerOrderReview(orderId: String, token: String) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.CUSTOMER)
        val apiUrl = buildUrl(ApiHost.CUSTOMER, "v2/customer/orders/$orderId/review")
        client.get(apiUrl) {
            header("Authorization", "Bearer $token")
        }
    }, "Failed to get customer order review")

    override suspend fun getCustomerOrderSharingExperience(orderId: String, token: String) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.CUSTOMER)
        val apiUrl = buildUrl(ApiHost.CUSTOMER, "v2/customer/orders/$orderId/sharing-experience")
        client.get(apiUrl) {
            header("Authorization", "Bearer $token")
        }
    }, "Failed to get sharing experience")

    override suspend fun getBasicInfoReview(token: String) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.CUSTOMER)
        val apiUrl = buildUrl(ApiHost.CUSTOMER, "v2/customer/basic-information/review")
        client.get(apiUrl) {
            header("Authorization", "Bearer $token")
        }
    }, "Failed to get basic info review")

    override suspend fun getBasicInfoSharingExperience(token: String) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.CUSTOMER)
        val apiUrl = buildUrl(ApiHost.CUSTOMER, "v2/customer/basic-information/sharing-experience")
        client.get(apiUrl) {
            header("Authorization", "Bearer $token")
        }
    }, "Failed to get sharing experience list")

    /**
     * Same per-order shape as getCustomerOrderReview, but on the owner-review path of the same
     * order.
     */
    override suspend fun getCustomerOrderOwnerReview(orderId: String, token: String) = ApiHandler.handleAsJsonString({
        val client = client(ApiHost.CUSTOMER)
        val apiUrl = buildUrl(ApiHost.CUSTOMER, "v2/customer/orders/$orderId/owner-review")
        client.get(apiUrl) {
            header("Authorization", "Bearer $token")
        }
    }, "Failed to get owner review")
}
