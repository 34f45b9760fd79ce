/*
 * Declares the Zulip message endpoints used with the client from ZulipApiFactory: fetching
 * messages that match a narrow filter, and posting a form-encoded stream message.
 */
package com.obtetec.gettaxi.network.zulip

import com.obtetec.gettaxi.bean.ZulipMessagesResponse
import com.obtetec.gettaxi.bean.ZulipSendMessageResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ZulipApiManager{

    @GET("api/v1/messages")
    suspend fun getMessages(
        @Query("narrow") narrow: String,
        @Query("anchor") anchor: String = "newest",
        @Query("num_before") numBefore: Int = 50,
        @Query("num_after") numAfter: Int = 0
    ): ZulipMessagesResponse


    @FormUrlEncoded
    @POST("api/v1/messages")
    suspend fun sendMessage(
        @Field("type") type: String = "stream",
        @Field("to") streamId: Int,
        @Field("topic") topic: String,
        @Field("content") content: String
    ): ZulipSendMessageResponse

}
