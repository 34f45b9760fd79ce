/*
 * Fetches, through a gateway call, the phone number and message text the app uses for SMS
 * verification. The request is built from TaxiApp's identity and version fields, with several keys
 * sent as empty strings. The reply is parsed into Response, and the listener receives it on the
 * main thread, or null when anything fails.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import com.obtetec.util.CrashUtil
import java.net.HttpURLConnection
import org.json.JSONObject

class SmsOpenRandomSeqNoGet(private val app: TaxiApp?, private val listener: OnTaskCompleted<SmsOpenRandomSeqNoGet.Response?>?) :
    AsyncTask<Void?, Void?, SmsOpenRandomSeqNoGet.Response?>() {

    @Suppress("PropertyName")
    class Response(jsonObject: JSONObject) {
        val phone = jsonObject.optString("phone")
        val smsMsg = jsonObject.optString("msg")
    }

    override fun doInBackground(vararg params: Void?): Response? {
        val conn = HttpConnection()

        try {
            val json = JSONObject().apply {
                // app is nullable, so a null app throws here; the task then logs the exception and
                // ends with null.
                put("uuid", app!!.uuid)

                put("open_version", app.versionName)
                put("version", app.versionName)

                put("enforce_open", "")
                put("pushid", app.fcmToken)
                put("appId", app.getString(R.string.appTypeNew))
                put("os_type", "android")
                put("open_target", "")
                put("install_source", "store")
                put("pkey_file_name", "")
                put("lang", "")
            }

            conn.url = "https://gateway.example/openApi/cgi/get.do/smsOpenRandomSeqNoGet"
            conn.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON)

            // The body is parsed before the status is checked, so a non-JSON error body throws and
            // is logged instead of returning null quietly.
            val jsonObject = JSONObject(conn.responseData)

            let {
                val code = conn.responseCode
                if (code == HttpURLConnection.HTTP_OK) {
                    return Response(jsonObject)
                }
            }
        } catch (e: Exception) {
            // Logs the request URL and the raw response alongside the exception to show what the
            // server sent.
            CrashUtil.logException(e, "url", conn.url, "response", conn.responseData)
        }

        return null
    }

    override fun onPostExecute(result: Response?) {
        super.onPostExecute(result)
        listener?.onTaskCompleted(result)
    }
}
