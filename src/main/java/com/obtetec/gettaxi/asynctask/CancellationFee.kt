/*
 * Asks the server for the cancellation terms of a trip and gives them to the listener on the main
 * thread as a Response, or null. doInBackground builds the JSON request from the first Request
 * argument and posts it. On a 200 reply it wraps the body and its parsed button list in a
 * Response. Any other status, or any exception, yields null.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import java.io.Serializable
import org.json.JSONObject

class CancellationFee(private val listener: OnTaskCompleted<Response>) : AsyncTask<CancellationFee.Request, Void?, CancellationFee.Response?>() {
    override fun doInBackground(vararg args: Request): Response? {
        val connection = HttpConnection()
        val request = args[0]
        try {
            val requestJson = JSONObject()
            requestJson.put("wid", request.wid)
            requestJson.put("osType", "android")
            requestJson.put("confirmId", request.confirmId)
            // With the default empty reason, the cancelReason key is left out of the request.
            if (request.cancelReason.isNotEmpty()) {
                requestJson.put("cancelReason", request.cancelReason)
            }
            connection.setUrl(TaxiApp.URL_GET_CANCELLATION)
            connection.post(requestJson.toString(), HttpConnection.MEDIA_TYPE_JSON, true)
            if (connection.responseCode == 200) {
                val responseJson = JSONObject(connection.responseData)
                val jsonButtons = responseJson.optJSONArray("buttons")
                // buttons stays null when the array is missing or empty; for example, "buttons":
                // [] gives null, not an empty list.
                var buttonList: ArrayList<Button>? = null
                if (jsonButtons != null && jsonButtons.length() > 0) {
                    buttonList = ArrayList()
                    var i = 0
                    val count = jsonButtons.length()
                    while (i < count) {
                        // If an element is not a JSON object, optJSONObject returns null and the
                        // !! throws. The catch then makes the whole task return null.
                        buttonList.add(Button(jsonButtons.optJSONObject(i)!!))
                        i++
                    }
                }
                return Response(responseJson, buttonList)
            }
        } catch (ex: Exception) {
        }
        return null
    }

    override fun onPostExecute(result: Response?) {
        super.onPostExecute(result)
        listener?.onTaskCompleted(result)
    }

    class Request(val wid: String, val confirmId: String, val cancelReason: String = "")
    /**
     * Every field is read with optString or optInt, so a missing key becomes an empty string or 0
     * instead of failing.
     */
    class Response(jsonObject: JSONObject, buttonList: ArrayList<Button>?) : Serializable {
        var status: String? = jsonObject.optString("status")
        var confirmId: String? = jsonObject.optString("confirmId")
        var title: String? = jsonObject.optString("title")
        var message: String? = jsonObject.optString("message")
        var chargeRate = jsonObject.optInt("chargeRate")
        var fee: Int = jsonObject.optInt("fee")
        var validtime: String? = jsonObject.optString("validtime")
        var validSecond: Int = jsonObject.optInt("validSecond")
        var buttons: ArrayList<Button>? = buttonList
        var termsLink: String? = jsonObject.optString("termsLink")
        var drvMessage: String?= jsonObject.optString("drvMessage")
    }

    class Button(jsonObject: JSONObject) : Serializable {
        var text: String? = jsonObject.optString("text")
        var key: String? = jsonObject.optString("key")
        var link: String? = jsonObject.optString("link")
    }
}
