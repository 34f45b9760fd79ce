/*
 * Sends the app-link payload held in app.injson to the tracking endpoint on a background thread
 * and gives a success flag to the listener on the main thread. After a 200 reply it may save the
 * returned Id under appLinkTrackId and then clears app.injson, so the same payload is not sent
 * twice.
 */
package com.obtetec.gettaxi.asynctask

import android.content.Context
import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import org.json.JSONObject

class AppLinkTrack(
    private val app: TaxiApp,
    private val listener: OnTaskCompleted<Boolean>
) :
    AsyncTask<Void?, Void?, Boolean>() {
    override fun doInBackground(vararg args: Void?): Boolean {
        val connection = HttpConnection()
        try {
            val obj = JSONObject()
            obj.put("appId", app.getString(R.string.appTypeNew))
            obj.put("uuid", app.uuid)
            // A null or empty phone is sent as an empty string, so the phone key is always
            // present.
            obj.put(
                "phone",
                if (app.phone != null && app.phone!!.length > 0) app.phone else ""
            )
            obj.put("appLinkJson", app.injson)
            connection.setUrl(TaxiApp.URL_APP_LINK_TRACK)
            connection.post(obj.toString(), HttpConnection.MEDIA_TYPE_JSON)
            // The body is parsed before the status is checked, so a body that is not JSON throws
            // and the task returns false even when the status is 200.
            val resp = JSONObject(connection.responseData)
            if (connection.responseCode == 200) {
                // The track id is only kept while no phone number is known yet
                if (resp.has("Id") && (app.phone == null || app.phone != null && app.phone!!.length == 0)) {
                    app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE)
                        .edit().putInt("appLinkTrackId", resp.optInt("Id")).apply()
                }
                app.injson = null
                return true
            }
        } catch (ex: Exception) {
        }
        return false
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        listener?.onTaskCompleted(result)
    }
}
