/*
 * Requests the sharing experience for orderId with token, returning the Result that asResult
 * builds from the response.
 */
package com.example.myapplication

import com.example.myapplication.service.PassengerService

suspend fun getCustomerOrderSharingExperienceOrThrow(
    service: PassengerService,
    orderId: String,
    token: String
): Result<String> = asResult(service.getCustomerOrderSharingExperience(orderId, token))
