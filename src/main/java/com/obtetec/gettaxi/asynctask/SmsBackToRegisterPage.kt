/*
 * Tells the SMS service that the user went back to the auth page, posting uuid, OS and app type in
 * the background. The result is true on status 200 and null otherwise, including on any exception.
 * If there is no listener, the result is dropped.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import org.json.JSONObject

class SmsBackToRegisterPage(
    private val app: TaxiApp,
    private val listener: OnTaskCompleted<Boolean>?
) : AsyncTask<Void, Void, Boolean>() {

    override fun doInBackground(vararg params: Void): Boolean? {
        val connection = HttpConnection()
        try {
            val input = JSONObject().apply {
                put("uuid", app.uuid)
                put("osType", "android")
                put("appId", app.getString(R.string.appTypeNew))
            }
            connection.url = "https://sms-service.example/api/sms/v1/SmsLog/BackToAuthPage"
            connection.post(input.toString(), HttpConnection.MEDIA_TYPE_JSON)
            if (connection.responseCode == 200) return true
        } catch (e: Exception) {}
        // Failure is null, not false, so the listener must accept null.
        return null
    }

    override fun onPostExecute(isSuccess: Boolean?) {
        super.onPostExecute(isSuccess)
        listener?.onTaskCompleted(isSuccess)
    }
}
