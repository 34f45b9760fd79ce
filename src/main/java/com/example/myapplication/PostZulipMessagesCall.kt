/*
 * Captures an order id and token; invoking the object runs postZulipMessages with them and returns
 * the asResult string.
 */
package com.example.myapplication

import com.example.myapplication.service.PassengerService

class PostZulipMessagesCall(
    private val service: PassengerService,
    private val orderId: String,
    private val token: String,
) {
    suspend operator fun invoke(): Result<String> =
        service.postZulipMessages(orderId, token).asResult()
}
