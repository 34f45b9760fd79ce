/*
 * Asks the user repository for user info with the given token and returns its ApiResult<UserInfo>
 * without changing it.
 */
package com.example.myapplication.usecase.home

import com.example.myapplication.models.user.UserInfo
import com.example.myapplication.repository.UserRepository
import com.example.myapplication.util.ApiResult

class GetUserInfoUseCase(
    private val userRepository: UserRepository
) {
    suspend operator fun invoke(token: String): ApiResult<UserInfo> {
        return userRepository.getUserInfo(token)
    }
}
