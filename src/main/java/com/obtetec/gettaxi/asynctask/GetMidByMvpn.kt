/*
 * Looks up a Mid for an mvpn through the driver information service and passes it, or null, to the
 * listener.
 */
package com.obtetec.gettaxi.asynctask

import android.net.Uri
import android.os.AsyncTask

import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.net.HttpConnection

import org.json.JSONObject

class GetMidByMvpn(private val listener: OnTaskCompleted<String?>) :
    AsyncTask<GetMidByMvpn.Request, Void, String?>() {
    inner class Request(val mvpn: String)
    @Deprecated("Deprecated in Java")
    override fun doInBackground(vararg params: Request): String? {
        val connection = HttpConnection()
        /**
         * Only the first Request is used, so execute needs at least one.
         */
        val request = params[0]
        try {
            val builder = Uri.parse("https://driverapi.taxi-service.example/api/v1/driverinformation").buildUpon()
            // appendQueryParameter encodes the mvpn, so values with spaces or symbols are sent
            // intact.
            builder.appendQueryParameter("mvpn", request.mvpn)
            connection.setUrl(builder.toString())
            connection.send()
            if (connection.responseCode == 200) {
                val jsonResult = JSONObject(connection.responseData)
                // An absent or empty Mid is treated the same as a failed request, and the listener
                // receives null.
                if (jsonResult.has("Mid") && jsonResult.optString("Mid").length > 0) {
                    return jsonResult.optString("Mid")
                }
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    @Deprecated("Deprecated in Java")
    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if (listener != null) {
            listener.onTaskCompleted(result)
        }
    }
}
