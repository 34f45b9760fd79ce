/*
 * Logs with the SMS service that the register page was entered, posting uuid, push token, OS and
 * app type. Status 200 gives true, and any other status or exception gives null. The result goes
 * to the optional listener on the main thread.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import org.json.JSONObject

class SmsEnterRegisterPage(
    private val app: TaxiApp,
    private val listener: OnTaskCompleted<Boolean>?
) : AsyncTask<Void, Void, Boolean>() {

    override fun doInBackground(vararg params: Void): Boolean? {
        val connection = HttpConnection()
        try {
            val input = JSONObject().apply {
                put("uuid", app.uuid)
                // If fcmToken is null, JSONObject.put drops the pushid key rather than sending a
                // null value.
                put("pushid", app.fcmToken)
                put("osType", "android")
                put("appId", app.getString(R.string.appTypeNew))
            }
            connection.url = "https://sms-service.example/api/sms/v1/SmsLog/EnterRegisterPage"
            connection.post(input.toString(), HttpConnection.MEDIA_TYPE_JSON)
            if (connection.responseCode == 200) return true
        } catch (e: Exception) {}
        // Failure is reported as null, not false.
        return null
    }

    override fun onPostExecute(isSuccess: Boolean?) {
        super.onPostExecute(isSuccess)
        listener?.onTaskCompleted(isSuccess)
    }
}
