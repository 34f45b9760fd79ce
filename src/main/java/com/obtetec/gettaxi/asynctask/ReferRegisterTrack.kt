/*
 * Reports a referral URL to a tracking service in the background and returns whether the server
 * answered HTTP 200. On success it clears app.injson. When the response also carries an Id and the
 * app has no phone yet, it stores that Id in private shared preferences. The listener receives the
 * Boolean on the main thread; any exception leaves the result false.
 */
package com.obtetec.gettaxi.asynctask

import android.content.Context
import android.os.AsyncTask

import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection

import java.net.HttpURLConnection

import org.json.JSONObject

class ReferRegisterTrack(private val app: TaxiApp, private val listener: OnTaskCompleted<Boolean>) :
    AsyncTask<ReferRegisterTrack.Request, Void, Boolean>() {

    override fun doInBackground(vararg params: Request): Boolean {
        val conn = HttpConnection()
        // Only the first Request is used.
        val req: Request = params[0]
        var result = false
        try {
            val post = JSONObject()
            post.put("appId", app.getString(R.string.appTypeNew))
            post.put("osType", "android")
            post.put("uuid", app.uuid)
            post.put("url", req.url)
            conn.setUrl("https://up.api.example/api/ReferRegisterTracker")
            conn.post(post.toString(), HttpConnection.MEDIA_TYPE_JSON)
            val json = JSONObject(conn.responseData)
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                if (json.has("Id")) {
                    // The Id is saved only while the phone is null or empty.
                    if (app.phone == null || app.phone != null && app.phone.isEmpty()) {
                        app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit()
                            .putInt("referRegisterTrackId", json.optInt("Id")).apply()
                    }
                }
                // Cleared on every 200 response, whether or not an Id came back.
                app.injson = null
                result = true
            }
        } catch (e: Exception) {
        }
        return result
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        listener?.onTaskCompleted(result)
    }

    /**
     * Declared inner, so creating a Request needs an existing ReferRegisterTrack instance.
     */
    inner class Request(val url: String)
}
