/*
 * Reads a rent auth token from the launching intent, signs in with it on a single-thread executor,
 * and on success sets up the car rental SDK before opening RentMainActivity. A blank token or a
 * failed sign-in closes the screen without opening anything else. Every path through onCreate ends
 * in finish(), so this activity never stays on the back stack.
 */
package com.obtetec.gettaxi.rent

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.example.myapplication.CarRentalSDK
import com.example.myapplication.network.SdkConfig
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.asynctask.RentSignIn
import com.obtetec.gettaxi.databinding.ActivityRentLaunchBinding
import java.util.concurrent.Executors

class RentLaunchActivity : AppCompatActivity() {
    lateinit var binding: ActivityRentLaunchBinding
    /**
     * Read lazily, so the intent is only queried when onCreate first uses the value. A missing
     * extra yields null.
     */
    val rentAuthToken: String? by lazy { intent.getStringExtra("extra_rent_auth_token") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRentLaunchBinding.inflate(layoutInflater)
        setupWindow()
        setContentView(binding.root)

        // A null extra becomes empty, so the blank check covers both a missing token and a
        // whitespace-only one.
        val rentAuthToken = rentAuthToken ?: ""
        if (rentAuthToken.isBlank()) {
            finish()
            return
        }
        val app = applicationContext as TaxiApp
        val executor = Executors.newSingleThreadExecutor()
        // RentSignIn gets the token and the app and reports a Boolean through the callback. Only
        // true moves on to SDK setup.
        RentSignIn(
            rentAuthToken,
            app,
            OnTaskCompleted<Boolean> { success ->
            if (!success) {
                finish()
                return@OnTaskCompleted
            }

            app.rentToken
            // SDK initialization runs before the next screen is started.
            initializeCarRentalSDK()

            startActivity(Intent(this@RentLaunchActivity, RentMainActivity::class.java))
            finish()
        }).executeOnExecutor(executor)
        executor.shutdown()
    }

    /**
     * Passes five endpoint strings to SdkConfig in its parameter order. Any exception is caught
     * here, so a failed setup does not stop the launch of RentMainActivity.
     */
    fun initializeCarRentalSDK() {
        try {
            CarRentalSDK.initialize(SdkConfig(
                "https://customer.rental.example/api",
                "https://maps.rental.example/api",
                "https://pay.rental.example/DirectPayRent",
                "https://promo.rental.example/promocode",
                "https://pay.rental.example/coupapi"
            ))
            Log.i("GetMeApplication", "CarRentalSDK 初始化成功")
        } catch (e: Exception) {
        }
    }

    @Suppress("DEPRECATION")
    fun setupWindow() {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        @Suppress("DEPRECATION")
        window.statusBarColor = Color.WHITE
    }

    companion object
}
