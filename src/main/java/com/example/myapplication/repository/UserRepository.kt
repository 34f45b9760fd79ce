/*
 * Declares calls that load the user's basic and detailed info and register a push token, each
 * authenticated by the token.
 */
package com.example.myapplication.repository

import com.example.myapplication.models.user.CustomerInfo
import com.example.myapplication.models.user.UserInfo
import com.example.myapplication.util.ApiResult

interface UserRepository {
    suspend fun getUserInfo(token: String): ApiResult<UserInfo>

    /**
     * fields selects which customer fields to request.
     */
    suspend fun getUserDetailInfo(token: String, fields: List<String>): ApiResult<CustomerInfo>

    /**
     * Both parameters are String, so swapping fcmToken and token still compiles.
     */
    suspend fun updateFcmToken(fcmToken: String, token: String): ApiResult<Unit>
}
