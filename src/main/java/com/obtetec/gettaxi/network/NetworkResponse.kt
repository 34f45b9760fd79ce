/*
 * Holds what ApiResultCall delivers: the HTTP status code, plus the data on success, a message and
 * optional cause on failure, or the error thrown.
 */
package com.obtetec.gettaxi.network

import java.io.Serializable

sealed class NetworkResponse<T>(val code: Int) : Serializable {
    class ApiSuccess<T>(code: Int, val data: T?) : NetworkResponse<T>(code)
    class ApiFail(code: Int, val message: String, val e: Throwable?) : NetworkResponse<Nothing>(code)
    class ApiError(code: Int, val e: Throwable) : NetworkResponse<Nothing>(code)
}
