/*
 * Passes the token and the requested field names straight to the user repository and returns its
 * ApiResult<CustomerInfo> as is, without checking the list.
 */
package com.example.myapplication.usecase.home

import com.example.myapplication.models.user.CustomerInfo
import com.example.myapplication.repository.UserRepository
import com.example.myapplication.util.ApiResult

class GetUserDetailInfoUseCase(
    private val userRepository: UserRepository
) {
    suspend operator fun invoke(token: String, fields: List<String>): ApiResult<CustomerInfo> {
        return userRepository.getUserDetailInfo(token, fields)
    }
}
