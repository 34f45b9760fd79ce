/*
 * Hands fcmToken and the auth token to the user repository in that order and returns its
 * ApiResult<Unit> unchanged.
 */
package com.example.myapplication.usecase.home

import com.example.myapplication.repository.UserRepository
import com.example.myapplication.util.ApiResult

class UpdateFcmTokenUseCase(
    private val userRepository: UserRepository
) {
    suspend operator fun invoke(fcmToken: String, token: String): ApiResult<Unit> {
        return userRepository.updateFcmToken(fcmToken, token)
    }
}
