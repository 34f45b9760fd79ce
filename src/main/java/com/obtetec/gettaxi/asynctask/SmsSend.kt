/*
 * Tells the server that the verification SMS was sent, posting a fixed send=true flag together
 * with the device's identity. Unlike the other SMS tasks, app and listener are assigned as
 * properties after construction. app must be set before execute, otherwise reading it throws
 * inside the try and the task yields null.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import java.net.HttpURLConnection
import org.json.JSONObject

class SmsSend : AsyncTask<Void, Void?, Boolean?>() {

    var listener: OnTaskCompleted<Boolean>? = null
    lateinit var app : TaxiApp
    /**
     * Returns true on HTTP 200 and null on any other status or exception; it never produces false.
     */
    override fun doInBackground(vararg params: Void): Boolean? {
        val conn = HttpConnection()

        try {
            val json = JSONObject().apply {
                put("uuid", app.uuid)
                put("osType", "android")
                put("appId", app.getString(R.string.appTypeNew))
                put("send", true)
            }

            conn.url = "https://api.example/api/sms/v1/SmsLog/SmsSend"
            conn.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON)

            let {
                val code = conn.responseCode
                if (code == HttpURLConnection.HTTP_OK)
                    return true
            }
        } catch (e: Exception) {
        }

        return null
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        listener?.onTaskCompleted(result)
    }
}
