/*
 * Gives the whole process one entry point that configures the shared SdkContainer once and then
 * hands out its services. Both initialize overloads lead into initializeWithContext, which calls
 * the blocking container setup. initializeAsync uses the suspending setup instead. Each first
 * checks isInitialized, and if setup has already happened it logs and returns. The service
 * properties read from SdkContainer on every access rather than caching. All messages go through
 * logger, which returns DefaultLogger and prints to standard output.
 */
package com.example.myapplication

import com.example.myapplication.di.SdkContainer
import com.example.myapplication.network.SdkConfig
import com.example.myapplication.service.CarService
import com.example.myapplication.service.HomeService
import com.example.myapplication.service.PassengerService
import com.example.myapplication.service.WishlistService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * 租車 SDK 單例：經由 [initialize] 設定後，透過 [carService] 等屬性取得已注入的 Service。
 */
@Suppress("unused", "MemberVisibilityCanBePrivate")
object CarRentalSDK {

    /**
     * SDK 日誌介面；預設實作為 [DefaultLogger]。
     */
    interface SDKLogger {
        fun info(message: String)
    }

    object DefaultLogger : SDKLogger {
        override fun info(message: String) = println("[INFO] $message")
    }

    private var _logger: SDKLogger = DefaultLogger

    val logger: SDKLogger
        get() = _logger

    /**
     * 初始化 SDK 相依注入的 baseUrl 與 token，於 [Dispatchers.Default] 上執行。
     * 重複呼叫不會重新初始化。
     * @param config baseUrl / mapBaseUrl 等設定。
     * @param token 授權 token，可為空字串。
     */
    fun initialize(
        config: SdkConfig = SdkConfig(),
        token: String = "",
    ) {
        // The config and token pass through unchanged, and setup runs on Dispatchers.Default.
        initializeWithContext(config, token, Dispatchers.Default)
    }

    /**
     * @deprecated 請改用 [initialize] 傳入 [SdkConfig]。
     */
    @Deprecated("Use initialize(SdkConfig(...), token) to configure baseUrl/mapBaseUrl")
    fun initialize(
        baseUrl: String = "https://rental-api.example/api",
        token: String = "",
        mapBaseUrl: String = "https://rental-maps.example/api",
    ) {
        // Packs the two URLs into an SdkConfig, so this path shares the same once-only check.
        initialize(SdkConfig(customerBaseUrl = baseUrl, mapBaseUrl = mapBaseUrl), token)
    }

    /**
     * 與 [initialize] 相同，但可指定 [coroutineContext]。
     */
    fun initializeWithContext(
        config: SdkConfig,
        token: String,
        coroutineContext: CoroutineContext,
    ) {
        // A later call with a different config or token is ignored here, so settings cannot change
        // after the first setup.
        if (SdkContainer.isInitialized()) {
            logger.info("CarRentalSDK 已初始化，略過重複呼叫")
            return
        }
        SdkContainer.initializeBlocking(config, token, coroutineContext)
        logger.info("CarRentalSDK 初始化完成")
    }

    /**
     * 以協程方式初始化（不阻塞執行緒）。
     */
    suspend fun initializeAsync(
        config: SdkConfig,
        token: String,
        coroutineContext: CoroutineContext,
    ) {
        if (SdkContainer.isInitialized()) {
            logger.info("CarRentalSDK 已初始化，略過重複呼叫")
            return
        }
        // Same once-only guard as the blocking variant, but the caller suspends instead of
        // blocking its thread.
        SdkContainer.initializeSuspending(config, token, coroutineContext)
        logger.info("CarRentalSDK 初始化完成")
    }

    /**
     * 取得車輛相關 Service。
     */
    val carService: CarService
        get() = SdkContainer.carService

    /**
     * 取得乘客相關 Service。
     */
    val passengerService: PassengerService
        get() = SdkContainer.passengerService

    /**
     * 取得收藏清單相關 Service。
     */
    val wishlistService: WishlistService
        get() = SdkContainer.wishlistService

    /**
     * 取得首頁相關 Service。
     */
    val homeService: HomeService
        get() = SdkContainer.homeService

    /**
     * Reads the same container flag that both initializers test.
     */
    fun isInitialized(): Boolean = SdkContainer.isInitialized()
}
