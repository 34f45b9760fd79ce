/*
 * Groups the two wishlist use cases into one object, and create builds both from a single
 * passenger repository, so reading and updating favorites go through the same instance.
 */
package com.example.myapplication.usecase.wishlist

import com.example.myapplication.repository.PassengerRepository

data class WishlistUseCases(
    val getFavoriteCarList: GetFavoriteCarListUseCase,
    val toggleFavorite: ToggleFavoriteUseCase
) {
    companion object {
        fun create(passengerRepository: PassengerRepository): WishlistUseCases {
            return WishlistUseCases(
                getFavoriteCarList = GetFavoriteCarListUseCase(passengerRepository),
                toggleFavorite = ToggleFavoriteUseCase(passengerRepository)
            )
        }
    }
}
