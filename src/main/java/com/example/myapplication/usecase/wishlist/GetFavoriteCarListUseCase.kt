/*
 * Fetches the favorites for a date range as a raw JSON string, decodes it into CarDetail objects
 * and removes repeated car ids. Only a success result is parsed. ApiFail is rebuilt with the same
 * status, reason and cause, while ApiError and Logout are returned as they are.
 */
package com.example.myapplication.usecase.wishlist

import com.example.myapplication.models.car.CarDetail
import com.example.myapplication.repository.PassengerRepository
import com.example.myapplication.util.ApiResult
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class GetFavoriteCarListUseCase(
    private val passengerRepository: PassengerRepository
) {
    suspend operator fun invoke(
        startDate: String, 
        endDate: String, 
        token: String
    ): ApiResult<List<CarDetail>> {
        val result = passengerRepository.getFavorites(startDate, endDate, token)
        
        return when (result) {
            is ApiResult.ApiSuccess -> {
                try {
                    // Keep only the first entry for each car id
                    val uniqueCars = parseJsonToCarDetails(result.data)
                        .distinctBy { it.carId }
                    // The repository's status is kept; for example, entries with ids 5, 5, 7 come
                    // back as a two-item list.
                    ApiResult.ApiSuccess(uniqueCars, result.status)
                } catch (e: Exception) {
                    // Any decoding exception becomes an ApiError with code 500 and the original
                    // exception as its cause, so a malformed body never reaches the caller as a
                    // success.
                    ApiResult.ApiError(500, SerializationException("收藏列表 JSON 解析失敗: ${e.message}", e))
                }
            }
            is ApiResult.ApiFail -> {
                ApiResult.ApiFail(result.status, result.reason, result.cause)
            }
            is ApiResult.ApiError -> result
            is ApiResult.Logout -> result
        }
    }

    private fun parseJsonToCarDetails(jsonString: String): List<CarDetail> {
        // ignoreUnknownKeys lets extra JSON fields through, and coerceInputValues puts the
        // declared default in place of a null or unknown enum value. A new Json instance is built
        // on every call.
        val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }
        return json.decodeFromString(ListSerializer(CarDetail.serializer()), jsonString)
    }
}
