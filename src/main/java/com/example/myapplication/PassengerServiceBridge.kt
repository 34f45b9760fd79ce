/*
 * Forwards passenger-related requests to a caller-supplied PassengerService without changing the
 * arguments, and converts each reply with asResult(). The bridge holds no state, so its methods
 * can be called in any order.
 *
 * The *OrThrow lookups share one path: each request goes through call, then asResult, then
 * orThrow, so they return the value or throw the failure.
 */
package com.example.myapplication

import com.example.myapplication.service.PassengerService
import com.example.myapplication.util.ApiResult

/**
 * Each method takes the service as an argument, so one bridge can serve several service instances.
 */
object PassengerServiceBridge {

    // Runs a service request and hands its ApiResult, converted to a Result, to orThrow.
    private suspend inline fun <T> call(crossinline block: suspend () -> ApiResult<T>): T =
        BridgeHelpers.orThrow { block().asResult() }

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

    /**
     * The return type is inferred, so each method yields whatever call produces for that
     * request.
     */
    suspend fun getAddressOrThrow(service: PassengerService) =
        call { service.getAddress() }

    suspend fun getBasicInfoSharingExperienceOrThrow(service: PassengerService, token: String) =
        call { service.getBasicInfoSharingExperience(token) }

    suspend fun getBasicInfoReviewOrThrow(service: PassengerService, token: String) =
        call { service.getBasicInfoReview(token) }

    suspend fun getAddressAutoCompleteOrThrow(service: PassengerService, text: String) =
        call { service.getAddressAutoComplete(text) }

    suspend fun getAddressDetailOrThrow(service: PassengerService, url: String) =
        call { service.getAddressDetail(url) }

    suspend fun getCarLocationListOrThrow(service: PassengerService, carId: Int) =
        call { service.getCarLocationList(carId) }

    suspend fun getCarFAQOrThrow(service: PassengerService, carId: Int) =
        call { service.getCarFAQ(carId) }

    /**
     * The JSON text is passed through as given, without parsing here.
     */
    suspend fun doCard3DCheckOrThrow(service: PassengerService, rawJson: String) =
        call { service.doCard3DCheck(rawJson) }
}
