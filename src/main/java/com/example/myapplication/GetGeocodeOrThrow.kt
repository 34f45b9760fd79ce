/*
 * Geocodes an address, taking no token unlike the other calls here; asResult wraps the service
 * response.
 */
package com.example.myapplication

import com.example.myapplication.service.PassengerService

suspend fun getGeocodeOrThrow(
    service: PassengerService,
    address: String
): Result<String> = asResult(service.getGeocode(address))
