/*
 * Exposes PassengerService requests as suspend functions that share one path: each request goes
 * through call, then asResult, then callOrThrow.
 */
package com.example.myapplication

import com.example.myapplication.service.PassengerService
import com.example.myapplication.util.ApiResult

/**
 * Holds no state; the service is passed in on every call rather than stored.
 */
object PassengerServiceBridge {

    // Runs a service request and hands its ApiResult, converted to a Result, to callOrThrow.
    private inline fun <T> call(crossinline block: suspend () -> ApiResult<T>) =
        callOrThrow { block().asResult() }

    /**
     * The return type is inferred, so each method yields whatever callOrThrow produces for that
     * request.
     */
    suspend fun getAddressOrThrow(service: PassengerService) =
        call { service.getAddress() }

    /**
     * A null token is forwarded to the service unchanged.
     */
    suspend fun getBasicInfoSharingExperienceOrThrow(service: PassengerService, token: String?) =
        call { service.getBasicInfoSharingExperience(token) }

    suspend fun getBasicInfoReviewOrThrow(service: PassengerService, token: String?) =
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
