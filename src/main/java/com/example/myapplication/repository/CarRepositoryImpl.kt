/*
 * Wraps the customer API's car-search and order endpoints so callers get an ApiResult instead of
 * raw HTTP responses or exceptions. Every method follows the same path: build the URL from the
 * customer base URL, send the request with a Bearer token, then turn the outcome into one of four
 * results. A 401 becomes Logout, any other non-2xx status becomes ApiFail with the status, and a
 * 2xx body is decoded into ApiSuccess. Exceptions become Logout when they are
 * TokenExpiredException and ApiError with code 0 otherwise, apart from cancellation, which is
 * rethrown. No state is kept between calls, so
 * methods can be called in any order.
 */
package com.example.myapplication.repository

import com.example.myapplication.models.car.CarDetail
import com.example.myapplication.models.car.CarDetailResponse
import com.example.myapplication.models.car.GroupedCarLocations
import com.example.myapplication.models.filter.FilterSelected
import com.example.myapplication.models.location.RentalLocation
import com.example.myapplication.models.order.CalculateOrderResponse
import com.example.myapplication.models.order.CreateOrderRequest
import com.example.myapplication.models.order.CreateOrderResponse
import com.example.myapplication.models.order.CustomerOrderList
import com.example.myapplication.models.order.ExtraService
import com.example.myapplication.models.order.Insurance
import com.example.myapplication.models.order.Order
import com.example.myapplication.models.order.OrderCancel
import com.example.myapplication.models.order.OrderPay
import com.example.myapplication.models.order.OrderReturnBody
import com.example.myapplication.models.order.RequestExtensionBody
import com.example.myapplication.models.order.UpdateOrderApiBody
import com.example.myapplication.models.order.UpdateOrderRequest
import com.example.myapplication.models.order.UpdateOrderResponse
import com.example.myapplication.network.ApiHost
import com.example.myapplication.network.HttpClientProvider
import com.example.myapplication.util.ApiException
import com.example.myapplication.util.ApiResult
import com.example.myapplication.util.TokenExpiredException

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlin.coroutines.cancellation.CancellationException

/**
 * Holds no fields, so all per-call context comes from the token and other arguments passed in.
 */
class CarRepositoryImpl : CarRepository {

    /**
     * Fetched anew on every request rather than stored, so the client is always whatever
     * HttpClientProvider currently returns for the CUSTOMER host.
     */
    fun client(): HttpClient = HttpClientProvider.getClient(ApiHost.CUSTOMER)
    /**
     * Prefixed to every endpoint path below, so all calls go to the same host as the client.
     */
    fun baseUrl(): String = HttpClientProvider.baseUrl(ApiHost.CUSTOMER)

    /**
     * Posts the whole filter as JSON and decodes the reply as a flat list of cars.
     */
    override suspend fun searchCars(
        filterSelected: FilterSelected,
        token: String
    ): ApiResult<List<CarDetail>> {
        // Built once and reused for both the ApiFail text and the ApiError wrapper, so both
        // failure kinds carry the same message.
        val errorMessage = "Failed to search cars"
        return try {
            val response = client().post("${baseUrl()}/v5/cars") {
                contentType(ContentType.Application.Json)
                header("Authorization", "Bearer $token")
                setBody(filterSelected)
            }
            val status = response.status.value
            // Checked before the 2xx range test so an expired session is reported as Logout, not
            // as a generic ApiFail.
            if (status == 401) return ApiResult.Logout(status, "Token expired")
            // For example, a 404 gives ApiFail(404, "Failed to search cars (HTTP 404)").
            if (status !in 200..299) return ApiResult.ApiFail(status, "$errorMessage (HTTP $status)")
            // If decoding the body throws, control falls into the general catch below and the
            // result is ApiError rather than ApiFail.
            ApiResult.ApiSuccess(response.body<List<CarDetail>>())
        } catch (e: TokenExpiredException) {
            ApiResult.Logout(401, e.message ?: "Token expired")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Code 0 marks a failure with no HTTP status, such as a network or decoding error,
            // keeping it apart from real status codes.
            ApiResult.ApiError(0, ApiException(errorMessage, e))
        }
    }

