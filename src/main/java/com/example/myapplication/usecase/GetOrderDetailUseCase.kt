/*
 * Looks up a single order by its string identifier through the repository and returns the
 * ApiResult as given.
 */
package com.example.myapplication.usecase

import com.example.myapplication.models.order.Order
import com.example.myapplication.repository.CarRepository
import com.example.myapplication.util.ApiResult

class GetOrderDetailUseCase(
    private val repository: CarRepository
) {
    suspend operator fun invoke(
        orderId: String,
        token: String
    ): ApiResult<Order> {
        return repository.getOrderDetail(orderId, token)
    }
}
