/*
 * Sends an update for an existing order, found by its string id, with its request body and token
 * to the repository, and returns the ApiResult unchanged.
 */
package com.example.myapplication.usecase

import com.example.myapplication.models.order.UpdateOrderRequest
import com.example.myapplication.models.order.UpdateOrderResponse
import com.example.myapplication.repository.CarRepository
import com.example.myapplication.util.ApiResult

class UpdateOrderUseCase(
    private val repository: CarRepository
) {
    suspend operator fun invoke(
        orderId: String,
        request: UpdateOrderRequest,
        token: String
    ): ApiResult<UpdateOrderResponse> {
        return repository.updateOrder(orderId, request, token)
    }
}
