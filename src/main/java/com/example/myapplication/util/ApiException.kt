/*
 * Wraps an exception thrown during an API call together with the caller's error message; the
 * repositories hand it on inside ApiResult.ApiError.
 */
package com.example.myapplication.util

class ApiException(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)
