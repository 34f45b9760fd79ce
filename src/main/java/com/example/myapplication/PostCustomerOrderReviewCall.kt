/*
 * Captures order id, JSON body and token for postCustomerOrderReview; invoking it yields a Unit
 * Result, so only success or failure.
 */
package com.example.myapplication

import com.example.myapplication.service.PassengerService

class PostCustomerOrderReviewCall(
    private val service: PassengerService,
    private val orderId: String,
    private val bodyJson: String,
    private val token: String,
) {
    suspend operator fun invoke(): Result<Unit> =
        service.postCustomerOrderReview(orderId, bodyJson, token).asResult()
}
