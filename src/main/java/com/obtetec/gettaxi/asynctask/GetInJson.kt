/*
 * Sends a link to a URL-parsing service and hands the listener the Injson object from the reply.
 * The listener gets null when the request fails or the reply does not qualify.
 */
package com.obtetec.gettaxi.asynctask

import android.net.Uri
import android.os.AsyncTask

import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.net.HttpConnection

import org.json.JSONObject

class GetInJson(private val listener: OnTaskCompleted<JSONObject?>) :
    AsyncTask<GetInJson.Request, Void, JSONObject?>() {
    inner class Request(val link: String)

    @Deprecated("Deprecated in Java")
    override fun doInBackground(vararg params: Request): JSONObject? {
        val connection = HttpConnection()
        /**
         * Only the first Request is used. execute must be called with at least one, since this
         * index sits outside the try.
         */
        val request = params[0]
        try {
            val builder = Uri.parse("https://up.taxi-service.example/api/urlparser").buildUpon()
            builder.appendQueryParameter("link", request.link)
            connection.setUrl(builder.toString())
            connection.send()
            if (connection.responseCode == 200) {
                val jsonResult = JSONObject(connection.responseData)
                // The reply counts only when Status is true and Injson is a JSON object; a reply
                // with Status false yields null, just like a network error.
                if (jsonResult.has("Status") && jsonResult.optBoolean("Status") && jsonResult.has("Injson") && jsonResult.optJSONObject(
                        "Injson"
                    ) != null
                ) {
                    return jsonResult.optJSONObject("Injson")
                }
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    @Deprecated("Deprecated in Java")
    override fun onPostExecute(result: JSONObject?) {
        super.onPostExecute(result)
        if (listener != null) {
            listener.onTaskCompleted(result)
        }
    }
}
