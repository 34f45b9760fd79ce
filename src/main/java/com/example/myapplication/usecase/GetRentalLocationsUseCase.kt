/*
 * Fetches the rental locations for a car through the repository and returns its ApiResult
 * untouched.
 */
package com.example.myapplication.usecase

import com.example.myapplication.models.location.RentalLocation
import com.example.myapplication.repository.CarRepository
import com.example.myapplication.util.ApiResult

class GetRentalLocationsUseCase(
    private val repository: CarRepository
) {
    suspend operator fun invoke(
        carId: Int,
        token: String
    ): ApiResult<List<RentalLocation>> {
        return repository.getRentalLocations(carId, token)
    }
}
