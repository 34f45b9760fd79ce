/*
 * Reports the outcome of an SMS login to the server and hands the server's alertMsg text to the
 * listener. The caller builds a Request with the success flag and a failure reason, runs the task,
 * and receives a string in onPostExecute on HTTP 200, or null on any other status or exception.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import java.net.HttpURLConnection
import org.json.JSONObject

class SmsLoginState(private val app: TaxiApp, private val listener: OnTaskCompleted<String?>?) :
    AsyncTask<SmsLoginState.Request, Void?, String?>() {

    inner class Request(
        val state: Boolean,
        val failReason: String
    )

    override fun doInBackground(vararg params: Request): String? {
        val conn = HttpConnection()

        try {
            val reqObj = params[0]

            val json = JSONObject().apply {
                put("uuid", app.uuid)
                put("osType", "android")
                put("appId", app.getString(R.string.appTypeNew))
                put("state", reqObj.state)
                // An empty reason leaves the failReason key out entirely rather than sending an
                // empty string.
                if (reqObj.failReason.isNotEmpty())
                    put("failReason", reqObj.failReason)
            }

            conn.url = "https://api.example/api/sms/v1/SmsLog/LoginState"
            conn.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON)

            let {
                val code = conn.responseCode
                if (code == HttpURLConnection.HTTP_OK) {
                    // A 200 body without alertMsg yields "", which lets callers tell success with
                    // nothing to show apart from a null failure. A body that is not JSON throws
                    // here and ends as null.
                    return JSONObject(conn.responseData).optString("alertMsg", "")
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        listener?.onTaskCompleted(result)
    }
}
