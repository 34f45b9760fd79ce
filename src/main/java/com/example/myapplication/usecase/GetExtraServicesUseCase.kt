/*
 * Fetches the list of extra services for a car from the repository and adds no logic of its own
 * around the result.
 */
package com.example.myapplication.usecase

import com.example.myapplication.models.order.ExtraService
import com.example.myapplication.repository.CarRepository
import com.example.myapplication.util.ApiResult

class GetExtraServicesUseCase(
    private val repository: CarRepository
) {
    suspend operator fun invoke(
        carId: Int,
        token: String
    ): ApiResult<List<ExtraService>> {
        return repository.getExtraServices(carId, token)
    }
}
