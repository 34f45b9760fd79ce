/*
 * Asks the repository for one car's details, passing along the selected filter and token, and
 * returns the repository's ApiResult without change.
 */
package com.example.myapplication.usecase

import com.example.myapplication.models.car.CarDetailResponse
import com.example.myapplication.models.filter.FilterSelected
import com.example.myapplication.repository.CarRepository
import com.example.myapplication.util.ApiResult

class GetCarDetailUseCase(
    private val repository: CarRepository
) {
    suspend operator fun invoke(
        carId: Int,
        filter: FilterSelected,
        token: String
    ): ApiResult<CarDetailResponse> {
        return repository.getCarDetail(carId, filter, token)
    }
}
