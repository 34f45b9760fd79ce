/*
 * Fires a one-way request announcing an ECID payment start, with no listener and no result: any
 * failure is swallowed and doInBackground always returns null.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.UiHelper
import com.obtetec.gettaxi.net.HttpConnection
import org.json.JSONObject

/**
 * Start an ECID payment session — sends user location to the payment server.
 */
class EcidPayStart(val app: TaxiApp) : AsyncTask<Void?, Void?, Void?>() {
    override fun doInBackground(vararg params: Void?): Void? {
        val hc = HttpConnection()
        try {
            val requestObj = JSONObject().apply {
                // Reads ecid and dphwid from the app's temporary payment bean, so that bean must
                // be filled before the task runs.
                put("ecid", app.mTmpMpayBean.ecid)
                put("phone", app.phone)
                put("appId", app.getString(com.obtetec.gettaxi.R.string.appTypeNew))
                put("os_type", "android")
                put("wid", app.mTmpMpayBean.dphwid)
                val location = UiHelper.getLocation(app)
                // Coordinates are sent as six-decimal strings, so a longitude of 121.5654321
                // becomes 121.565432. With no known location, both fields are empty strings.
                put("user_x", location?.let { String.format(java.util.Locale.TAIWAN, "%.6f", it.longitude) } ?: "")
                put("user_y", location?.let { String.format(java.util.Locale.TAIWAN, "%.6f", it.latitude) } ?: "")
            }
            hc.setUrl("https://paycenter.example/payCenter/cgi/get.do/ecidPayStart")
            hc.post(requestObj.toString(), HttpConnection.MEDIA_TYPE_JSON)
            JSONObject(hc.responseData)
            hc.responseCode
        } catch (ignore: Exception) {
            // silently ignored
        }
        return null
    }
}
