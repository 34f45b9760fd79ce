/*
 * Forwards passenger-related requests to a caller-supplied PassengerService without changing the
 * arguments, and converts each reply with asResult(). The bridge holds no state, so its methods
 * can be called in any order.
 */
package com.example.myapplication

import com.example.myapplication.service.PassengerService

/**
 * Each method takes the service as an argument, so one bridge can serve several service instances.
 */
class PassengerServiceBridge {

    suspend fun reportPickReturnOrThrow(
        service: PassengerService,
        carId: Int,
        orderId: String,
        bodyJson: String,
        token: String
    ): Result<Unit> =
        service.reportPickReturn(carId, orderId, bodyJson, token).asResult()

    suspend fun sendOrderEmailOrThrow(
        service: PassengerService,
        orderId: String,
        token: String
    ): Result<Unit> =
        service.sendOrderEmail(orderId, token).asResult()

    suspend fun updateFavoritesOrThrow(
        service: PassengerService,
        favoriteIds: List<Int>,
        token: String
    ): Result<Unit> =
        service.updateFavorites(favoriteIds, token).asResult()

    /**
     * Unlike its siblings, this one keeps a String value in the Result instead of Unit.
     */
    suspend fun verifyPickupReturnOrThrow(
        service: PassengerService,
        carId: Int,
        bodyJson: String,
        token: String
    ): Result<String> =
        service.verifyPickupReturn(carId, bodyJson, token).asResult()
}
