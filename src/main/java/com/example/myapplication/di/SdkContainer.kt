/*
 * Holds the SDK's shared dependencies in one process-wide object. Initialization configures
 * HttpClientProvider, creates a coroutine scope, builds the repositories, then the use cases from
 * them, then the services from those, and sets the initialized flag last. The service getters call
 * ensureInitialized, so any access before initialization or after shutdown throws
 * IllegalStateException. Initialization and shutdown take the same Mutex, so they never overlap.
 * Shutdown cancels the scope, clears every reference, closes the HTTP clients and resets the flag,
 * after which initialization can run again.
 */
package com.example.myapplication.di

import com.example.myapplication.CarRentalSDK
import com.example.myapplication.network.HttpClientProvider
import com.example.myapplication.network.SdkConfig
import com.example.myapplication.repository.CarRepository
import com.example.myapplication.repository.CarRepositoryImpl
import com.example.myapplication.repository.HomeRepository
import com.example.myapplication.repository.HomeRepositoryImpl
import com.example.myapplication.repository.PassengerRepository
import com.example.myapplication.repository.PassengerRepositoryImpl
import com.example.myapplication.repository.UserRepository
import com.example.myapplication.repository.UserRepositoryImpl
import com.example.myapplication.service.CarService
import com.example.myapplication.service.HomeService
import com.example.myapplication.service.PassengerService
import com.example.myapplication.service.WishlistService
import com.example.myapplication.usecase.CarUseCases
import com.example.myapplication.usecase.home.HomeUseCases
import com.example.myapplication.usecase.wishlist.WishlistUseCases
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * SDK 內部依賴容器
 *
 * 集中管理所有 Repository / UseCase / Scope 等共享依賴。
 */
internal object SdkContainer {
    /**
     * 初始化狀態旗標，搭配 [lock] 做雙重檢查。
     */
    @Volatile
    private var initialized: Boolean = false
    /**
     * The kotlinx Mutex is not reentrant, so code running while it is held must not call
     * initializeSuspending or shutdown again, or it will suspend forever.
     */
    private val lock = Mutex()

    /**
     * These are readable by anyone but written only here; they are null until initialization and
     * again after shutdown, so callers must handle null themselves.
     */
    var sdkScope: CoroutineScope? = null
        private set
    var repository: CarRepository? = null
        private set
    var useCases: CarUseCases? = null
        private set
    var passengerRepository: PassengerRepository? = null
        private set
    var wishlistUseCases: WishlistUseCases? = null
        private set
    var homeRepository: HomeRepository? = null
        private set
    var userRepository: UserRepository? = null
        private set
    var homeUseCases: HomeUseCases? = null
        private set

    /**
     * These backing fields are reached only through the checked getters below.
     */
    private var _carService: CarService? = null
    private var _passengerService: PassengerService? = null
    private var _wishlistService: WishlistService? = null
    private var _homeService: HomeService? = null

    fun isInitialized(): Boolean = initialized

    val carService: CarService
        get() {
            ensureInitialized()
            return requireNotNull(_carService)
        }

    val passengerService: PassengerService
        get() {
            ensureInitialized()
            return requireNotNull(_passengerService)
        }

    val wishlistService: WishlistService
        get() {
            ensureInitialized()
            return requireNotNull(_wishlistService)
        }

    val homeService: HomeService
        get() {
            ensureInitialized()
            return requireNotNull(_homeService)
        }

    /**
     * 保存 config 中的 customerBaseUrl。
     */
    var baseUrl: String = ""
        private set

    /**
     * 完成所有依賴的建構與初始化，並在內部初始化 [HttpClientProvider]。
     *
     * 重複呼叫或已初始化時直接 no-op，與 [shutdown] 共用 [lock]。
     */
    fun initializeBlocking(config: SdkConfig, token: String, coroutineContext: CoroutineContext) {
        // Blocks the calling thread until the lock is acquired and the build finishes; code
        // already in a coroutine can call initializeSuspending instead.
        runBlocking { initializeSuspending(config, token, coroutineContext) }
    }

    suspend fun initializeSuspending(
        config: SdkConfig,
        token: String,
        coroutineContext: CoroutineContext,
    ) {
        // This is a fast path without locking. The flag is checked again under the lock because
        // another caller may have finished initialization while this one waited.
        if (initialized) return
        lock.withLock {
            if (initialized) return@withLock

            // If any step from here on throws, initialized stays false, so the next call repeats
            // the whole build.
            baseUrl = config.customerBaseUrl
            HttpClientProvider.initialize(config, token)

            // The caller's context is used as given; if it has no Job, CoroutineScope adds one, so
            // cancel in shutdown always has something to cancel.
            sdkScope = CoroutineScope(coroutineContext)
            repository = CarRepositoryImpl()
            passengerRepository = PassengerRepositoryImpl()
            homeRepository = HomeRepositoryImpl()
            userRepository = UserRepositoryImpl()
            // Each requireNotNull here reads a value assigned a few lines above in the same locked
            // block, so it cannot fail.
            useCases = CarUseCases.fromRepository(requireNotNull(repository))
            wishlistUseCases = WishlistUseCases.create(requireNotNull(passengerRepository))
            homeUseCases = HomeUseCases.create(requireNotNull(homeRepository), requireNotNull(userRepository))

            _carService = CarService(requireNotNull(useCases))
            _passengerService = PassengerService(requireNotNull(passengerRepository))
            _wishlistService = WishlistService(requireNotNull(wishlistUseCases))
            _homeService = HomeService(requireNotNull(homeUseCases))

            CarRentalSDK.logger.info("SdkContainer 已初始化")
            // The flag is set last so that the unlocked check and the getters see true only after
            // every field is assigned.
            initialized = true
        }
    }

    fun ensureInitialized() {
        check(initialized) { "CarRentalSDK 尚未初始化，請先呼叫 initialize()" }
    }

    /**
     * 取消 [sdkScope] 並重置所有依賴。
     */
    fun shutdown() {
        runBlocking {
            lock.withLock {
                // Calling shutdown before initialization, or twice, does nothing.
                if (!initialized) return@withLock

                sdkScope?.cancel()
                sdkScope = null
                repository = null
                passengerRepository = null
                homeRepository = null
                userRepository = null
                useCases = null
                wishlistUseCases = null
                homeUseCases = null
                _carService = null
                _passengerService = null
                _wishlistService = null
                _homeService = null
                HttpClientProvider.closeAll()
                baseUrl = ""
                CarRentalSDK.logger.info("SdkContainer 已關閉並釋放資源")
                // Once the flag is cleared, a later initializeSuspending builds a fresh set of
                // dependencies.
                initialized = false
            }
        }
    }
}