    /**
     * Same request as searchCars on the grouped path, but the reply is decoded as a single
     * GroupedCarLocations object, not a list.
     */
    override suspend fun searchCarsGrouped(
        filterSelected: FilterSelected,
        token: String
    ): ApiResult<GroupedCarLocations> {
        val errorMessage = "Failed to search grouped cars"
        return try {
            val response = client().post("${baseUrl()}/v5/cars/grouped") {
                contentType(ContentType.Application.Json)
                header("Authorization", "Bearer $token")
                setBody(filterSelected)
            }
            val status = response.status.value
            if (status == 401) return ApiResult.Logout(status, "Token expired")
            if (status !in 200..299) return ApiResult.ApiFail(status, "$errorMessage (HTTP $status)")
            ApiResult.ApiSuccess(response.body<GroupedCarLocations>())
        } catch (e: TokenExpiredException) {
            ApiResult.Logout(401, e.message ?: "Token expired")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.ApiError(0, ApiException(errorMessage, e))
        }
    }

    /**
     * Asks for one car's stock detail for the chosen rental period.
     */
    override suspend fun getCarDetail(
        carId: Int,
        filterSelected: FilterSelected,
        token: String
    ): ApiResult<CarDetailResponse> {
        // Only the start and end dates are copied into a new filter; every other field takes the
        // FilterSelected constructor default, so other search criteria the caller set are not
        // sent.
        val filter = FilterSelected(startDate = filterSelected.startDate, endDate = filterSelected.endDate)
        val errorMessage = "Failed to get car detail for car id: $carId"
        return try {
            // The car id goes into the path and the trimmed filter goes in the JSON body.
            val response = client().post("${baseUrl()}/v5/stocks/$carId") {
                contentType(ContentType.Application.Json)
                header("Authorization", "Bearer $token")
                setBody(filter)
            }
            val status = response.status.value
            if (status == 401) return ApiResult.Logout(status, "Token expired")
            if (status !in 200..299) return ApiResult.ApiFail(status, "$errorMessage (HTTP $status)")
            ApiResult.ApiSuccess(response.body<CarDetailResponse>())
        } catch (e: TokenExpiredException) {
            ApiResult.Logout(401, e.message ?: "Token expired")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.ApiError(0, ApiException(errorMessage, e))
        }
    }

    /**
     * A GET with no body, so no content type is set; only the Authorization header goes with it.
     */
    override suspend fun getRentalLocations(
        carId: Int,
        token: String
    ): ApiResult<List<RentalLocation>> {
        val url = "${baseUrl()}/customer/cars/$carId/location"
        val errorMessage = "Failed to get rental locations for car id: $carId"
        return try {
            val response = client().get(url) {
                header("Authorization", "Bearer $token")
            }
            val status = response.status.value
            if (status == 401) return ApiResult.Logout(status, "Token expired")
            if (status !in 200..299) return ApiResult.ApiFail(status, "$errorMessage (HTTP $status)")
            ApiResult.ApiSuccess(response.body<List<RentalLocation>>())
        } catch (e: TokenExpiredException) {
            ApiResult.Logout(401, e.message ?: "Token expired")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.ApiError(0, ApiException(errorMessage, e))
        }
    }

    /**
     * Same GET pattern as getRentalLocations, keyed by car id in the path.
     */
    override suspend fun getExtraServices(
        carId: Int,
        token: String
    ): ApiResult<List<ExtraService>> {
        val url = "${baseUrl()}/customer/extra-service/$carId"
        val errorMessage = "Failed to get extra services for car id: $carId"
        return try {
            val response = client().get(url) {
                header("Authorization", "Bearer $token")
            }
            val status = response.status.value
            if (status == 401) return ApiResult.Logout(status, "Token expired")
            if (status !in 200..299) return ApiResult.ApiFail(status, "$errorMessage (HTTP $status)")
            ApiResult.ApiSuccess(response.body<List<ExtraService>>())
        } catch (e: TokenExpiredException) {
            ApiResult.Logout(401, e.message ?: "Token expired")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.ApiError(0, ApiException(errorMessage, e))
        }
    }

