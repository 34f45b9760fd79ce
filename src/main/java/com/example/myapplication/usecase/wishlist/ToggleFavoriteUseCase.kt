/*
 * Each method rebuilds the complete favorite id list from the caller's current list and sends that
 * whole list in one updateFavorites call, so the result depends on the caller passing an
 * up-to-date list.
 */
package com.example.myapplication.usecase.wishlist

import com.example.myapplication.repository.PassengerRepository
import com.example.myapplication.util.ApiResult

class ToggleFavoriteUseCase(
    private val passengerRepository: PassengerRepository
) {
    suspend operator fun invoke(
        carId: Int, 
        currentIsFavorite: Boolean, 
        allFavoriteCarIds: List<Int>, 
        token: String
    ): ApiResult<Unit> {
        // If the car is already a favorite, every occurrence of carId is removed. Otherwise it is
        // appended without a duplicate check; for example, [1,2] with 3 gives [1,2,3].
        val newList = if (currentIsFavorite) {
            allFavoriteCarIds.filter { it != carId }
        } else {
            allFavoriteCarIds + carId
        }
        return passengerRepository.updateFavorites(newList, token)
    }

    suspend fun addMultiple(
        carIds: List<Int>,
        currentFavoriteCarIds: List<Int>,
        token: String
    ): ApiResult<Unit> {
        // distinct keeps the first occurrence in order: current [1,2] plus [2,3] gives [1,2,3].
        val newList = (currentFavoriteCarIds + carIds).distinct()
        return passengerRepository.updateFavorites(newList, token)
    }

    suspend fun removeMultiple(
        carIds: List<Int>,
        currentFavoriteCarIds: List<Int>,
        token: String
    ): ApiResult<Unit> {
        // Ids in carIds that are not favorites are ignored; for example, [1,2,3] minus [2,9] gives
        // [1,3].
        val newList = currentFavoriteCarIds.filterNot { it in carIds }
        return passengerRepository.updateFavorites(newList, token)
    }
}
