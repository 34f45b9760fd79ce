/*
 * Creates an ApiDataService for a base URL, building a new Retrofit instance on each call over one
 * shared OkHttp client.
 */
package com.obtetec.gettaxi.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitService {

    private val client = OkHttpClient.Builder()
                .build()

    fun getService(baseUrl: String, timeOut: Long? = null): ApiDataService {
        // With a timeout, a derived client turns off the connect, write and read limits (0 means
        // no limit) and bounds the whole call instead, so a value of 30 allows 30 seconds end to
        // end.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(if (timeOut == null) client else client.newBuilder()
                .connectTimeout(0, TimeUnit.SECONDS)
                .writeTimeout(0, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS)
                .callTimeout(timeOut, TimeUnit.SECONDS)
                .build())
                .addCallAdapterFactory(ApiResultCallAdapterFactory())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
                .create(ApiDataService::class.java)
    }
}
