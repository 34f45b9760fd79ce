/*
 * Asks the server whether this phone's user has a recorded terms read time and, if so, marks the
 * terms as agreed in the "PickTeam" preferences. The JSON POST carries the phone, OS and app type
 * and runs without a callback. A non-200 reply, an empty read_time or any exception leaves the
 * preference unchanged, so this task only ever sets it to true.
 */
package com.obtetec.gettaxi.asynctask

import android.content.Context
import android.os.AsyncTask
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import org.json.JSONObject
import java.net.HttpURLConnection

class GetTermReadTime(private val app: TaxiApp) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg request: Void): Void? {
        val http = HttpConnection()
        try {
            val jsonBody = JSONObject()
            jsonBody.put("phone", app.phone)
            jsonBody.put("os_type", "android")
            jsonBody.put("app_type", app.getString(R.string.appTypeNew))

            http.setUrl("https://feservice.example/api/passgener/v1/GetTermReadTime");
            http.post(jsonBody.toString(), HttpConnection.MEDIA_TYPE_JSON);
            val jsonRoot = JSONObject(http.responseData)
            if (http.responseCode == HttpURLConnection.HTTP_OK) {
                val readTime = jsonRoot.optString("read_time")
                // optString yields an empty string when read_time is absent, which counts as not
                // read.
                if (readTime.isNotEmpty()) {
                    app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("isTermAgree", true)
                        .apply()
                }
            }
        } catch (ignore: Exception) { }
        return null
    }
}
