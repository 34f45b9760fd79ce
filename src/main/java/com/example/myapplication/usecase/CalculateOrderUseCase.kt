/*
 * Asks the repository to calculate an order for one car over a start and end date, and returns the
 * repository's ApiResult unchanged.
 */
package com.example.myapplication.usecase

import com.example.myapplication.models.order.CalculateOrderResponse
import com.example.myapplication.repository.CarRepository
import com.example.myapplication.util.ApiResult

class CalculateOrderUseCase(
    private val repository: CarRepository
) {
    suspend operator fun invoke(
        carId: Int,
        startDate: String,
        endDate: String,
        token: String
    ): ApiResult<CalculateOrderResponse> {
        return repository.calculateOrder(carId, startDate, endDate, token)
    }
}
