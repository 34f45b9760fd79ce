/*
 * Forwards home and user-profile requests to HomeUseCases, running each call inside
 * withContext(Dispatchers.Default) so the caller suspends while the work runs off its own thread.
 * Results and the token pass through unchanged.
 */
package com.example.myapplication.service

import com.example.myapplication.models.home.HomeInfo
import com.example.myapplication.models.user.CustomerInfo
import com.example.myapplication.models.user.UserInfo
import com.example.myapplication.usecase.home.HomeUseCases
import com.example.myapplication.util.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HomeService(val useCases: HomeUseCases) {
	/**
	 * Anything the use case throws is rethrown by withContext to the caller, not wrapped in an
	 * ApiResult here.
	 */
	suspend fun getHomeInfo(token: String): ApiResult<HomeInfo> = withContext(Dispatchers.Default) {
		useCases.getHomeInfo(token)
	}

	suspend fun updateFcmToken(fcmToken: String, token: String): ApiResult<Unit> = withContext(Dispatchers.Default) {
		useCases.updateFcmToken(fcmToken, token)
	}

	suspend fun getUserInfo(token: String): ApiResult<UserInfo> = withContext(Dispatchers.Default) {
		useCases.getUserInfo(token)
	}

	suspend fun getUserDetailInfo(token: String, fields: List<String>): ApiResult<CustomerInfo> = withContext(Dispatchers.Default) {
		useCases.getUserDetailInfo(token, fields)
	}
}
