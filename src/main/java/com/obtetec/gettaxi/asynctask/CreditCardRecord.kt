/*
 * Fetches one day's card payment record and gives the listener the first trade record, wrapped in
 * a Result, or null. The reply counts only when the status is 200 and Api_ret equals 1. Otherwise,
 * or on any exception, the listener gets null.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.net.HttpConnection
import org.json.JSONObject

class CreditCardRecord(private val listener: OnTaskCompleted<Result>) : AsyncTask<CreditCardRecord.Request?, Void?, CreditCardRecord.Result?>() {
    /**
     * Because Request is an inner class, it can only be created through a CreditCardRecord
     * instance.
     */
    inner class Request(val date: String, val ecid: String, val payId: String)

    override fun doInBackground(vararg args: Request?): Result? {
        val connection = HttpConnection()
        try {
            val request = args[0]
            val obj = JSONObject()
            // sdate and edate both take the same date, which limits the query to that one day.
            obj.put("sdate", request?.date)
            obj.put("edate", request?.date)
            obj.put("Ec_id", request?.ecid)
            obj.put("NotifyFlag", 1)
            obj.put("Pay_id", request?.payId)
            connection.setUrl("https://ap.taxi.example:40070/DirectPay/record.php")
            connection.post(obj.toString(), HttpConnection.MEDIA_TYPE_JSON)
            val jsonRsp = JSONObject(connection.responseData)
            if (connection.responseCode == 200 && jsonRsp.optInt("Api_ret") == 1) {
                val array = jsonRsp.optJSONArray("trade_records")
                // Only the first entry of trade_records is used, and a missing or empty array
                // gives null.
                if (array != null && array.length() > 0) {
                    val record = array.optJSONObject(0)!!
                    return Result(record)
                }
            }
        } catch (ex: Exception) {
        }
        return null
    }

    override fun onPostExecute(result: Result?) {
        super.onPostExecute(result)
        listener?.onTaskCompleted(result)
    }

    inner class Result(val jsonObject: JSONObject) {
        val recordStatus = jsonObject.optInt("record_status")
        val msg: String = jsonObject.optString("tmc_result_msg")
        val amount = jsonObject.optInt("amount")
        val jsonCarInfo = jsonObject.optJSONObject("card_info")
        val lastFour: String = jsonCarInfo?.optString("last_four") ?: ""
    }
}
