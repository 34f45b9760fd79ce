/*
 * Sealed outcome of an API call; each subtype passes its status, reason and cause up to the base
 * code, message and error, so callers can read them without matching.
 */
package com.example.myapplication.util

sealed class ApiResult<out T>(
    val code: Int,
    val message: String? = null,
    val error: Throwable? = null
) {
    /**
     * Only code is set here; message and error stay null.
     */
    data class ApiSuccess<out T>(
        val data: T,
        val status: Int = 200
    ) : ApiResult<T>(status)

    /**
     * Failure types use Nothing so they fit any ApiResult<T>.
     */
    data class Logout(
        val status: Int = 401,
        val reason: String = "Token expired"
    ) : ApiResult<Nothing>(status, reason, null)

    data class ApiFail(
        val status: Int,
        val reason: String,
        val cause: Throwable? = null
    ) : ApiResult<Nothing>(status, reason, cause)

    data class ApiError(
        val status: Int,
        val cause: Throwable
    ) : ApiResult<Nothing>(status, cause.message, cause)
}
