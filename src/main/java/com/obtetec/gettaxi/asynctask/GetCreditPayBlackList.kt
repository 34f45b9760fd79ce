/*
 * Checks whether the card behind a token is locked for credit payment and, if so, returns the
 * message asking the user to change cards. doInBackground sends a GET with the phone, app type,
 * card token and group, and onPostExecute forwards the result to the listener.
 */
package com.obtetec.gettaxi.asynctask

import android.net.Uri
import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import org.json.JSONObject

class GetCreditPayBlackList(val app: TaxiApp, val listener: OnTaskCompleted<String?>) : AsyncTask<GetCreditPayBlackList.Request, Void, String?>() {

    override fun doInBackground(vararg params: Request): String? {

        val connection = HttpConnection()
        var request = params[0]

        try {
            var uri = Uri.parse("https://api.cab-service.example/api/passgener/v1/CreditPayBlackList").buildUpon()
            uri.appendQueryParameter("Phone", app.getPhone())
            uri.appendQueryParameter("Source", app.getString(R.string.appTypeNew))
            uri.appendQueryParameter("CardToken", request.cardToken)
            uri.appendQueryParameter("Group", app.getGroup())
            uri.appendQueryParameter("OsType", "android")

            connection.setUrl(uri.toString())
            connection.send()
            if (connection.getResponseCode() == 200) {
                var response = JSONObject(connection.getResponseData())
                // A message is returned only when "lock" is true and changeCreditCardMsg is
                // non-empty. An unlocked card, a missing message, a non-200 response or an
                // exception all give null.
                if (response.optBoolean("lock") && response.optString("changeCreditCardMsg") != null && response.optString("changeCreditCardMsg").length > 0) {
                    return response.optString("changeCreditCardMsg")
                }
            }
        } catch (e: Exception) {
        }

        return null
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        listener?.onTaskCompleted(result)
    }

    inner class Request(
            val cardToken: String
    )
}
