/*
 * Passes an order creation for one car, with its request body and token, to the repository and
 * returns its ApiResult as is.
 */
package com.example.myapplication.usecase

import com.example.myapplication.models.order.CreateOrderRequest
import com.example.myapplication.models.order.CreateOrderResponse
import com.example.myapplication.repository.CarRepository
import com.example.myapplication.util.ApiResult

class CreateOrderUseCase(
    private val repository: CarRepository
) {
    suspend operator fun invoke(
        carId: Int,
        request: CreateOrderRequest,
        token: String
    ): ApiResult<CreateOrderResponse> {
        return repository.createOrder(carId, request, token)
    }
}
