/*
 * Obtains a token for the support service by posting the customer id stored in the PickTeam
 * preferences, along with app and version details. The token is returned only when the status is
 * 200 and the response's Status is "0". Every other outcome, including an exception, gives an
 * empty string, so this task never passes null to the listener.
 */
package com.obtetec.gettaxi.asynctask

import android.content.Context
import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import org.json.JSONObject

class ZendeskLogin(val app: TaxiApp, val listener: OnTaskCompleted<String?>) : AsyncTask<Void?, Void?, String?>() {
    override fun doInBackground(vararg params: Void?): String {
        val connection = HttpConnection()
        try {
            val jobj = JSONObject()
            val uinfoPrefs = app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE)
            jobj.put("Type", "cust")
            // A missing cust_id is sent as an empty string rather than left out.
            jobj.put("CustId", uinfoPrefs.getString("cust_id", ""))
            jobj.put("AppId", app.getString(R.string.appTypeNew))
            jobj.put("OsType", "android")
            jobj.put("AppVer", app.versionName)
            connection.setUrl(TaxiApp.URL_ZENDESK_LOGIN)
            connection.post(jobj.toString(), HttpConnection.MEDIA_TYPE_JSON, true)
            if (connection.responseCode == 200) {
                val jres = JSONObject(connection.responseData)
                // optString gives an empty string when Token is absent, which matches the failure
                // value.
                if (jres.optString("Status") == "0") return jres.optString("Token")
            }
        } catch (ex: Exception) {
            return ""
        }
        return ""
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        listener?.onTaskCompleted(result)
    }
}
