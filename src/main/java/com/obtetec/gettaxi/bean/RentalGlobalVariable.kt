/*
 * Holds app-wide rental session state: tokens, user and customer info, the selected shop and the
 * bridge response, along with two helpers. accessToken is persisted through the Preference
 * delegate; every other field lives only in memory. The helpers are a click-debounce extension and
 * a parser for two date-time layouts.
 */
package com.obtetec.gettaxi.bean

import android.view.View
import com.example.myapplication.models.user.CustomerInfo
import com.obtetec.gettaxi.data.RentalBridgeResponse
import com.obtetec.gettaxi.data.RentalUserInfo
import com.obtetec.util.Preference
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object RentalGlobalVariable {


    var accessToken: String by Preference("access_token", "")
    var rentToken: String= ""
    var rentalUserInfo: RentalUserInfo? = null
    var shopId: Int = 0
        set(value) { field = value; _shopIdFlow.value = value }
    var shopName: String = "\u7121"
    var customerInfo: CustomerInfo? = null
    var rentAccessToken: String = ""
    var rentRefreshToken: String = ""
    var rentalBridge: RentalBridgeResponse? = null

    /**
     * Starts with shopId's value and takes each new one shopId is given; it is exposed read-only
     * as shopIdFlow.
     */
    private val _shopIdFlow = MutableStateFlow(shopId)
    val shopIdFlow: StateFlow<Int> = _shopIdFlow.asStateFlow()

    //連點保護器
    fun View.setOnSingleClickListener(listener: View.OnClickListener) {
        // The first tap turns clickability off, runs the listener, and turns it back on after 5000
        // ms; taps in between are ignored. Because this is a member extension, callers need the
        // object in scope, for example with(RentalGlobalVariable).
        this.setOnClickListener {
            if (!this.isClickable) {
                return@setOnClickListener
            }
            this.isClickable = false
            listener.onClick(this)
            this.postDelayed({ this.isClickable = true }, 5000L)
        }
    }

    @JvmName("setOnSingleClickListenerOf")
    fun setOnSingleClickListener(view: View, listener: View.OnClickListener) = view.setOnSingleClickListener(listener)


    /**
     * Tries the 'T' separator first and falls back to a space. If the second parse also fails, its
     * exception propagates to the caller. Both patterns need seconds and accept no fraction or
     * zone.
     */
    fun dateTimeConversion(date: String): LocalDateTime {
        var dateTime: LocalDateTime
        try {
            dateTime = LocalDateTime.parse(date, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))

        } catch (_: Exception) {
            dateTime = LocalDateTime.parse(date, DateTimeFormatter.ofPattern("yyyy-MM-dd' 'HH:mm:ss"))
        }
        return dateTime
    }


}
