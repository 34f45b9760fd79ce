/*
 * A failed designated-driver API call. code is the server's result code when the server answered
 * with one (message is then the server's text), or empty when the call failed before that
 * (network, HTTP status or an unreadable body).
 */
package com.evnonix.sdk

class TwddApiException(
    val code: String,
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause)
