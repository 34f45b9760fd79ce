/*
 * Names the rental backends the SDK talks to; HttpClientProvider keeps one client and one base URL
 * (from SdkConfig) for each.
 */
package com.example.myapplication.network

enum class ApiHost {
    CUSTOMER,
    MAP,
    PAYMENT,
    COUPON_OPEN,
    COUPON_QUERY,
}
