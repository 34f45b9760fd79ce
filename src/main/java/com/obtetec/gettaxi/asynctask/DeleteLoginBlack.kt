/*
 * Posts app.phone to URL_DELETE_LOGIN_BLACK in the background and tells the listener whether the
 * server answered with status 200.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import org.json.JSONObject

class DeleteLoginBlack(
    private val app: TaxiApp,
    private val listener: OnTaskCompleted<Boolean?>
) :
    AsyncTask<Void, Void, Boolean>() {

    override fun doInBackground(vararg params: Void?): Boolean {
        val connection = HttpConnection()
        try {
            val jsonRequest = JSONObject()
            jsonRequest.put("phone", app.phone)
            connection.setUrl(TaxiApp.URL_DELETE_LOGIN_BLACK)
            connection.post(jsonRequest.toString(), HttpConnection.MEDIA_TYPE_JSON)
            // The response body is ignored, so only the status code decides the result. An
            // exception also yields false.
            if (connection.responseCode == 200) {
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
