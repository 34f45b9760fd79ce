/*
 * Declares the suspend operations for searching cars, loading car details, pricing and options,
 * creating, updating and listing orders, and rental locations. Every call takes the caller's token
 * string and returns an ApiResult wrapping the parsed model, so callers branch on the result
 * variant. Car ids are Int, while order ids are String.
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
import com.example.myapplication.models.order.UpdateOrderRequest
import com.example.myapplication.models.order.UpdateOrderResponse
import com.example.myapplication.util.ApiResult

interface CarRepository {
    /**
     * Takes the same FilterSelected as searchCars but returns the matches grouped as
     * GroupedCarLocations instead of a flat list.
     */
    suspend fun searchCarsGrouped(filterSelected: FilterSelected, token: String): ApiResult<GroupedCarLocations>
    suspend fun searchCars(filterSelected: FilterSelected, token: String): ApiResult<List<CarDetail>>
    /**
     * Sends the search FilterSelected along with the car id.
     */
    suspend fun getCarDetail(carId: Int, filterSelected: FilterSelected, token: String): ApiResult<CarDetailResponse>

    suspend fun getInsuranceOptions(carId: Int, token: String): ApiResult<List<Insurance>>
    suspend fun getExtraServices(carId: Int, token: String): ApiResult<List<ExtraService>>
    /**
     * The dates are plain strings, and no format is enforced at this level.
     */
    suspend fun calculateOrder(carId: Int, startDate: String, endDate: String, token: String): ApiResult<CalculateOrderResponse>


    suspend fun createOrder(carId: Int, request: CreateOrderRequest, token: String): ApiResult<CreateOrderResponse>

    suspend fun updateOrder(orderId: String, request: UpdateOrderRequest,  token: String): ApiResult<UpdateOrderResponse>
    suspend fun getOrderDetail(orderId: String, token: String): ApiResult<Order>
    /**
     * Unlike the other calls, the token comes first here, followed by the paging values; named
     * arguments keep the two Int parameters from being swapped.
     */
    suspend fun getOrderList(token: String, pageNum: Int, pageSize: Int): ApiResult<CustomerOrderList>

    suspend fun getRentalLocations(carId: Int, token: String): ApiResult<List<RentalLocation>>


}
