/*
 * Uploads an image by passing the uri and type to ImageHttpClient with fixed extra arguments, and
 * throws IllegalStateException when the client returns null.
 */
package com.obtetec.gettaxi.rent.Repository

import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.rent.temp.ImageHttpClient

object RentalImageRepository {
    suspend fun uploadImg(uri: String,type: String): String {
        return ImageHttpClient.uploadImg(
            TaxiApp.URL_Image,
            uri,
            type,
            "0",
            null
        ) ?: throw IllegalStateException("upload image failed")
    }
}
