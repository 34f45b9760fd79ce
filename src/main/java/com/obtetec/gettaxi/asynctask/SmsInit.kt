/*
 * Builds a JSON request describing an SMS verification attempt and posts it on a background
 * thread. The request combines app-wide state with one caller-supplied target phone, and the
 * listener learns whether the server answered HTTP 200. Request is an inner class, so it must be
 * created through an SmsInit instance and passed as the first execute argument; any further
 * arguments are ignored.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import java.net.HttpURLConnection
import org.json.JSONArray
import org.json.JSONObject

class SmsInit(private val app: TaxiApp, private val listener: OnTaskCompleted<Boolean?>?) : AsyncTask<SmsInit.Request, Void?, Boolean?>() {

    inner class Request(val targetPhone: String)

    /**
     * Returns only true or false. True comes from an HTTP 200, and every other status or any
     * exception ends in false, so the listener never sees null from this task.
     */
    override fun doInBackground(vararg params: Request): Boolean? {
        val conn = HttpConnection()

        try {
            val reqObj = params[0]

            val json = JSONObject().apply {
                put("uuid", app.uuid)
                put("osType", "android")
                put("appId", app.getString(R.string.appTypeNew))

                // The array carries every number in app.smsPhoneList in list order; an empty list
                // sends an empty array.
                val initPhoneArray = JSONArray().apply {
                    for (phone in app.smsPhoneList)
                        put(phone)
                }
                put("initPhone", initPhoneArray)

                put("targetPhone", reqObj.targetPhone)
                put("smsMsg", app.smsMsg)
                put("initPhone", initPhoneArray)
                put("pushid", app.fcmToken)
            }

            conn.url = "https://api.example/api/sms/v1/SmsLog/Init"
            conn.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON)

            let {
                val code = conn.responseCode
                if (code == HttpURLConnection.HTTP_OK)
                    return true
            }
        } catch (e: Exception) {
        }

        return false
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        listener?.onTaskCompleted(result)
    }
}
