/*
 * At startup, stores the Application in a static context, creates a MapApiSetting and initializes
 * the rental SDK with fixed endpoint configuration. It also implements activity lifecycle
 * callbacks. These record the last resumed or paused activity and a background flag.
 */
package com.obtetec.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.example.myapplication.CarRentalSDK
import com.example.myapplication.network.SdkConfig
import com.obtetec.gettaxi.data.MapApiSetting

open class GetMeApplication : Application(), Application.ActivityLifecycleCallbacks {
    companion object {
        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var context: Context
    }

    /**
     * Set to false in onActivityResumed and true in onActivityPaused.
     */
    var isBackground = true
    var currentActivity: Activity? = null

    // 添加 MapApiSetting 成員變數
    lateinit var mapApiSetting: MapApiSetting

    override fun onActivityResumed(activity: Activity) {
        isBackground = false
        currentActivity =activity
    }

    override fun onActivityPaused(activity: Activity) {
        isBackground = true
        currentActivity =activity
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    override fun onCreate() {
        super.onCreate()
        context = this
        
        // 初始化 MapApiSetting
        mapApiSetting = MapApiSetting()
        
        // 初始化 CarRental SDK
        initializeCarRentalSDK()
    }

    /**
     * 初始化 CarRental SDK
     */
    fun initializeCarRentalSDK() {
        // Any exception from the SDK setup is swallowed, so startup continues. The success log is
        // written only when initialize returns normally.
        try {
            // 初始化 SDK - 使用自定義配置
            CarRentalSDK.initialize(
                config = SdkConfig(
                    customerBaseUrl = "https://rental-backend.example/api",
                    mapBaseUrl = "https://geo-service.example/api",
                    paymentBaseUrl = "https://checkout.example/DirectPayRent",
                    couponOpenBaseUrl = "https://offers.example/promocode",
                    couponQueryBaseUrl = "https://checkout.example/coupapi"
                )
            )
            
            Log.i("GetMeApplication", "CarRentalSDK 初始化成功")
        } catch (e: Exception) {
            // Initialization failures are ignored
        }
    }
}
