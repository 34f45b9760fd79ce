/*
 * Posts a wid to the pay center and wraps the whole JSON reply in a WidEcid, delivered to the
 * listener on the main thread. Only the HTTP code decides success: any 200 reply that parses as
 * JSON becomes a WidEcid whatever it holds. Other codes, unparsable bodies and exceptions give
 * null.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.bean.WidEcid
import com.obtetec.gettaxi.net.HttpConnection
import org.json.JSONObject
import java.net.HttpURLConnection

class GetWidEcidList(private val listener: OnTaskCompleted<WidEcid>) :
    AsyncTask<GetWidEcidList.Request, Void, WidEcid?>() {

    override fun doInBackground(vararg request: Request): WidEcid? {
        val http = HttpConnection()
        try {
            // Shadows the vararg parameter; only its first element is used.
            val request = request[0]

            val jsonBody = JSONObject().also {
                it.put("wid", request.wid)
            }
            http.setUrl("https://paycenter.example/payCenter/cgi/get.do/widEcidListGet");
            http.post(jsonBody.toString(), HttpConnection.MEDIA_TYPE_JSON)
            val jsonRoot = JSONObject(http.responseData)
            if (http.responseCode == HttpURLConnection.HTTP_OK) {
                return WidEcid(jsonRoot)
            }
        } catch (ignore: Exception) { }
        return null
    }

    override fun onPostExecute(result: WidEcid?) {
        super.onPostExecute(result)
        // The listener's declared type is non-null, so this call always reaches it.
        listener?.onTaskCompleted(result)
    }

    inner class Request(val wid: String)
    inner class Result
}
