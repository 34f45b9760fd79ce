/*
 * Fetches a rent auth token in the background. doInBackground posts the device uuid, phone, app
 * type and OS as JSON. If a non-empty AuthToken comes back, it is stored on the shared TaxiApp,
 * and onPostExecute then gives the listener true on the main thread.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import org.json.JSONObject

class RentVerify(private val app: TaxiApp, private val listener: OnTaskCompleted<Boolean>) : AsyncTask<Void, Void, Boolean>() {

    override fun doInBackground(vararg params: Void): Boolean {
        val connection = HttpConnection()
        try {
            val input = JSONObject().apply {
                put("PhoneUuid", app.uuid)
                // A null or empty phone is sent as an empty string, so the Phone key is always in
                // the body.
                put("Phone", if (app.phone == null || app.phone.isEmpty()) "" else app.phone)
                put("AppId", app.getString(R.string.appTypeNew))
                put("PushToken", "string")
                put("OsType", "android")
                put("PushApi", "string")
            }
            connection.url = TaxiApp.URL_168_RENT
            connection.post(input.toString(), HttpConnection.MEDIA_TYPE_JSON)
            // The body is parsed before the status is checked, so a non-JSON reply throws and ends
            // as false.
            val responseData = JSONObject(connection.responseData)
            if (connection.responseCode == 200 && responseData.has("AuthToken") && responseData.optString("AuthToken") != null && responseData.optString("AuthToken").isNotEmpty()) {
                //設定後台AuthToken
                app.setRentToken(responseData.optString("AuthToken"))
                return true
            }
        } catch (e: Exception) {}
        // Network errors, bad replies and a missing token all end here as false.
        return false
    }
    override fun onPostExecute(isSuccess: Boolean) {
        super.onPostExecute(isSuccess)
        listener?.onTaskCompleted(isSuccess)
    }

}
