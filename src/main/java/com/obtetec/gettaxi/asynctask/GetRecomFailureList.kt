/*
 * Fetches the member's failed referrals (phone and reason each) with the referral rules text,
 * beside GetRecomUnregisterList on the same service. A 200 reply with status "Ok" becomes a
 * RecomFailure; the listener gets it, or null after any failure.
 */
package com.obtetec.gettaxi.asynctask

import android.net.Uri
import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import com.obtetec.util.CrashUtil
import org.json.JSONObject
import java.net.HttpURLConnection

/**
 * The listener is nullable and only read in onPostExecute. Unlike the Java tasks, this one sends
 * its request as a GET with the phone in the query.
 */
class GetRecomFailureList(private val app: TaxiApp, private val listener: OnTaskCompleted<GetRecomFailureList.RecomFailure>?)
    : AsyncTask<Void, Void, GetRecomFailureList.RecomFailure>() {

    override fun doInBackground(vararg params: Void?): RecomFailure? {
        val http = HttpConnection()
        try {
            // appendQueryParameter encodes the phone before it is joined to the url, and send() is
            // used instead of a post.
            val buildUpon = Uri.parse("https://feservice.example/api/Passenger/v1/GetRecomFailureList").buildUpon()
            buildUpon.appendQueryParameter("phone", app.phone)
            http.setUrl(buildUpon.toString())
            http.send()
            // A status other than 200 skips parsing and returns null without anything being
            // logged.
            if (http.responseCode == HttpURLConnection.HTTP_OK) {
                val jsonRoot = JSONObject(http.responseData)
                // The match is exact against "Ok" in mixed case, unlike the "OK" the other
                // services answer; any other value gives null.
                if (jsonRoot.optString("status") == "Ok") {
                    val list = ArrayList<RecomFailure.RecomFailureItem>()
                    val jsonArray = jsonRoot.optJSONArray("failureList")
                    if (jsonArray != null) {
                        for (i in 0 until jsonArray.length()) {
                            // Entries that aren't objects are skipped rather than failing the
                            // whole list. A missing "failureList" leaves the list empty.
                            val item = jsonArray.optJSONObject(i) ?: continue
                            // optString turns a missing phone or reason into an empty string, so
                            // items never hold null.
                            list.add(RecomFailure.RecomFailureItem(item.optString("phone"), item.optString("reason")))
                        }
                    }
                    return RecomFailure(jsonRoot.optString("rules"), list)
                }
            }
        } catch (e: Exception) {
            CrashUtil.logException(e)
        }
        return null
    }

    override fun onPostExecute(result: RecomFailure?) {
        super.onPostExecute(result)
        listener?.onTaskCompleted(result)
    }

    /**
     * The getters return the stored rules and the same item list, not a copy, so changes by a
     * caller show in the result.
     */
    class RecomFailure(private val rules: String, private val itemList: ArrayList<RecomFailureItem>) {
        fun getRules(): String = rules

        fun getRecomFailureItemList(): ArrayList<RecomFailureItem> = itemList

        class RecomFailureItem(val phone: String, val reason: String)
    }
}
