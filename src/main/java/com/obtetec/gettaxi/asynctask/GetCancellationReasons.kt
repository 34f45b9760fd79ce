/*
 * Fetches the cancellation reasons as a JSON array and wraps each object entry in a Reason for the
 * listener. The listener gets null when the reply isn't 200 or anything throws.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import org.json.JSONArray
import org.json.JSONObject

class GetCancellationReasons(val listener: OnTaskCompleted<ArrayList<GetCancellationReasons.Reason>>) :
    AsyncTask<Void?, Void?, ArrayList<GetCancellationReasons.Reason>?>() {

    override fun doInBackground(vararg voids: Void?): ArrayList<Reason>? {
        val hc = HttpConnection()
        try {
            hc.setUrl(TaxiApp.URL_GET_CANCELLATION_REASON)
            hc.send()
            if (hc.responseCode == 200) {
                val responseArray = JSONArray(hc.responseData)
                val reasons = ArrayList<Reason>()
                for (i in 0 until responseArray.length()) {
                    // Entries that aren't JSON objects are skipped rather than failing the whole
                    // list.
                    responseArray.optJSONObject(i)?.let {
                        reasons.add(Reason(it))
                    }
                }
                return reasons
            }
        } catch (ignore: Exception) {
            // silently ignored
        }
        return null
    }

    /**
     * Runs on the main thread, so the listener receives the list, or null, there.
     */
    override fun onPostExecute(result: ArrayList<Reason>?) {
        super.onPostExecute(result)
        listener.onTaskCompleted(result)
    }

    /**
     * A missing label becomes an empty string and a missing isOther becomes false.
     */
    class Reason(jsonObj: JSONObject) {
        val label: String = jsonObj.optString("label")
        val isOther: Boolean = jsonObj.optBoolean("isOther", false)
    }
}
