/*
 * Passes the rental start and end strings, plus token, to getFavorites; asResult wraps the
 * response as the Result.
 */
package com.example.myapplication

import com.example.myapplication.service.PassengerService

suspend fun getFavoritesOrThrow(
    service: PassengerService,
    rentalStart: String,
    rentalEnd: String,
    token: String
): Result<String> = asResult(service.getFavorites(rentalStart, rentalEnd, token))
