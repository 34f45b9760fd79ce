/*
 * Captures a location and radius; invoking the object runs getNearbyLandmark on them and returns
 * the asResult string.
 */
package com.example.myapplication

import com.example.myapplication.service.PassengerService

class GetNearbyLandmarkCall(
    private val service: PassengerService,
    private val location: String,
    private val radius: Int,
) {
    suspend operator fun invoke(): Result<String> =
        service.getNearbyLandmark(location, radius).asResult()
}
