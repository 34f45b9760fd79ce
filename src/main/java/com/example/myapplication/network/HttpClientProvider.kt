/*
 * Holds one shared HttpClient per ApiHost, along with the SdkConfig and token those clients read,
 * all guarded by a single lock. initialize must run before getClient; it closes any old clients,
 * stores the new config and token, and builds a client for each host. Each client reads the token
 * through currentToken on every request.
 */
package com.example.myapplication.network

import io.ktor.client.HttpClient

/**
 * 管理多個 HttpClient 實例，對應不同後端主機。
 *
 * 所有 Client 的 defaultRequest 都會：
 * 1. 設定 baseUrl
 * 2. 注入 Content-Type: application/json
 * 3. 透過 lambda 動態取得當前 token，自動注入 Authorization: Bearer xxx
 *
 * 這樣即使 token 在初始化後才有值，Client 建立時也不需要帶入 token。
 */
object HttpClientProvider {

    private var config = SdkConfig()
    private var token = ""
    private val clients = mutableMapOf<ApiHost, HttpClient>()
    private val lock = Any()

    fun initialize(config: SdkConfig, token: String) {
        synchronized(lock) {
            // Closes the previous clients first, so re-initializing does not leave them open.
            closeAllLocked()

            this.config = config
            this.token = token

            clients[ApiHost.CUSTOMER] = HttpClientConfig.createHttpClient(config.customerBaseUrl)
            clients[ApiHost.MAP] = HttpClientConfig.createHttpClient(config.mapBaseUrl)
            clients[ApiHost.PAYMENT] = HttpClientConfig.createHttpClient(config.paymentBaseUrl)
            clients[ApiHost.COUPON_OPEN] = HttpClientConfig.createHttpClient(config.couponOpenBaseUrl)
            clients[ApiHost.COUPON_QUERY] = HttpClientConfig.createHttpClient(config.couponQueryBaseUrl)
        }
    }

    fun getClient(host: ApiHost): HttpClient {
        return synchronized(lock) {
            // Throws before initialize or after closeAll, because both leave the map empty.
            clients[host] ?: throw IllegalStateException(
                "HttpClient for $host not initialized. Call initialize() first."
            )
        }
    }
    fun currentToken(): String = synchronized(lock) { token }
    /**
     * Reads config without the lock; before initialize it returns the SdkConfig defaults.
     */
    fun baseUrl(host: ApiHost): String = when (host) {
        ApiHost.CUSTOMER -> config.customerBaseUrl
        ApiHost.MAP -> config.mapBaseUrl
        ApiHost.PAYMENT -> config.paymentBaseUrl
        ApiHost.COUPON_OPEN -> config.couponOpenBaseUrl
        ApiHost.COUPON_QUERY -> config.couponQueryBaseUrl
    }

    fun closeAll() {
        // Config and token are kept, so clients come back only through another initialize.
        synchronized(lock) { closeAllLocked() }
    }

    private fun closeAllLocked() {
        clients.values.forEach { it.close() }
        clients.clear()
    }
}
