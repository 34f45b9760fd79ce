/*
 * Sends a tax ID as a JSON POST to a payment API procedure call and maps each returned packet into
 * a SigningTaxCinfo with Gson. The list goes to the optional listener on the main thread. The
 * listener gets null for a non-200 reply, an Api_ret other than 1, a missing or empty pkt_json
 * array, or any exception, so it never receives an empty list.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.google.gson.Gson
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.bean.SigningTaxCinfo
import com.obtetec.gettaxi.net.HttpConnection
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection

/**
 * 取[統編->抬頭]資訊
 */
class GetSigningTaxCinfo(private val listener: OnTaskCompleted<ArrayList<SigningTaxCinfo>>?)
    : AsyncTask<GetSigningTaxCinfo.Request, Void, ArrayList<SigningTaxCinfo>>() {

    override fun doInBackground(vararg params: Request): ArrayList<SigningTaxCinfo>? {
        val http = HttpConnection()
        try {
            // Only the first Request is read; with none the indexing throws and the task yields
            // null.
            val request = params[0]

            val jsonBody = JSONObject().also {
                it.put("exec_spid", "taxCinfo")
                it.put("taxid", request.taxId)
            }
            http.setUrl("https://payapi.example/ebill/ppe_exec_sp.php")
            http.post(jsonBody.toString(), HttpConnection.MEDIA_TYPE_JSON)

            // The body is parsed before the status check, so a non-JSON error body also ends in
            // the catch and null.
            val jsonRoot = JSONObject(http.responseData)
            if (http.responseCode == HttpURLConnection.HTTP_OK && jsonRoot.optInt("Api_ret") == 1) {
                val jsonPayload = jsonRoot.optJSONObject("payload");
                val jsonArray: JSONArray? = jsonPayload?.optJSONArray("pkt_json");
                if (jsonArray != null && jsonArray.length() > 0) {
                    val result = ArrayList<SigningTaxCinfo>()
                    for (i: Int in 0 until jsonArray.length()) {
                        // Each element is turned back into a string so Gson can map its fields
                        // onto SigningTaxCinfo.
                        result.add(Gson().fromJson(jsonArray.optJSONObject(i).toString(), SigningTaxCinfo::class.java))
                    }
                    return result
                }
            }
        } catch (ignore: Exception) { }
        return null
    }

    override fun onPostExecute(result: ArrayList<SigningTaxCinfo>?) {
        super.onPostExecute(result)
        listener?.onTaskCompleted(result)
    }

    /**
     * Being an inner class, a Request is created through a task instance, for example
     * task.Request(taxId).
     */
    inner class Request(val taxId: String)
}
