/*
 * Declares a GET to querycodelist with taskid and name query parameters, answered as a list of
 * strings.
 */
package com.obtetec.gettaxi.network

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiDataService {
    @GET("querycodelist")
    suspend fun getFlightNumber(@Query("taskid") taskId : String, @Query("name") name : String) : Response<ArrayList<String>>
}
