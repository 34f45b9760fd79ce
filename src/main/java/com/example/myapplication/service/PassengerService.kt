/*
 * Exposes address lookup, favorites, car pickup and schedule, card check, Zulip chat, coupon,
 * review and order email calls as one-line delegations to PassengerRepository. No dispatcher
 * switch or error handling happens here, so each call runs on the caller's coroutine context and
 * returns whatever ApiResult the repository yields. Most reads come back as raw String payloads
 * the caller must parse, while write-style calls return ApiResult<Unit>.
 */
package com.example.myapplication.service

import com.example.myapplication.repository.PassengerRepository
import com.example.myapplication.util.ApiResult

class PassengerService(val repository: PassengerRepository) {
	/**
	 * The address and geocoding lookups take no token, unlike the favorites, order and chat calls
	 * further down.
	 */
	suspend fun getAddress(): ApiResult<String> = repository.getAddress()
	suspend fun getAddressAutoComplete(text: String): ApiResult<String> = repository.getAddressAutoComplete(text)
	suspend fun getGeocode(address: String): ApiResult<String> = repository.getGeocode(address)
	suspend fun getAddressDetail(url: String): ApiResult<String> = repository.getAddressDetail(url)
	suspend fun getReverseGeocoding(location: String): ApiResult<String> = repository.getReverseGeocoding(location)
	/**
	 * Callers that omit radius send 50000, and any other value is forwarded without range
	 * checking.
	 */
	suspend fun getNearbyLandmark(location: String, radius: Int = 50000): ApiResult<String> =
		repository.getNearbyLandmark(location, radius)

	suspend fun getFavorites(rentalStart: String, rentalEnd: String, token: String): ApiResult<String> =
		repository.getFavorites(rentalStart, rentalEnd, token)

	/**
	 * The id list is forwarded as given, so an empty list or one with duplicates reaches the
	 * repository unchanged.
	 */
	suspend fun updateFavorites(favoriteIds: List<Int>, token: String): ApiResult<Unit> =
		repository.updateFavorites(favoriteIds, token)

	suspend fun getCarFAQ(carId: Int): ApiResult<String> = repository.getCarFAQ(carId)
	suspend fun getCarLocationList(carId: Int): ApiResult<String> = repository.getCarLocationList(carId)
	suspend fun getCarLocation(carId: Int, token: String): ApiResult<String> = repository.getCarLocation(carId, token)
	/**
	 * bodyJson is an already-serialized request body that nothing here validates or builds, so the
	 * caller owns its shape.
	 */
	suspend fun verifyPickupReturn(carId: Int, bodyJson: String, token: String): ApiResult<String> =
		repository.verifyPickupReturn(carId, bodyJson, token)

	suspend fun reportPickReturn(carId: Int, orderId: String, bodyJson: String, token: String): ApiResult<Unit> =
		repository.reportPickReturn(carId, orderId, bodyJson, token)

	suspend fun getCarSchedule(carId: Int, bodyJson: String, token: String): ApiResult<String> =
		repository.getCarSchedule(carId, bodyJson, token)

	/**
	 * Takes only raw JSON and no token, unlike the neighbouring car calls.
	 */
	suspend fun doCard3DCheck(rawJson: String): ApiResult<String> = repository.doCard3DCheck(rawJson)
	suspend fun getZulipInfo(orderId: String, token: String): ApiResult<String> =
		repository.getZulipInfo(orderId, token)

	suspend fun postZulipMessages(orderId: String, token: String): ApiResult<String> =
		repository.postZulipMessages(orderId, token)

	suspend fun getZulipUserInfo(token: String): ApiResult<String> = repository.getZulipUserInfo(token)
	suspend fun initSupportRoom(token: String): ApiResult<String> = repository.initSupportRoom(token)
	suspend fun openCoupon(bodyJson: String, token: String): ApiResult<String> =
		repository.openCoupon(bodyJson, token)

	suspend fun getCoupon(bodyJson: String, token: String): ApiResult<String> = repository.getCoupon(bodyJson, token)
	suspend fun getCustomerOrderReview(orderId: String, token: String): ApiResult<String> =
		repository.getCustomerOrderReview(orderId, token)

	/**
	 * Posting calls return ApiResult<Unit>, so success carries no payload and only the result's
	 * state tells the caller whether it worked.
	 */
	suspend fun postCustomerOrderReview(orderId: String, bodyJson: String, token: String): ApiResult<Unit> =
		repository.postCustomerOrderReview(orderId, bodyJson, token)

	suspend fun getCustomerOrderSharingExperience(orderId: String, token: String): ApiResult<String> =
		repository.getCustomerOrderSharingExperience(orderId, token)

	suspend fun postCustomerOrderSharingExperience(orderId: String, bodyJson: String, token: String): ApiResult<Unit> =
		repository.postCustomerOrderSharingExperience(orderId, bodyJson, token)

	suspend fun getBasicInfoReview(token: String): ApiResult<String> = repository.getBasicInfoReview(token)
	suspend fun getBasicInfoSharingExperience(token: String): ApiResult<String> =
		repository.getBasicInfoSharingExperience(token)

	suspend fun getCustomerOrderOwnerReview(orderId: String, token: String): ApiResult<String> =
		repository.getCustomerOrderOwnerReview(orderId, token)

	/**
	 * Only the order id and token are passed, with no request body.
	 */
	suspend fun sendOrderEmail(orderId: String, token: String): ApiResult<Unit> =
		repository.sendOrderEmail(orderId, token)
}
