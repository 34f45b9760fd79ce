/*
 * Requests the owner review for orderId with token; asResult wraps the service response as the
 * Result.
 */
package com.example.myapplication

import com.example.myapplication.service.PassengerService

suspend fun getCustomerOrderOwnerReviewOrThrow(
    service: PassengerService,
    orderId: String,
    token: String
): Result<String> = asResult(service.getCustomerOrderOwnerReview(orderId, token))
