/*
 * Requests the review for orderId with token; asResult wraps the service response into the
 * returned Result.
 */
package com.example.myapplication

import com.example.myapplication.service.PassengerService

suspend fun getCustomerOrderReviewOrThrow(
    service: PassengerService,
    orderId: String,
    token: String
): Result<String> = asResult(service.getCustomerOrderReview(orderId, token))
