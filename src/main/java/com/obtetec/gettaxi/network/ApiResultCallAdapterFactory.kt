/*
 * Lets Retrofit services declare NetworkResponse results: a call whose type is
 * Call<NetworkResponse<T>> (a suspend function returning NetworkResponse<T>) is read as T and
 * wrapped in ApiResultCall, which turns every outcome into a NetworkResponse. Other return types
 * are left to Retrofit's own adapters.
 */
package com.obtetec.gettaxi.network

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

class ApiResultCallAdapterFactory : CallAdapter.Factory() {

    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val callType = getParameterUpperBound(0, returnType)
        if (getRawType(callType) != NetworkResponse::class.java || callType !is ParameterizedType) return null
        val bodyType = getParameterUpperBound(0, callType)
        return object : CallAdapter<Any, Call<Any>> {
            override fun responseType(): Type = bodyType
            override fun adapt(call: Call<Any>): Call<Any> = ApiResultCall(call)
        }
    }
}
