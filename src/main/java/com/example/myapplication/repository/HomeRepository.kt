/*
 * Declares the single call that loads HomeInfo for a token.
 */
package com.example.myapplication.repository

import com.example.myapplication.models.home.HomeInfo
import com.example.myapplication.util.ApiResult

interface HomeRepository {
    suspend fun getHomeInfo(token: String): ApiResult<HomeInfo>
}
