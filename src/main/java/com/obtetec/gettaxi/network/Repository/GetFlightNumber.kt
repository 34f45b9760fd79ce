/*
 * Fetches flight-number suggestions for a task and search text from the code-list service,
 * returning null on failure.
 */
package com.obtetec.gettaxi.network.Repository

import com.obtetec.gettaxi.network.RetrofitService
import retrofit2.Response

object GetFlightNumber {

    suspend fun getFlightNumber(
        taskId: String,
        text: String
    ): ArrayList<String>? {

            val retrofitService = RetrofitService.getService("https://codelist.example/codelist/")
            val response = retrofitService.getFlightNumber(taskId, text)
            // A non-2xx status gives null; a successful response may still have a null body.
            return if(response.isSuccessful){
                response.body()
            }else {
                null
            }

    }

}
