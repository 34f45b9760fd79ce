/*
 * Captures a location; invoking the object runs getReverseGeocoding on it and returns the asResult
 * string.
 */
package com.example.myapplication

import com.example.myapplication.service.PassengerService

class GetReverseGeocodingCall(
    private val service: PassengerService,
    private val location: String,
) {
    suspend operator fun invoke(): Result<String> =
        service.getReverseGeocoding(location).asResult()
}
