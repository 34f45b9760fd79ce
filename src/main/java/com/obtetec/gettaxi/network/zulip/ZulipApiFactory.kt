/*
 * Builds a Zulip API client that sends HTTP Basic credentials on every request. createZulipApi
 * installs an OkHttp interceptor that adds the Authorization header from basicAuth, then creates
 * Retrofit with Gson conversion at the ZulipInfo server URL.
 */
package com.obtetec.gettaxi.network.zulip

import android.util.Base64
import com.obtetec.gettaxi.bean.ZulipInfo
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ZulipApiFactory {

    fun createZulipApi(
        info: ZulipInfo,
        email: String
    ): ZulipApiManager {

        val client = OkHttpClient.Builder()
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {

                    val request = chain.request().newBuilder()
                        .addHeader(
                            "Authorization",
                            basicAuth(email, info.zulipApiKey)
                        )
                        .build()

                    return chain.proceed(request)
                }
            })
            .build()

        return Retrofit.Builder()
            .baseUrl(info.zulipServerUrl + "/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ZulipApiManager::class.java)
    }

    fun basicAuth(
        email: String,
        apiKey: String
    ): String {
        val credentials = "$email:$apiKey"
        // NO_WRAP keeps the Base64 output on one line, since a line break would corrupt the header
        // value.
        val encoded = Base64.encodeToString(
            credentials.toByteArray(),
            Base64.NO_WRAP
        )
        return "Basic $encoded"
    }
}
