/*
 * Asks the pay center whether the payment method may be switched for a given mid and wid, and
 * reports the parsed answer to the listener on the main thread. The request JSON goes out as the
 * single form field "json" rather than as a raw JSON body. The HTTP status code is not examined:
 * any body that parses becomes a Result. Failures are logged through CrashUtil and reported as
 * null.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import com.obtetec.util.CrashUtil
import org.json.JSONObject

class PayChangeMidChk(
    private val app: TaxiApp,
    private val listener: OnTaskCompleted<PayChangeMidChk.Result>
) : AsyncTask<PayChangeMidChk.Request, Void?, PayChangeMidChk.Result?>() {

    override fun doInBackground(vararg params: Request): Result? {
        return try {
            val http = HttpConnection()
            val request = params[0]

            val jsonBody = JSONObject().also {
                it.put("mid", request.mid)
                it.put("wid", request.wid)
                it.put("appId", app.getString(R.string.appTypeNew))
                it.put("os_type", "android")
            }

            // Capacity 1 matches the single form field carried.
            val map = HashMap<String, String>(1)
            map["json"] = jsonBody.toString()
            http.setUrl("https://paycenter.example/payCenter/cgi/get.do/payChangeMidChk")
            http.post(map)

            val jsonRoot = JSONObject(http.responseData)
            Result(jsonRoot)
        } catch (e: Exception) {
            CrashUtil.logException(e)
            null
        }
    }

    override fun onPostExecute(result: Result?) {
        super.onPostExecute(result)
        listener.onTaskCompleted(result)
    }

    class Request constructor(val mid: String, val wid: String)

    class Result constructor(jsonObject: JSONObject) {

        /**
         * True only for a status of exactly "OK"; "ok" or a missing status gives false.
         */
        val isOk: Boolean
        val allowPayChange: Boolean
        val alertMsg: String
        val msg: String
        private val walletDebtDphStop: String

        init {
            // OK檢查
            isOk = "OK" == jsonObject.optString("status")

            // 後臺限制該商家是否開放切換付款方式
            allowPayChange = jsonObject.optString("allow_pay_change").startsWith("1")

            alertMsg = jsonObject.optString("alertmsg")
            msg = jsonObject.optString("msg")
            walletDebtDphStop = jsonObject.optString("wallet_debt_dph_stop")
        }
    }
}
