/*
 * Sends carId, a caller-built JSON body and token to getCarSchedule; asResult wraps the response.
 */
package com.example.myapplication

import com.example.myapplication.service.PassengerService

suspend fun getCarScheduleOrThrow(
    service: PassengerService,
    carId: Int,
    bodyJson: String,
    token: String
): Result<String> = asResult(service.getCarSchedule(carId, bodyJson, token))
