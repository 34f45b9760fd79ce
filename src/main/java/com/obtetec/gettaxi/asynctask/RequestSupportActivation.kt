/*
 * Asks the SMS service to request support activation for one phone number. It posts the number
 * with the device uuid, app type and OS. The HTTP status alone decides the Boolean, which
 * onPostExecute passes to the listener on the main thread.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import org.json.JSONObject

class RequestSupportActivation(
    private val app: TaxiApp,
    private val listener: OnTaskCompleted<Boolean>
) : AsyncTask<RequestSupportActivation.Request, Void, Boolean>() {

    /**
     * Request is an inner class, so it can only be built from a RequestSupportActivation instance.
     */
    inner class Request(val phone: String)

    override fun doInBackground(vararg request: Request): Boolean? {
        val connection = HttpConnection()
        try {
            val input = JSONObject().apply {
                put("uuid", app.uuid)
                put("appId", app.getString(R.string.appTypeNew))
                put("osType", "android")

                // Only the first Request passed to execute is read; calling execute with none
                // throws here and yields false.
                put("phone", request[0].phone)
            }

            connection.url = "https://sms-service.example/api/sms/v1/RegisterSmsSetting/RequestSupportActivation"
            connection.post(input.toString(), HttpConnection.MEDIA_TYPE_JSON)

            return connection.responseCode == 200
        } catch (e: Exception) {
        }
        return false
    }

    override fun onPostExecute(isSuccess: Boolean) {
        super.onPostExecute(isSuccess)
        listener?.onTaskCompleted(isSuccess)
    }
}
