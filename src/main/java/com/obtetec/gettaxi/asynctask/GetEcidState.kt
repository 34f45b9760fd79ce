/*
 * Asks the pay center for the state of the ecid stored on app.mTmpMpayBean and reports it to the
 * listener. It relies on an ecid already placed there by GetEcid. onPostExecute passes the result
 * even when it is null, so the listener must handle failure.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask

import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection

import org.json.JSONObject

class GetEcidState(
    private val app: TaxiApp,
    private val listener: OnTaskCompleted<Result?>
) : AsyncTask<Void, Void, GetEcidState.Result?>() {

    @Deprecated("Deprecated in Java")
    override fun doInBackground(vararg params: Void): Result? {
        val connection = HttpConnection()
        try {
            val json = JSONObject()
            json.put("ecid", app.mTmpMpayBean.ecid)
            json.put("wid", app.mTmpMpayBean.dphwid)
            json.put("appId", app.getString(R.string.appTypeNew))
            json.put("os_type", "android")
			json.put("mid", "")
			json.put("phone", app.phone)
			connection.setUrl("https://paycenter.taxi-service.example/payCenter/cgi/get.do/ecidStateGet")
            connection.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON)
			// Parsing happens before the status check, so a non-JSON body throws and the task
			// returns null.
			val stateJObj: JSONObject? = JSONObject(connection.responseData)
            if (connection.responseCode == 200) {
				val resp = stateJObj?.optJSONObject("resp")
				// Missing fields fall back to empty strings, and to 0 for amt. ppe_id is read from
				// the nested resp object, so it stays empty when resp is absent.
				return Result(
                    stateJObj?.optString("status")?: "",
					stateJObj?.optString("alert_msg")?: "",
					stateJObj?.optInt("amt") ?: 0,
					resp?.optString("ppe_id", "")?:""
                )
            }
        } catch (e: Exception) {
        }
        return null
    }

    class Result(
        val status: String,
		var msg: String,
		var amt: Int,
		var ppeId: String
    )

    @Deprecated("Deprecated in Java")
    override fun onPostExecute(result: Result?) {
        super.onPostExecute(result)
        if (listener != null) {
            listener.onTaskCompleted(result)
        }
    }
}
