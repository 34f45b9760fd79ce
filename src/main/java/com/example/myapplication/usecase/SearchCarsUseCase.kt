/*
 * Runs a filtered car search through the repository and returns a flat list of car details inside
 * the repository's ApiResult.
 */
package com.example.myapplication.usecase

import com.example.myapplication.models.car.CarDetail
import com.example.myapplication.models.filter.FilterSelected
import com.example.myapplication.repository.CarRepository
import com.example.myapplication.util.ApiResult

class SearchCarsUseCase(
    private val repository: CarRepository
) {
    suspend operator fun invoke(
        filter: FilterSelected,
        token: String
    ): ApiResult<List<CarDetail>> {
        return repository.searchCars(filter, token)
    }
}
