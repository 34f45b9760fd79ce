/*
 * Declares passenger-side calls for reviews, sharing experiences, pickup and return checks,
 * coupons, address lookup, favorites, car location, schedule and FAQ, support chat and a card 3D
 * check. Most calls return raw text as ApiResult<String> and leave parsing to the caller. Calls
 * that send data take an already serialized JSON string. Unit results only signal success or
 * failure. Several lookup calls take no token at all.
 */
package com.example.myapplication.repository

import com.example.myapplication.util.ApiResult

interface PassengerRepository {
    /**
     * bodyJson must already be a serialized JSON string.
     */
    suspend fun postCustomerOrderReview(orderId: String, bodyJson: String, token: String): ApiResult<Unit>
    suspend fun postCustomerOrderSharingExperience(orderId: String, bodyJson: String, token: String): ApiResult<Unit>
    suspend fun getCustomerOrderReview(orderId: String, token: String): ApiResult<String>
    /**
     * Reads the owner's review of the order, which is separate from the customer's own review
     * above.
     */
    suspend fun getCustomerOrderOwnerReview(orderId: String, token: String): ApiResult<String>
    suspend fun getCustomerOrderSharingExperience(orderId: String, token: String): ApiResult<String>
    suspend fun verifyPickupReturn(carId: Int, bodyJson: String, token: String): ApiResult<String>
    suspend fun getBasicInfoReview(token: String): ApiResult<String>
    suspend fun getBasicInfoSharingExperience(token: String): ApiResult<String>
    suspend fun getCoupon(bodyJson: String, token: String): ApiResult<String>
    suspend fun openCoupon(bodyJson: String, token: String): ApiResult<String>
    /**
     * Like the address calls below, this one takes no token.
     */
    suspend fun getNearbyLandmark(location: String, radius: Int): ApiResult<String>
    suspend fun getAddress(): ApiResult<String>
    suspend fun getAddressAutoComplete(text: String): ApiResult<String>
    /**
     * Takes a url instead of an id.
     */
    suspend fun getAddressDetail(url: String): ApiResult<String>
    suspend fun getReverseGeocoding(location: String): ApiResult<String>
    suspend fun getGeocode(address: String): ApiResult<String>
    /**
     * Needs both the car id and the order id.
     */
    suspend fun reportPickReturn(carId: Int, orderId: String, bodyJson: String, token: String): ApiResult<Unit>
    suspend fun getFavorites(rentalStart: String, rentalEnd: String, token: String): ApiResult<String>
    suspend fun updateFavorites(favoriteIds: List<Int>, token: String): ApiResult<Unit>
    suspend fun getCarLocationList(carId: Int): ApiResult<String>
    suspend fun getCarLocation(carId: Int, token: String): ApiResult<String>
    suspend fun getCarSchedule(carId: Int, bodyJson: String, token: String): ApiResult<String>
    suspend fun getCarFAQ(carId: Int): ApiResult<String>
    suspend fun getZulipInfo(orderId: String, token: String): ApiResult<String>
    suspend fun initSupportRoom(token: String): ApiResult<String>
    /**
     * Takes only rawJson, with no token.
     */
    suspend fun doCard3DCheck(rawJson: String): ApiResult<String>
    suspend fun postZulipMessages(orderId: String, token: String): ApiResult<String>
    suspend fun getZulipUserInfo(token: String): ApiResult<String>
    suspend fun sendOrderEmail(orderId: String, token: String): ApiResult<Unit>

    /**
     * The empty companion object lets other code attach extension members to
     * PassengerRepository.Companion.
     */
    companion object
}
