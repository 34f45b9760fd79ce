package com.example.myapplication

import com.example.myapplication.models.car.CarDetail
import com.example.myapplication.models.car.CarDetailResponse
import com.example.myapplication.models.filter.FilterSelected
import com.example.myapplication.models.location.RentalLocation
import com.example.myapplication.models.order.CalculateOrderResponse
import com.example.myapplication.models.order.CreateOrderRequest
import com.example.myapplication.models.order.CreateOrderResponse
import com.example.myapplication.models.order.CustomerOrderList
import com.example.myapplication.models.order.ExtraService
import com.example.myapplication.models.order.Insurance
import com.example.myapplication.models.order.Order
import com.example.myapplication.service.CarService
import com.example.myapplication.util.ApiResult
import com.example.myapplication.util.toDomainResult

/**
 * Wrappers around the CarService suspend APIs that return a plain
 * Kotlin `Result` instead of an `ApiResult`, for easier use from Swift.
 */

fun <T> ApiResult<T>.asResult(): Result<T> = toDomainResult()

@JvmName("asResultOf")
fun <T> asResult(result: ApiResult<T>): Result<T> = result.asResult()

// ---- CarService ----

suspend fun CarService.searchCarsResult(
    filterSelected: FilterSelected,
    token: String
): Result<List<CarDetail>> =
    searchCars(filterSelected, token).asResult()

/**
 * carId picks the car, while filterSelected and token pass through in the order getCarDetail
 * expects.
 */
suspend fun CarService.getCarDetailResult(
    carId: Int,
    filterSelected: FilterSelected,
    token: String
): Result<CarDetailResponse> =
    getCarDetail(carId, filterSelected, token).asResult()

/**
 * Yields one Result for the whole list, so success carries every CarDetailResponse together and
 * failure carries no partial list.
 */
suspend fun CarService.getCarDetailBatchResult(
    carIds: List<Int>,
    filterSelected: FilterSelected,
    token: String
): Result<List<CarDetailResponse>> =
    getCarDetailBatch(carIds, filterSelected, token).asResult()

/**
 * startDate and endDate are forwarded as raw strings, with no format or range check here.
 */
suspend fun CarService.calculateOrderResult(
    carId: Int,
    startDate: String,
    endDate: String,
    token: String
): Result<CalculateOrderResponse> =
    calculateOrder(carId, startDate, endDate, token).asResult()

/**
 * carId travels beside the request body rather than inside it, matching createOrder's parameter
 * order.
 */
suspend fun CarService.createOrderResult(
    carId: Int,
    request: CreateOrderRequest,
    token: String
): Result<CreateOrderResponse> =
    createOrder(carId, request, token).asResult()

/**
 * Unlike the other wrappers, token comes first, mirroring getOrderList, and pageNum and pageSize
 * are not validated here.
 */
suspend fun CarService.getOrderListResult(
    token: String,
    pageNum: Int,
    pageSize: Int
): Result<CustomerOrderList> =
    getOrderList(token, pageNum, pageSize).asResult()

/**
 * orderId is a String, unlike the Int car ids taken by the other wrappers.
 */
suspend fun CarService.getOrderDetailResult(
    orderId: String,
    token: String
): Result<Order> =
    getOrderDetail(orderId, token).asResult()

/**
 * This wrapper and the two below share one shape: a car id and token in, and a list for that car
 * out.
 */
suspend fun CarService.getInsuranceOptionsResult(
    carId: Int,
    token: String
): Result<List<Insurance>> =
    getInsuranceOptions(carId, token).asResult()

suspend fun CarService.getRentalLocationsResult(
    carId: Int,
    token: String
): Result<List<RentalLocation>> =
    getRentalLocations(carId, token).asResult()

/**
 * As with every wrapper here, failures come back inside the Result instead of as an ApiResult.
 */
suspend fun CarService.getExtraServicesResult(
    carId: Int,
    token: String
): Result<List<ExtraService>> =
    getExtraServices(carId, token).asResult()
