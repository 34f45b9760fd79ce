/*
 * Runs a filtered car search through the repository that returns grouped car locations instead of
 * a flat list. The filter and token are passed on unchanged.
 */
package com.example.myapplication.usecase

import com.example.myapplication.models.car.GroupedCarLocations
import com.example.myapplication.models.filter.FilterSelected
import com.example.myapplication.repository.CarRepository
import com.example.myapplication.util.ApiResult

class SearchCarsGroupedUseCase(
    private val repository: CarRepository
) {
    suspend operator fun invoke(
        filter: FilterSelected,
        token: String
    ): ApiResult<GroupedCarLocations> {
        return repository.searchCarsGrouped(filter, token)
    }
}
