/*
 * Sends carId and token to getCarLocation; asResult turns the response into the returned Result.
 */
package com.example.myapplication

import com.example.myapplication.service.PassengerService

suspend fun getCarLocationOrThrow(
    service: PassengerService,
    carId: Int,
    token: String
): Result<String> = asResult(service.getCarLocation(carId, token))
