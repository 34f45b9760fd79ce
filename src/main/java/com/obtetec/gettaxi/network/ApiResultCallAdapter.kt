/*
 * Runs an API lambda on the IO dispatcher and turns its ApiResult into a plain value. Success data
 * is returned through an unchecked cast, so null data comes back as null. Every other case is
 * thrown as an exception built from its message or throwable.
 */
package com.obtetec.gettaxi.network

import com.example.myapplication.util.ApiErrorException
import com.example.myapplication.util.ApiFailException
import com.example.myapplication.util.LogoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST")
suspend fun <T> fromApi(api: suspend CoroutineScope.() -> ApiResult<out T>): T {
	// 在 IO pool 執行
	return withContext(Dispatchers.IO) {
		// do networking
		when (val result = api()) {
			is ApiResult.ApiSuccess -> {
				result.data as T
			}
			is ApiResult.ApiFail -> {
				throw ApiFailException(result.message, result.e)
			}
			is ApiResult.ApiError -> {
				throw ApiErrorException(result.e)
			}
			is ApiResult.Logout -> {
				throw LogoutException(cause = "require logout")
			}
		}
	}
}
