/*
 * Converts an ApiResult into a Kotlin Result, wrapping every failure in DomainException around a
 * DomainError: Logout becomes AuthError, ApiFail becomes ServerError with its status, and ApiError
 * is classified by its throwable.
 */
package com.example.myapplication.util

import kotlinx.serialization.SerializationException

sealed class DomainError(open val message: String? = null, open val cause: Throwable? = null) {
    data class AuthError(override val message: String = "認證已過期") : DomainError(message)
    /**
     * message comes from the wrapped cause, so it can be null.
     */
    data class NetworkError(override val cause: Throwable) : DomainError(cause.message, cause)
    data class ServerError(val statusCode: Int, override val message: String) : DomainError(message)
    data class ParsingError(override val message: String, override val cause: Throwable?) : DomainError(message, cause)
    data class UnknownError(override val message: String = "未知錯誤", override val cause: Throwable? = null) : DomainError(message, cause)
}

fun <T> ApiResult<T>.toDomainResult(): Result<T> = when (this) {
    is ApiResult.ApiSuccess -> Result.success(this.data)
    is ApiResult.Logout -> Result.failure(DomainException(DomainError.AuthError(this.reason)))
    is ApiResult.ApiFail -> Result.failure(DomainException(DomainError.ServerError(this.status, this.reason)))
    is ApiResult.ApiError -> {
        val throwable = this.cause ?: this.error ?: Throwable(this.message ?: "api_error")
        // Token expiry yields AuthError with its default message, serialization failures become
        // ParsingError, and any other throwable becomes NetworkError.
        val mapped = when (throwable) {
            is TokenExpiredException -> DomainError.AuthError()
            is SerializationException -> DomainError.ParsingError("JSON 解析失敗", throwable)
            else -> DomainError.NetworkError(throwable)
        }
        Result.failure(DomainException(mapped))
    }
}
