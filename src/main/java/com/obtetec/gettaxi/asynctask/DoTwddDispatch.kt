/*
 * Builds a dispatch request from a caller-supplied JSON object and fills gaps from the app's
 * stored phone, UUID, group and profile. It then calls the SDK client synchronously on the
 * background thread. Whatever happens, doInBackground yields a JSON object whose status is either
 * the SDK's own or ERR, so onPostExecute always has something to hand to the listener on the main
 * thread.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.evnonix.sdk.TwddKmmApiClient
import com.evnonix.sdk.model.MtaxiCustInfo
import com.evnonix.sdk.model.MtaxiDispatchRequest
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * Sends a dispatch request through the TWDD SDK and reports the outcome as JSON.
 */
class DoTwddDispatch(
    val app: TaxiApp,
    val listener: OnTaskCompleted<JSONObject>?
) : AsyncTask<JSONObject, Void, JSONObject>() {

    override fun doInBackground(vararg params: JSONObject?): JSONObject {
        return try {
            val json = params[0]!!

            // Customer info falls back to the app's own values when the block is absent
            val custInfoJson = json.optJSONObject("cust_info")
            // If the block exists but lacks a key, optString gives an empty string rather than
            // null, so the app value is used only when the whole block is missing.
            val custInfo = MtaxiCustInfo(
                custInfoJson?.optString("group") ?: app.group,
                custInfoJson?.optString("phone") ?: app.phone,
                custInfoJson?.optString("custid") ?: app.uuid,
                custInfoJson?.optString("tel") ?: app.phone
            )

            // A missing call_lat or call_lng becomes NaN, and is_test stays null when absent so an
            // explicit 0 can be told apart from no value. A non-integer entry in member_habits
            // makes getInt throw, which the outer catch turns into ERR.
            val request = MtaxiDispatchRequest(
                json.optString("member_phone", app.phone),
                json.optString("member_name", app.memberProfile.name),
                json.optString("start_address"),
                json.optString("end_address", ""),
                json.optDouble("call_lat"),
                json.optDouble("call_lng"),
                json.optInt("payment_type", 1),
                json.optInt("payment_id", 0),
                json.optString("uuid", app.uuid),
                json.optString("coupon_value", ""),
                json.optString("member_remark", ""),
                json.optJSONArray("member_habits")?.let { arr ->
                    ArrayList<Int>().also { list ->
                        for (i in 0 until arr.length()) list.add(arr.getInt(i))
                    }
                },
                json.optInt("is_markup", 0),
                json.optInt("markup_price", 0),
                custInfo,
                "android",
                app.getString(R.string.appTypeNew),
                if (json.has("is_test")) json.optInt("is_test") else null
            )

            val sdk = TwddKmmApiClient()
            // runBlocking holds this worker thread until the suspending call finishes, which is
            // acceptable only because doInBackground runs off the main thread.
            val resultBox = runBlocking { sdk.doDispatch(request) }
            val result = resultBox.getOrNull()
            if (result != null) {
                JSONObject().apply {
                    put("status", result.status)
                    put("wid", result.wid)
                    put("interval_secs", result.intervalSecs)
                    put("end_dt", result.endDt)
                    put("msg", result.msg)
                }
            } else {
                // With no value returned, the failure's message is passed on, or an empty string
                // if it has none.
                JSONObject().apply {
                    put("status", "ERR")
                    put("msg", resultBox.exceptionOrNull()?.message ?: "")
                }
            }
        } catch (e: Exception) {
            JSONObject().apply {
                put("status", "ERR")
                put("msg", e.message ?: "")
            }
        }
    }

    override fun onPostExecute(result: JSONObject) {
        super.onPostExecute(result)
        listener?.onTaskCompleted(result)
    }
}
