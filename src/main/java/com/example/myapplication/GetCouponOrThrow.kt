/*
 * Sends a JSON body and token to getCoupon, returning the Result asResult builds from the
 * response.
 */
package com.example.myapplication

import com.example.myapplication.service.PassengerService

suspend fun getCouponOrThrow(
    service: PassengerService,
    bodyJson: String,
    token: String
): Result<String> = asResult(service.getCoupon(bodyJson, token))
