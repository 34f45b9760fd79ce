/*
 * Captures a token; invoking the object runs getZulipUserInfo with it and returns the asResult
 * string.
 */
package com.example.myapplication

import com.example.myapplication.service.PassengerService

class GetZulipUserInfoCall(
    private val service: PassengerService,
    private val token: String,
) {
    suspend operator fun invoke(): Result<String> =
        service.getZulipUserInfo(token).asResult()
}