    /**
     * Same GET pattern, returning the insurance choices for the car as a list.
     */
    override suspend fun getInsuranceOptions(
        carId: Int,
        token: String
    ): ApiResult<List<Insurance>> {
        val url = "${baseUrl()}/customer/cars/$carId/insurance"
        val errorMessage = "Failed to get insurance options for car id: $carId"
        return try {
            val response = client().get(url) {
                header("Authorization", "Bearer $token")
            }
            val status = response.status.value
            if (status == 401) return ApiResult.Logout(status, "Token expired")
            if (status !in 200..299) return ApiResult.ApiFail(status, "$errorMessage (HTTP $status)")
            ApiResult.ApiSuccess(response.body<List<Insurance>>())
        } catch (e: TokenExpiredException) {
            ApiResult.Logout(401, e.message ?: "Token expired")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.ApiError(0, ApiException(errorMessage, e))
        }
    }

    /**
     * Asks the server to price a rental before an order is placed.
     */
    override suspend fun calculateOrder(
        carId: Int,
        startDate: String,
        endDate: String,
        token: String
    ): ApiResult<CalculateOrderResponse> {
        val url = "${baseUrl()}/v2/customer/cars/$carId/order/price-calculation"
        // A plain map serialized as JSON with keys RentalSt and RentalEt; the date strings pass
        // through unchanged, so their format is whatever the caller supplies.
        val body = mapOf("RentalSt" to startDate, "RentalEt" to endDate)
        val errorMessage = "Failed to calculate order for car id: $carId"
        return try {
            val response = client().post(url) {
                contentType(ContentType.Application.Json)
                header("Authorization", "Bearer $token")
                setBody(body)
            }
            val status = response.status.value
            if (status == 401) return ApiResult.Logout(status, "Token expired")
            if (status !in 200..299) return ApiResult.ApiFail(status, "$errorMessage (HTTP $status)")
            ApiResult.ApiSuccess(response.body<CalculateOrderResponse>())
        } catch (e: TokenExpiredException) {
            ApiResult.Logout(401, e.message ?: "Token expired")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.ApiError(0, ApiException(errorMessage, e))
        }
    }

    /**
     * Places the order for the car; the request object is serialized as is, and the created order
     * comes back in CreateOrderResponse.
     */
    override suspend fun createOrder(
        carId: Int,
        request: CreateOrderRequest,
        token: String
    ): ApiResult<CreateOrderResponse> {
        val url = "${baseUrl()}/v5/stocks/$carId/place-order"
        val errorMessage = "Failed to create order for car id: $carId"
        return try {
            val response = client().post(url) {
                contentType(ContentType.Application.Json)
                header("Authorization", "Bearer $token")
                setBody(request)
            }
            val status = response.status.value
            if (status == 401) return ApiResult.Logout(status, "Token expired")
            if (status !in 200..299) return ApiResult.ApiFail(status, "$errorMessage (HTTP $status)")
            ApiResult.ApiSuccess(response.body<CreateOrderResponse>())
        } catch (e: TokenExpiredException) {
            ApiResult.Logout(401, e.message ?: "Token expired")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.ApiError(0, ApiException(errorMessage, e))
        }
    }

    /**
     * The order id is put into the path as given, with no encoding or checks.
     */
    override suspend fun getOrderDetail(orderId: String, token: String): ApiResult<Order> {
        val url = "${baseUrl()}/v5/orders/$orderId"
        val errorMessage = "Failed to get order detail for order id: $orderId"
        return try {
            val response = client().get(url) {
                header("Authorization", "Bearer $token")
            }
            val status = response.status.value
            if (status == 401) return ApiResult.Logout(status, "Token expired")
            if (status !in 200..299) return ApiResult.ApiFail(status, "$errorMessage (HTTP $status)")
            ApiResult.ApiSuccess(response.body<Order>())
        } catch (e: TokenExpiredException) {
            ApiResult.Logout(401, e.message ?: "Token expired")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.ApiError(0, ApiException(errorMessage, e))
        }
    }

