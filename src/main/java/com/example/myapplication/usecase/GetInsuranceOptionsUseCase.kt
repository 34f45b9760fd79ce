/*
 * Fetches the insurance options for a car through the repository and passes the ApiResult back to
 * the caller unchanged.
 */
package com.example.myapplication.usecase

import com.example.myapplication.models.order.Insurance
import com.example.myapplication.repository.CarRepository
import com.example.myapplication.util.ApiResult

class GetInsuranceOptionsUseCase(
    private val repository: CarRepository
) {
    suspend operator fun invoke(
        carId: Int,
        token: String
    ): ApiResult<List<Insurance>> {
        return repository.getInsuranceOptions(carId, token)
    }
}
