package com.example.myapplication.network

/**
 * SDK 網路層設定。
 * SDK 開發者可在 initialize 時傳入自訂 baseUrl，或使用預設值。
 */
data class SdkConfig(
    val customerBaseUrl: String = "https://customer.rental.example/api",
    val mapBaseUrl: String = "https://maps.rental.example/api",
    val paymentBaseUrl: String = "https://pay.rental.example/DirectPayRent",
    val couponOpenBaseUrl: String = "https://promo.rental.example/promocode",
    val couponQueryBaseUrl: String = "https://pay.rental.example/coupapi",
)
