/*
 * Models an API call's outcome along with its status code. The non-success cases use Nothing so
 * they fit any ApiResult<out T>, which is how fromApi accepts them.
 */
package com.obtetec.gettaxi.network

import java.io.Serializable

sealed class ApiResult<out T>(val code: Int) : Serializable {

    /**
     * 要登出
     */
    class Logout(code: Int) : ApiResult<Nothing>(code)

    /**
     * 回應成功
     */
    class ApiSuccess<T>(code: Int, val data: T?) : ApiResult<T>(code)

    /**
     * 回應失敗
     */
    class ApiFail(code: Int, val message: String, val e: Throwable?) : ApiResult<Nothing>(code)

    /**
     * 呼叫錯誤
     */
    class ApiError(code: Int, val e: Throwable) : ApiResult<Nothing>(code)

}
