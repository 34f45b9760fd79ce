/*
 * Exposes car search, car detail and order operations as suspend functions that move work onto
 * Dispatchers.Default and hand it to the CarUseCases given at construction. Every method except
 * the batch loader is a straight pass-through: its arguments, including the token, go unchanged to
 * the same-named use case, and that use case's ApiResult comes back untouched. The batch loader
 * calls the single-car detail use case once per id and folds the successes into one list. No state
 * is kept besides the use cases reference, so calls need no particular order.
 */
package com.example.myapplication.service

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
import com.example.myapplication.models.order.UpdateOrderRequest
import com.example.myapplication.models.order.UpdateOrderResponse
import com.example.myapplication.usecase.CarUseCases
import com.example.myapplication.util.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CarService(private val useCases: CarUseCases) {
    /**
     * Failures are not converted or retried at this layer, so callers must check the ApiResult for
     * success themselves.
     */
    suspend fun searchCars(filterSelected: FilterSelected, token: String): ApiResult<List<CarDetail>> =
        withContext(Dispatchers.Default) {
            useCases.searchCars(filterSelected, token)
        }

    suspend fun searchCarsGrouped(filterSelected: FilterSelected, token: String): ApiResult<GroupedCarLocations> =
        withContext(Dispatchers.Default) {
            useCases.searchCarsGrouped(filterSelected, token)
        }

    suspend fun getCarDetail(carId: Int, filterSelected: FilterSelected, token: String): ApiResult<CarDetailResponse> =
        withContext(Dispatchers.Default) {
            useCases.getCarDetail(carId, filterSelected, token)
        }

    // Loads the cars one after another; the first unsuccessful result is returned as is.
    suspend fun getCarDetailBatch(
        carIds: List<Int>,
        filterSelected: FilterSelected,
        token: String
    ): ApiResult<List<CarDetailResponse>> = withContext(Dispatchers.Default) {
        // Filled in the same order as carIds, and a repeated id is fetched and added again. With
        // ids [3, 7, 9] where 7 fails, 3 is loaded, 9 is never requested, and 7's failure is what
        // the caller gets.
        val results = mutableListOf<CarDetailResponse>()
        for (carId in carIds) {
            // The non-success result is cast to the list result type so it can leave the
            // withContext block directly, which also ends the loop.
            when (val r = useCases.getCarDetail(carId, filterSelected, token)) {
                is ApiResult.ApiSuccess -> results.add(r.data)
                else -> return@withContext r as ApiResult<List<CarDetailResponse>>
            }
        }
        // Reached only when every id succeeded, so an empty carIds gives a success holding an
        // empty list.
        ApiResult.ApiSuccess(results)
    }

    suspend fun calculateOrder(
        carId: Int,
        startDate: String,
        endDate: String,
        token: String
    ): ApiResult<CalculateOrderResponse> =
        withContext(Dispatchers.Default) {
            // Dates stay plain strings here; no parsing and no start-before-end check happen at
            // this layer.
            useCases.calculateOrder(carId, startDate, endDate, token)
        }

    suspend fun createOrder(
        carId: Int,
        request: CreateOrderRequest,
        token: String
    ): ApiResult<CreateOrderResponse> =
        withContext(Dispatchers.Default) {
            useCases.createOrder(carId, request, token)
        }

    suspend fun getOrderDetail(orderId: String, token: String): ApiResult<Order> =
        withContext(Dispatchers.Default) {
            useCases.getOrderDetail(orderId, token)
        }

    suspend fun getOrderList(
        token: String,
        pageNum: Int,
        pageSize: Int
    ): ApiResult<CustomerOrderList> = withContext(Dispatchers.Default) {
        // Page number and page size pass through unchecked, with no range limits applied here.
        useCases.getOrderList(token, pageNum, pageSize)
    }

    suspend fun getInsuranceOptions(
        carId: Int,
        token: String
    ): ApiResult<List<Insurance>> = withContext(Dispatchers.Default) {
        useCases.getInsuranceOptions(carId, token)
    }

    suspend fun getRentalLocations(
        carId: Int,
        token: String
    ): ApiResult<List<RentalLocation>> = withContext(Dispatchers.Default) {
        useCases.getRentalLocations(carId, token)
    }

    suspend fun getExtraServices(
        carId: Int,
        token: String
    ): ApiResult<List<ExtraService>> = withContext(Dispatchers.Default) {
        useCases.getExtraServices(carId, token)
    }

    suspend fun updateOrder(
        orderId: String,
        request: UpdateOrderRequest,
        token: String
    ): ApiResult<UpdateOrderResponse> = withContext(Dispatchers.Default) {
        useCases.updateOrder(orderId, request, token)
    }

}
