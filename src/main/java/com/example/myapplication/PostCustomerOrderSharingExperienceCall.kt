/*
 * Captures order id, JSON body and token for postCustomerOrderSharingExperience; invoking it
 * yields a Unit Result, carrying only success or failure.
 */
package com.example.myapplication

import com.example.myapplication.service.PassengerService

class PostCustomerOrderSharingExperienceCall(
    private val service: PassengerService,
    private val orderId: String,
    private val bodyJson: String,
    private val token: String,
) {
    suspend operator fun invoke(): Result<Unit> =
        service.postCustomerOrderSharingExperience(orderId, bodyJson, token).asResult()
}
