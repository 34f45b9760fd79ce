/*
 * Refreshes the app's shared recommend state from a referral-message endpoint, running in the
 * background with no callback. The GET query carries the phone, app type and OS, plus a count of
 * successful history entries over recommend.widDays. It also sends the four gacha and meter
 * thresholds read from the same recommend object. On a 200 reply with status "OK" and a refJson
 * key, it overwrites the titles, referral count and date, referral level, and warn and stop
 * messages. It also stores the level in the "Recommend" preferences.
 */
package com.obtetec.gettaxi.asynctask

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.database.HistoryDb
import com.obtetec.gettaxi.net.HttpConnection
import org.json.JSONObject
import java.net.HttpURLConnection

class GetReferMessage(private val app: TaxiApp) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg params: Void?) : Void? {
        val http = HttpConnection()
        try {
            val uri = Uri.parse("https://feservice.example/api/passgener/v1/ReferMessage/V2")
            val buildUpon = uri.buildUpon()

            buildUpon.appendQueryParameter("phone", app.phone)
            buildUpon.appendQueryParameter("appId", app.getString(R.string.appTypeNew))
            buildUpon.appendQueryParameter("osType",  "android")

            val db = HistoryDb(app)
            db.open()
            // The count of successful history entries within recommend.widDays is sent as
            // successWid alongside the current thresholds.
            val successCount = db.getSuccessListCount(app.recommend.widDays)
            db.close()
            buildUpon.appendQueryParameter("successWid", successCount.toString())

            buildUpon.appendQueryParameter("gachaStopWid", app.recommend.gachaStopWid.toString())
            buildUpon.appendQueryParameter("gachaWarnWid", app.recommend.gachaWarnWid.toString())
            buildUpon.appendQueryParameter("meterStopWid", app.recommend.meterStopWid.toString())
            buildUpon.appendQueryParameter("meterWarnWid", app.recommend.meterWarnWid.toString())

            http.setUrl(buildUpon.toString())
            http.send()
            if (http.responseCode == HttpURLConnection.HTTP_OK) {
                val jsonRoot = JSONObject(http.responseData)
                // The status must equal "OK" exactly; case matters in this comparison.
                if (jsonRoot.optString("status") == "OK" &&
                    jsonRoot.has("refJson")
                    ) {
                    app.recommend.curb = jsonRoot.optString("curb")

                    app.recommend.title = jsonRoot.optString("title");
                    app.recommend.gachaTitle = jsonRoot.optString("gachaTitle")

                    val jsonRefJson = jsonRoot.optJSONObject("refJson")
                    // Count and referral date change only when refJson is a JSON object; otherwise
                    // their earlier values stay.
                    jsonRefJson?.let {
                        app.recommend.referCnt = it.optInt("cnt")
                        app.recommend.referDate = it.optLong("refdt")
                    }

                    // Falls back to "vvip" when the reply has no referLevel.
                    var referLevel: String = jsonRoot.optString("referLevel", "vvip")

                    app.recommend.referLevel = referLevel
                    val prefs = app.getSharedPreferences("Recommend", Context.MODE_PRIVATE)

                    // Keeps the level in the "Recommend" preferences as well as in memory; apply
                    // writes asynchronously.
                    prefs.edit().putString("referLevel", referLevel).apply();

                    val jsonMsg = jsonRoot.optJSONObject("msg")

                    // The gacha and meter objects each supply a warn and a stop message for the
                    // matching recommend fields.
                    val jsonGacha = jsonMsg.optJSONObject("gacha")
                    val jsonMeter = jsonMsg.optJSONObject("meter")

                    app.recommend.gachaWarnMsg = jsonGacha.optString("warn")
                    app.recommend.gachaStopMsg = jsonGacha.optString("stop")

                    app.recommend.meterWarnMsg = jsonMeter.optString("warn")
                    app.recommend.meterStopMsg = jsonMeter.optString("stop")

                }
            }
        } catch (ignore: Exception) { }
        return null
    }

    inner class Request
}
