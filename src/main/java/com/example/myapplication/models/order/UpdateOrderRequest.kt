/*
 * Each order update is a subtype of one sealed serializable class, so kotlinx.serialization
 * encodes them polymorphically with a class discriminator.
 */
package com.example.myapplication.models.order

@kotlinx.serialization.Serializable
sealed class UpdateOrderRequest {
    @kotlinx.serialization.Serializable
    data class Cancel(val note: String? = null) : UpdateOrderRequest()

    @kotlinx.serialization.Serializable
    object Delete : UpdateOrderRequest()

    @kotlinx.serialization.Serializable
    data class Pay(val creditCardId: Int?) : UpdateOrderRequest()

    @kotlinx.serialization.Serializable
    object PrepareReturn : UpdateOrderRequest()

    /**
     * Every field defaults to null, so a return may carry any subset of readings and photos.
     */
    @kotlinx.serialization.Serializable
    data class Return(
        val mileageKM: Int? = null,
        val mileagePhotoUrl: List<String>? = null,
        val energyLevel: String? = null,
        val energyLevelPhotoUrl: List<String>? = null,
        val damagePhotoUrl: List<String>? = null,
        val rentalAgreement: List<String>? = null
    ) : UpdateOrderRequest()

    @kotlinx.serialization.Serializable
    data class RequestExtension(
        val newEndDate: String,
        val reason: String? = null
    ) : UpdateOrderRequest()
}
