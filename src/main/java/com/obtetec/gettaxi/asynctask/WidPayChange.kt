/*
 * Sends a background request to switch the payment mode for the wid in a Request, then hands the
 * outcome to the listener on the main thread. doInBackground builds a JSON body from the app's
 * phone, tokens and last known location, and posts it. It returns true only when the response
 * parses as JSON and the status is 200. Every other outcome becomes null, and onPostExecute passes
 * that value on unchanged.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.UiHelper
import com.obtetec.gettaxi.bean.TmpMpayBean
import com.obtetec.gettaxi.net.HttpConnection
import org.json.JSONObject
import java.util.Locale

class WidPayChange(val app: TaxiApp, val listener: OnTaskCompleted<Boolean?>) : AsyncTask<WidPayChange.Request?, Void?, Boolean?>() {
    override fun doInBackground(vararg request: Request?): Boolean? {
        val connection = HttpConnection()
        // Only the first request is read; if it is null, req!! throws and the catch turns that
        // into a null result.
        val req = request[0]
        try {
            val jobj = JSONObject()
            jobj.put("phone", app.phone)
            jobj.put("pay_mode", req!!.pay)
            jobj.put("pay_cmd", TmpMpayBean.PAY_CMD_DEDUCT)
            jobj.put("subject", TmpMpayBean.WID_DEDUCT_SUBJECT_FARE)
            jobj.put("appId", app.getString(R.string.appTypeNew))
            jobj.put("os_type", "android")
            jobj.put("tokenFcm", app.fcmToken)
            jobj.put("wid", req.wid)
            val location = UiHelper.getLocation(app)
            // Coordinates are sent as text with six decimals, so 121.5 becomes "121.500000"; with
            // no known location both fields are empty strings.
            jobj.put("user_x", if (location != null) String.format(Locale.TAIWAN, "%.6f", location.longitude) else "")
            jobj.put("user_y", if (location != null) String.format(Locale.TAIWAN, "%.6f", location.latitude) else "")
            connection.setUrl("https://paycenter.example/payCenter/cgi/get.do/widPayChange")
            connection.post(jobj.toString(), HttpConnection.MEDIA_TYPE_JSON)
            // Parsed only so that a malformed response is treated as a failure
            JSONObject(connection.responseData)
            // A non-200 status falls through to the final return, so this task never returns false
            // and callers get null for every failure.
            if (connection.responseCode == 200) return true
        } catch (ex: Exception) {
            return null
        }
        return null
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        listener?.onTaskCompleted(result)
    }

    /**
     * Carries the wid whose payment is changed and the pay_mode value to send.
     */
    inner class Request(val wid: String, var pay: String)
}
