/*
 * Wraps a Retrofit call so that every outcome of an asynchronous request reaches the caller's
 * onResponse as a successful Response holding a NetworkResponse. A 2xx reply becomes ApiSuccess,
 * any other HTTP status becomes ApiFail, and a transport failure or thrown exception becomes
 * ApiError. Only enqueue and clone are overridden, so execute and the other Call methods go
 * straight to the delegate.
 */
package com.obtetec.gettaxi.network

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApiResultCall(private val delegate: Call<Any>) : Call<Any> by delegate {


    override fun enqueue(callback: Callback<Any>) {
        delegate.enqueue(object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {

                // No HTTP status exists here, so the code is 0.
                callback.onResponse(
                        this@ApiResultCall,
                        Response.success(NetworkResponse.ApiError(0, t)))
            }

            @Suppress("RemoveExplicitTypeArguments")
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                try {
                    if (response.isSuccessful) {
                        callback.onResponse(
                            this@ApiResultCall,
                            Response.success(NetworkResponse.ApiSuccess(response.code(), response.body()))
                        )
                        return
                    }
                    // The error body is read as JSON, and its Message field becomes the text. A
                    // missing field falls back to the no_resp string. An unreadable body gives the
                    // same fallback text with the parsing exception attached.
                    val (errMessage, exception: Throwable?) = try {
                        val gson = Gson()
                        val body = gson.fromJson(response.errorBody()!!.string(), JsonObject::class.java)
                        Pair(
                            first = body.get("Message")?.asString ?: TaxiApp.getAppContext().getString(R.string.no_resp),
                            second = null
                        )
                    } catch (e: Exception) {
                        Pair(
                            first = TaxiApp.getAppContext().getString(R.string.no_resp),
                            second = e
                        )
                    }
                    callback.onResponse(
                        this@ApiResultCall,
                        Response.success(NetworkResponse.ApiFail(response.code(), errMessage, exception))
                    )
                } catch (e: Exception) {
                    // Reached if building or delivering the reply throws; the exception is passed
                    // on with the HTTP code.
                    callback.onResponse(
                        this@ApiResultCall,
                        Response.success(NetworkResponse.ApiError(response.code(), e))
                    )
                }

            }
        })
    }

    override fun clone(): Call<Any> {
        return ApiResultCall(delegate.clone())
    }


}
