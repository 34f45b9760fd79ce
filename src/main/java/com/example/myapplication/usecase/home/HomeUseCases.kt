/*
 * Groups the four home use cases into one value so that callers hold a single object, and offers
 * create to build all of them from two repositories.
 */
package com.example.myapplication.usecase.home

import com.example.myapplication.repository.HomeRepository
import com.example.myapplication.repository.UserRepository

data class HomeUseCases(
    val getHomeInfo: GetHomeInfoUseCase,
    val updateFcmToken: UpdateFcmTokenUseCase,
    val getUserInfo: GetUserInfoUseCase,
    val getUserDetailInfo: GetUserDetailInfoUseCase
) {
    companion object {
        fun create(
            homeRepository: HomeRepository,
            userRepository: UserRepository
        ): HomeUseCases {
            // Only getHomeInfo gets homeRepository; the other three are built on the same
            // userRepository instance.
            return HomeUseCases(
                getHomeInfo = GetHomeInfoUseCase(homeRepository),
                updateFcmToken = UpdateFcmTokenUseCase(userRepository),
                getUserInfo = GetUserInfoUseCase(userRepository),
                getUserDetailInfo = GetUserDetailInfoUseCase(userRepository)
            )
        }
    }
}
