/*
 * Searches the support tickets tied to the user's phone and reports the highest ticket id found.
 * It reports null when there is none or the call fails. The query is a field:value pair added with
 * appendQueryParameter, which encodes the colon and the phone. The JSON results are scanned after
 * the GET, and onPostExecute passes the value to the listener.
 */
package com.obtetec.gettaxi.asynctask

import android.net.Uri
import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import org.json.JSONObject

class ZendeskGetTicketIdByQuery(val app: TaxiApp, val listener: OnTaskCompleted<Int?>) : AsyncTask<Void?, Void?, Int?>() {
    override fun doInBackground(vararg params: Void?): Int? {
        val connection = HttpConnection()
        try {
            val parsedUrl = Uri.parse("https://helpdesk.example/api/v2/search.json")
            val builder = parsedUrl.buildUpon()
            val sbf = StringBuilder()
            sbf.append("custom_field_10339888711439")
            sbf.append(":")
            sbf.append(app.phone)
            builder.appendQueryParameter("query", sbf.toString())
            connection.get(builder.toString(), true)
            // The body is parsed before the status is checked, so an unparseable body throws and
            // yields null even on a 200.
            val jobj = JSONObject(connection.responseData)
            if (connection.responseCode == 200 && jobj.has("results")) {
                val jarr = jobj.optJSONArray("results")
                if (jarr != null && jarr.length() > 0) {
                    // Starting at 0 means only positive ids count: ids 12, 40 and 7 yield 40,
                    // while a list with no id above zero falls through to null.
                    var maxTicketId = 0
                    for (i in 0 until jarr.length()) {
                        val tickObj = jarr.optJSONObject(i)
                        if (tickObj != null && tickObj.has("id") && tickObj.optInt("id") > maxTicketId) {
                            maxTicketId = tickObj.optInt("id")
                        }
                    }
                    if (maxTicketId > 0) return maxTicketId
                }
            }
        } catch (ex: Exception) {
            return null
        }
        return null
    }

    override fun onPostExecute(result: Int?) {
        super.onPostExecute(result)
        listener?.onTaskCompleted(result)
    }
}