    /**
     * Reads one page of the customer's orders.
     */
    override suspend fun getOrderList(
        token: String,
        pageNum: Int,
        pageSize: Int
    ): ApiResult<CustomerOrderList> {
        val url = "${baseUrl()}/v5/orders"
        val errorMessage = "Failed to get order list"
        return try {
            val response = client().get(url) {
                header("Authorization", "Bearer $token")
                // Sent as query parameters, so pageNum 2 and pageSize 10 produce
                // /v5/orders?pageNum=2&pageSize=10.
                parameter("pageNum", pageNum)
                parameter("pageSize", pageSize)
            }
            val status = response.status.value
            if (status == 401) return ApiResult.Logout(status, "Token expired")
            if (status !in 200..299) return ApiResult.ApiFail(status, "$errorMessage (HTTP $status)")
            ApiResult.ApiSuccess(response.body<CustomerOrderList>())
        } catch (e: TokenExpiredException) {
            ApiResult.Logout(401, e.message ?: "Token expired")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.ApiError(0, ApiException(errorMessage, e))
        }
    }

    /**
     * Sends every order change as a PUT to the same URL that getOrderDetail reads, with the kind
     * of change carried in the body.
     */
    override suspend fun updateOrder(
        orderId: String,
        request: UpdateOrderRequest,
        token: String
    ): ApiResult<UpdateOrderResponse> {
        val url = "${baseUrl()}/v5/orders/$orderId"
        val errorMessage = "Failed to update order $orderId"
        return try {
            val response = client().put(url) {
                contentType(ContentType.Application.Json)
                header("Authorization", "Bearer $token")

                // Turns each UpdateOrderRequest case into one UpdateOrderApiBody whose action
                // string names the change and whose matching field holds its data. Because the
                // when is used as a value and has no else branch, it must cover every case, so a
                // new request case will not compile until it gets a branch here.
                val body = when (request) {
                    is UpdateOrderRequest.Pay -> UpdateOrderApiBody(
                        action = "pay",
                        orderPay = OrderPay(request.creditCardId)
                    )
                    is UpdateOrderRequest.Cancel -> UpdateOrderApiBody(
                        action = "cancel",
                        orderCancel = OrderCancel(note = request.note)
                    )
                    is UpdateOrderRequest.RequestExtension -> UpdateOrderApiBody(
                        action = "requestExtension",
                        requestExtension = RequestExtensionBody(
                            request.newEndDate,
                            request.reason
                        )
                    )
                    is UpdateOrderRequest.Return -> UpdateOrderApiBody(
                        action = "return",
                        orderReturn = OrderReturnBody(
                            mileageKM = request.mileageKM,
                            mileagePhotoUrl = request.mileagePhotoUrl,
                            energyLevel = request.energyLevel,
                            energyLevelPhotoUrl = request.energyLevelPhotoUrl,
                            damagePhotoUrl = request.damagePhotoUrl,
                            rentalAgreement = request.rentalAgreement
                        )
                    )
                    // PrepareReturn and Delete are matched by equality rather than type because
                    // they carry no data; their bodies hold only the action name.
                    UpdateOrderRequest.PrepareReturn -> UpdateOrderApiBody(
                        action = "prepareReturn"
                    )
                    UpdateOrderRequest.Delete -> UpdateOrderApiBody(
                        action = "delete"
                    )
                }
                // Called inside the request builder after the body is chosen, so the mapped body,
                // not the raw request, is what gets serialized.
                setBody(body)
            }
            val status = response.status.value
            if (status == 401) return ApiResult.Logout(status, "Token expired")
            if (status !in 200..299) return ApiResult.ApiFail(status, "$errorMessage (HTTP $status)")
            // Every action shares one UpdateOrderResponse type, so callers tell results apart by
            // the request they sent.
            ApiResult.ApiSuccess(response.body<UpdateOrderResponse>())
        } catch (e: TokenExpiredException) {
            ApiResult.Logout(401, e.message ?: "Token expired")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.ApiError(0, ApiException(errorMessage, e))
        }
    }
}
