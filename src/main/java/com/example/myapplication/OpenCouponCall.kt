/*
 * Captures a prepared JSON body and token; invoking the object passes both to openCoupon and
 * returns the asResult string.
 */
package com.example.myapplication

import com.example.myapplication.service.PassengerService

class OpenCouponCall(
    private val service: PassengerService,
    private val bodyJson: String,
    private val token: String,
) {
    suspend operator fun invoke(): Result<String> =
        service.openCoupon(bodyJson, token).asResult()
}
