/*
 * Turns Result-returning car-rental calls into suspend functions that either return the value or
 * throw, so callers can use ordinary try/catch instead of inspecting a Result. Every public method
 * passes its arguments unchanged to the matching Result-returning function through resultOrThrow
 * and adds no logic of its own. The object keeps no state, so the methods can be called in any
 * order and from any coroutine.
 */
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

/**
 * A singleton with no fields: the service and token are passed with each call rather than stored,
 * so one caller's token is never reused for another.
 */
object CarServiceBridge {

    // Runs a Result-returning service call and unwraps it, rethrowing any failure.
    private suspend fun <T> resultOrThrow(block: suspend () -> Result<T>): T =
        block().getOrThrow()

    /**
     * Dates stay as strings and reach the calculation untouched, so nothing here checks their
     * format or whether the start comes before the end.
     */
    suspend fun calculateOrderOrThrow(
        service: CarService,
        carId: Int,
        startDate: String,
        endDate: String,
        token: String
    ): CalculateOrderResponse =
        resultOrThrow {
            service.calculateOrderResult(
                carId = carId,
                startDate = startDate,
                endDate = endDate,
                token = token
            )
        }

    suspend fun createOrderOrThrow(
        service: CarService,
        carId: Int,
        request: CreateOrderRequest,
        token: String
    ): CreateOrderResponse =
        resultOrThrow {
            // Arguments are passed by position here, so their order must match the callee's
            // parameter order if either signature changes.
            service.createOrderResult(carId, request, token)
        }

    /**
     * An empty carIds list is passed through as is. If the underlying call returns a failure, this
     * method throws and returns no list at all.
     */
    suspend fun getCarDetailBatchOrThrow(
        service: CarService,
        carIds: List<Int>,
        filterSelected: FilterSelected,
        token: String
    ): List<CarDetailResponse> =
        resultOrThrow {
            service.getCarDetailBatchResult(
                carIds = carIds,
                filterSelected = filterSelected,
                token = token
            )
        }

    suspend fun getCarDetailOrThrow(
        service: CarService,
        carId: Int,
        filterSelected: FilterSelected,
        token: String
    ): CarDetailResponse =
        resultOrThrow {
            service.getCarDetailResult(
                carId = carId,
                filterSelected = filterSelected,
                token = token
            )
        }

    suspend fun getExtraServicesOrThrow(
        service: CarService,
        carId: Int,
        token: String
    ): List<ExtraService> =
        resultOrThrow {
            service.getExtraServicesResult(carId, token)
        }

    suspend fun getInsuranceOptionsOrThrow(
        service: CarService,
        carId: Int,
        token: String
    ): List<Insurance> =
        resultOrThrow {
            service.getInsuranceOptionsResult(carId, token)
        }

    /**
     * The order id is a String here while car ids elsewhere in this object are Int, so the two
     * kinds of id are not interchangeable.
     */
    suspend fun getOrderDetailOrThrow(
        service: CarService,
        orderId: String,
        token: String
    ): Order =
        resultOrThrow {
            service.getOrderDetailResult(orderId, token)
        }

    /**
     * pageNum and pageSize are not range-checked here. The token comes before the paging values
     * both in this signature and in the call below, unlike the other methods, where it comes last.
     */
    suspend fun getOrderListOrThrow(
        service: CarService,
        token: String,
        pageNum: Int,
        pageSize: Int
    ): CustomerOrderList =
        resultOrThrow {
            service.getOrderListResult(token, pageNum, pageSize)
        }

    suspend fun getRentalLocationsOrThrow(
        service: CarService,
        carId: Int,
        token: String
    ): List<RentalLocation> =
        resultOrThrow {
            service.getRentalLocationsResult(carId, token)
        }

    /**
     * Takes the same FilterSelected type that the car detail lookups above use.
     */
    suspend fun searchCarsOrThrow(
        service: CarService,
        filterSelected: FilterSelected,
        token: String
    ): List<CarDetail> =
        resultOrThrow {
            service.searchCarsResult(filterSelected, token)
        }
}
