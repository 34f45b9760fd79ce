/*
 * Fetches the amount tied to the ecid on app.mTmpMpayBean and writes it into that bean's amt, the
 * field GetEcid sends as amt for most payment methods. The listener is called even with a null
 * result, which stands for a failed or non-200 request.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask

import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection

import org.json.JSONObject

class GetMidAmtEcid(
    private val app: TaxiApp,
    private val listener: OnTaskCompleted<Result?>
) : AsyncTask<Void?, Void?, GetMidAmtEcid.Result?>() {
    @Deprecated("Deprecated in Java")
    override fun doInBackground(vararg params: Void?): Result? {
        val connection = HttpConnection()
        try {
            val json = JSONObject()
            json.put("ecid", app.mTmpMpayBean.ecid)
            json.put("phone", app.phone)
            json.put("appId", app.getString(R.string.appTypeNew))
            json.put("os_type", "android")
            json.put("wid", app.mTmpMpayBean.dphwid)
            connection.setUrl("https://paycenter.taxi-service.example/payCenter/cgi/get.do/ecidMidAmtGet")
            connection.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON)
            val ecidData = JSONObject(connection.responseData)
            if (connection.responseCode == 200) {
				// Success requires an ecid key and a non-empty amt, and the amount is kept as the
				// server's string, e.g. "250". A reply without it gives false plus the server msg.
				if (ecidData.has("ecid") && ecidData.optString("amt").isNotEmpty()) {
					app.mTmpMpayBean.amt = ecidData.optString("amt")
                    val msg = ecidData.optString("msg")
                    return Result(true, msg)
                } else {
                    val msg = ecidData.optString("msg")
                    return Result(false, msg)
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    inner class Result(
        val result: Boolean,
        var msg: String
    )

    @Deprecated("Deprecated in Java")
    override fun onPostExecute(result: Result?) {
        super.onPostExecute(result)
        if (listener != null) {
            listener.onTaskCompleted(result)
        }
    }
}
