/*
 * Fetches the list of referred registrations for the app's phone number on a background thread and
 * hands it to the listener on the main thread. doInBackground sends a GET with the phone and
 * parses the JSON reply into ReferRegister items. It wraps them with the "rules" text in a Result.
 * A non-200 reply, a status other than "Ok", a missing array or any exception leaves the result
 * null, and onPostExecute passes that Result or null on.
 */
package com.obtetec.gettaxi.asynctask

import android.net.Uri
import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.util.Collections

class GetRecomUnregisterList(private val app: TaxiApp, onTaskCompleted: OnTaskCompleted<GetRecomUnregisterList.Result>)
    : AsyncTask<Void, Void, GetRecomUnregisterList.Result>() {
    private val listener: OnTaskCompleted<GetRecomUnregisterList.Result>? = onTaskCompleted

    override fun doInBackground(vararg params: Void?) : Result? {
        var result: Result? = null
        val http = HttpConnection()
        try {
            val uri = Uri.parse("https://feservice.example/api/Passenger/v1/GetRecomUnregisterList")
            val buildUpon = uri.buildUpon()

            buildUpon.appendQueryParameter("phone", app.phone)

            http.setUrl(buildUpon.toString())
            http.send()
            if (http.responseCode == HttpURLConnection.HTTP_OK) {
                val jsonRoot = JSONObject(http.responseData)
                if (jsonRoot.optString("status") == "Ok" &&
                    jsonRoot.has("unregisterList") &&
                    jsonRoot.optJSONArray("unregisterList") != null
                    ) {
                    val msg = jsonRoot.optString("rules")
                    val jsonArray: JSONArray = jsonRoot.optJSONArray("unregisterList")
                    val list = ArrayList<ReferRegister>()
                    val len: Int = jsonArray.length()
                    // The range runs from 0 to len-1 inclusive, so an empty array (len 0) gives
                    // the empty range 0..-1 and still yields a Result with the rules text and an
                    // empty list.
                    for(i: Int in 0 .. len -1) {
                        val referRegister = ReferRegister(jsonArray.optJSONObject(i))
                        list.add(referRegister)
                    }
                    // Reverses the server order in place, so the listener sees the last array
                    // element first.
                    Collections.reverse(list)
                    result = Result(msg, list)
                }
            }
        } catch (ignore: Exception) { }
        return result
    }

    override fun onPostExecute(result: Result?) {
        super.onPostExecute(result)
        try {
            listener!!.onTaskCompleted(result)
        } catch (e: Exception) {
            // If the listener throws while handling the result, it is called a second time with
            // null.
            listener!!.onTaskCompleted(null)
        }
    }

    class Result constructor(private val msg: String, private var list: ArrayList<ReferRegister>) {
        fun getMsg(): String = msg

        fun getList(): ArrayList<ReferRegister> = list
    }

    class ReferRegister {
        var osType: String = ""
            private set
        var appId: String = ""
            private set
        var createdAt: String = ""
            private set

        constructor()

        constructor(jsonObject: JSONObject) {
            osType = jsonObject.optString("osType")
            appId = jsonObject.optString("appId")
            // Missing fields become empty strings through optString; every "T" in the timestamp
            // becomes a space, turning an ISO-style date/time separator into a plain gap.
            createdAt = jsonObject.optString("createdAt").replace("T", " ")
        }
    }
}
