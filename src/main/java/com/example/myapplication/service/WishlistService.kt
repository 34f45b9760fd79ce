/*
 * Runs wishlist operations on the Default dispatcher by handing them to WishlistUseCases, either
 * directly or after a read step. The single-car add and remove first fetch the favorite list for
 * the given date range and collect its car ids. They call the batch add or remove only when the
 * car's state would change; otherwise they return a success with code 200 and make no write. Any
 * non-success result from that fetch is returned unchanged.
 */
package com.example.myapplication.service

import com.example.myapplication.models.car.CarDetail
import com.example.myapplication.usecase.wishlist.WishlistUseCases
import com.example.myapplication.util.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WishlistService(
    @JvmField val useCases: WishlistUseCases
) {
    suspend fun getFavoriteCarList(
        startDate: String,
        endDate: String,
        token: String
    ): ApiResult<List<CarDetail>> = withContext(Dispatchers.Default) {
        useCases.getFavoriteCarList(startDate, endDate, token)
    }

    /**
     * The caller supplies currentIsFavorite and allFavoriteCarIds, and both are passed through
     * untouched, since this method does no lookup of its own, unlike addSingleFavorite.
     */
    suspend fun toggleFavorite(
        carId: Int,
        currentIsFavorite: Boolean,
        allFavoriteCarIds: List<Int>,
        token: String
    ): ApiResult<Unit> = withContext(Dispatchers.Default) {
        useCases.toggleFavorite(carId, currentIsFavorite, allFavoriteCarIds, token)
    }

    suspend fun addMultipleFavorites(
        carIds: List<Int>,
        currentFavoriteCarIds: List<Int>,
        token: String
    ): ApiResult<Unit> = withContext(Dispatchers.Default) {
        useCases.toggleFavorite.addMultiple(carIds, currentFavoriteCarIds, token)
    }

    suspend fun removeMultipleFavorites(
        carIds: List<Int>,
        currentFavoriteCarIds: List<Int>,
        token: String
    ): ApiResult<Unit> = withContext(Dispatchers.Default) {
        useCases.toggleFavorite.removeMultiple(carIds, currentFavoriteCarIds, token)
    }

    suspend fun addSingleFavorite(
        carId: Int,
        startDate: String,
        endDate: String,
        token: String
    ): ApiResult<Unit> = withContext(Dispatchers.Default) {
        // Fail, error and logout results from the fetch pass straight back to the caller, so no
        // write is tried after a failed read.
        when (val res = useCases.getFavoriteCarList(startDate, endDate, token)) {
            is ApiResult.ApiSuccess -> {
                // If the list holds cars 3 and 7, currentIds is [3, 7]. Adding 7 returns success
                // at once, while adding 5 sends [5] along with [3, 7].
                val currentIds = res.data.map { it.carId }
                // Already a favorite: nothing to add
                if (currentIds.contains(carId)) {
                    ApiResult.ApiSuccess(Unit, 200)
                } else {
                    useCases.toggleFavorite.addMultiple(listOf(carId), currentIds, token)
                }
            }
            is ApiResult.ApiFail -> res
            is ApiResult.ApiError -> res
            is ApiResult.Logout -> res
        }
    }

    suspend fun removeSingleFavorite(
        carId: Int,
        startDate: String,
        endDate: String,
        token: String
    ): ApiResult<Unit> = withContext(Dispatchers.Default) {
        when (val res = useCases.getFavoriteCarList(startDate, endDate, token)) {
            is ApiResult.ApiSuccess -> {
                // With currentIds [3, 7], removing 7 sends [7] along with [3, 7], while removing 5
                // returns success with no call.
                val currentIds = res.data.map { it.carId }
                // Not a favorite: nothing to remove
                if (!currentIds.contains(carId)) {
                    ApiResult.ApiSuccess(Unit, 200)
                } else {
                    useCases.toggleFavorite.removeMultiple(listOf(carId), currentIds, token)
                }
            }
            is ApiResult.ApiFail -> res
            is ApiResult.ApiError -> res
            is ApiResult.Logout -> res
        }
    }
}
