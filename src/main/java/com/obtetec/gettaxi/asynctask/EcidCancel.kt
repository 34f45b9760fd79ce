/*
 * Posts the pending ECID and dispatch ID from the app's temporary payment bean to the payment
 * server's cancel endpoint, and reports success as a boolean to the listener on the main thread.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import org.json.JSONObject

/**
 * Cancel an ECID session on the payment server.
 */
class EcidCancel(val app: TaxiApp, val listener: OnTaskCompleted<Boolean>) : AsyncTask<Void?, Void?, Boolean>() {
    override fun doInBackground(vararg params: Void?): Boolean {
        val hc = HttpConnection()
        return try {
            val requestObj = JSONObject().apply {
                put("ecid", app.mTmpMpayBean.ecid)
                put("wid", app.mTmpMpayBean.dphwid)
                put("phone", app.phone)
                put("appId", app.getString(com.obtetec.gettaxi.R.string.appTypeNew))
                put("os_type", "android")
            }
            hc.setUrl("https://paycenter.example/payCenter/cgi/get.do/ecidCancel")
            hc.post(requestObj.toString(), HttpConnection.MEDIA_TYPE_JSON)

            // The body is parsed before the status check, so a non-JSON reply throws and yields
            // false just like a network error. True needs both HTTP 200 and status OK.
            val responseObj = JSONObject(hc.responseData)
            hc.responseCode == 200 && responseObj.optString("status") == "OK"
        } catch (e: Exception) {
            false
        }
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        listener.onTaskCompleted(result)
    }
}
