/*
 * Forwards the caller's token to the home repository and returns its ApiResult<HomeInfo>
 * unchanged, with no mapping or error handling.
 */
package com.example.myapplication.usecase.home

import com.example.myapplication.models.home.HomeInfo
import com.example.myapplication.repository.HomeRepository
import com.example.myapplication.util.ApiResult

class GetHomeInfoUseCase(
    private val homeRepository: HomeRepository
) {
    suspend operator fun invoke(token: String): ApiResult<HomeInfo> {
        return homeRepository.getHomeInfo(token)
    }
}
