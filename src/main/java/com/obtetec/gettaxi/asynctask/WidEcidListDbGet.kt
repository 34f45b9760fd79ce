/*
 * Asks the pay center for the ecid list of one wid and passes the last entry of msg_list to the
 * listener. It returns null when the reply lacks status "OK", when the list is empty or missing,
 * or when anything throws.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask

import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection

import org.json.JSONObject

class WidEcidListDbGet(val app: TaxiApp, val listener: OnTaskCompleted<String>)
    : AsyncTask<WidEcidListDbGet.Request, Void, String>() {

    inner class Request(val wid: String)

    /**
     * Only requests[0] is read. An empty vararg, a network failure or a body that is not JSON is
     * caught and returns null.
     */
    override fun doInBackground(vararg requests: Request): String? {
        val connection = HttpConnection()
        try {
            val request = requests[0]
            val jsonRequest = JSONObject()
            jsonRequest.put("wid", request.wid)
            jsonRequest.put("phone", app.phone)
            jsonRequest.put("appId", app.getString(R.string.appTypeNew))
            jsonRequest.put("os_type", "android")
            connection.setUrl("https://pay.example/payCenter/cgi/get.do/widEcidListDbGet")
            connection.post(jsonRequest.toString(), HttpConnection.MEDIA_TYPE_JSON)
            val jsonObject = JSONObject(connection.responseData)

            if (connection.responseCode == 200) {
                if (jsonObject.optString("status") == "OK") {
                    val msgList = jsonObject.optJSONArray("msg_list")
                    if (msgList != null && msgList.length() > 0) {
                        // The last element is taken; for example, a list of three entries returns
                        // index 2.
                        return msgList.optString(msgList.length() - 1)
                    }

                }
            }
        } catch (e: Exception) {
        }

        return null
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if (listener != null) {
            listener.onTaskCompleted(result)
        }
    }
}
