/*
 * Fetches this app's SMS setting with a GET carrying appId and stores any returned phone numbers
 * in app.smsPhoneList. It then passes the response's newSmsMsg flag to the listener on the main
 * thread. A non-200 answer or any exception yields false.
 */
package com.obtetec.gettaxi.asynctask

import android.net.Uri
import android.os.AsyncTask

import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection

import java.net.HttpURLConnection
import java.util.ArrayList

import org.json.JSONObject

class RegisterSmsSetting(private val app: TaxiApp, private val listener: OnTaskCompleted<Boolean>) :
    AsyncTask<Void, Void, Boolean>() {

    override fun doInBackground(vararg void: Void?): Boolean? {
        val conn = HttpConnection()
        var result = false
        try {
            var builder = Uri.parse("https://feservice.sms-api.example/api/sms/v1/RegisterSmsSetting").buildUpon()
            builder.appendQueryParameter("appId", app.getString(R.string.appTypeNew))
            conn.setUrl(builder.toString())
            conn.send()
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                val json = JSONObject(conn.responseData)
                val phoneArray = json.optJSONArray("phone")
                // The list is replaced only when the response has a non-empty phone array;
                // otherwise the previous app.smsPhoneList is kept.
                if (phoneArray != null && phoneArray.length() > 0) {
                    val phoneList = ArrayList<String>()
                    val cnt = phoneArray.length()
                    for (i in 0 until cnt) {
                        // optString turns each element into a string, so non-string entries are
                        // kept in text form.
                        phoneList.add(phoneArray.optString(i))
                    }
                    app.smsPhoneList = phoneList
                }
                // optBoolean gives false when the key is missing, so a 200 response without it
                // still reports false.
                result = json.optBoolean("newSmsMsg")
            }
        } catch (e: Exception) {
        }
        return result
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        listener?.onTaskCompleted(result)
    }
}
