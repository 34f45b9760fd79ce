/*
 * Refreshes the app's member, option, dispatch, map and payment settings from server-side
 * auxiliary JSON, with the copy cached in preferences as a fallback. doInBackground first applies
 * the cache through initAux, then posts the request form-encoded under a single json parameter. On
 * success, the server object rebuilds each setting, each constructor also receiving the previous
 * object. That object is then written back to the cache for the next start.
 */
package com.obtetec.gettaxi.asynctask

import android.content.Context
import android.os.AsyncTask
import com.obtetec.gettaxi.BaseActivity
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.data.DispatchSettings
import com.obtetec.gettaxi.data.MapApiSetting
import com.obtetec.gettaxi.data.MemberProfile
import com.obtetec.gettaxi.data.PaySettings
import com.obtetec.gettaxi.data.ThirdPay
import com.obtetec.gettaxi.net.HttpConnection
import com.obtetec.gettaxi.ws.Recommend
import com.obtetec.gettaxi.ws.UserOption
import java.util.HashMap
import org.json.JSONObject

/**
 * Fetch auxiliary JSON configuration from the server and apply to app settings.
 */
class GetAuxJson(val app: TaxiApp, val activity: BaseActivity, val listener: OnTaskCompleted<Boolean>) :
    AsyncTask<Void?, Void?, Boolean?>() {

    override fun doInBackground(vararg voids: Void?): Boolean? {
        val hc = HttpConnection()
        try {
            initAux()

            val requestObj = JSONObject().apply {
                put("lang", "")
                put("name", "aux_login_ok")
                put("os_type", "android")
                put("source", app.getString(com.obtetec.gettaxi.R.string.appTypeNew))
                put("value", "")
                put("packid", "packV2")
                put("version", app.versionCode.toString())
                // A stored version_info that isn't valid JSON throws here, which ends the task
                // with false.
                put("version_info", JSONObject(app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE)
                    .getString("version_info", "{}")))
            }

            val params = HashMap<String, String?>(1)
            params["json"] = requestObj.toString()
            hc.setUrl("https://cc.example/ccapp/cgi/get.do/jsonDataGet")
            hc.post(params)

            // Any HTTP 200 returns true, even when status isn't OK and nothing is applied. A
            // missing value object throws before any setting changes, which gives false.
            if (hc.responseCode == 200) {
                val responseObj = JSONObject(hc.responseData)
                if (responseObj.optString("status") == "OK") {
                    val auxObj = responseObj.optJSONObject("value")!!
                    // Recommend is rebuilt only here, never from the cache in initAux.
                    app.setRecommend(Recommend(auxObj, app.recommend))
                    app.memberProfile = MemberProfile(app.resources, auxObj, app.memberProfile)
                    app.userOption = UserOption(auxObj)
                    app.dispatchSettings = DispatchSettings(auxObj, app.dispatchSettings)
                    app.mapApiSetting = MapApiSetting(auxObj, app.mapApiSetting)
                    app.paySettings = PaySettings(auxObj, app.paySettings)
                    ThirdPay.thirdPayManager(activity)
                    val pref = app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE)
                    // commit writes synchronously, which is acceptable on this worker thread.
                    pref.edit().putString("aux_json", auxObj.toString()).commit()
                }
                return true
            }

            // Re-init from cache on failure
            initAux()
        } catch (ignore: Exception) {
            // silently ignored
        }
        return false
    }

    /**
     * Applies the cached aux_json when one is stored and non-empty. Because exceptions are
     * swallowed, a failure part-way leaves the settings already assigned in place. It is called
     * before the request and again after a non-200 reply, but not after an exception.
     */
    fun initAux() {
        try {
            val pref = app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE)
            if (pref.contains("aux_json") && pref.getString("aux_json", "") != null
                && pref.getString("aux_json", "")!!.isNotEmpty()) {
                val jsonObj = JSONObject(pref.getString("aux_json", ""))
                app.memberProfile = MemberProfile(app.resources, jsonObj, app.memberProfile)
                app.userOption = UserOption(jsonObj)
                app.dispatchSettings = DispatchSettings(jsonObj, app.dispatchSettings)
                app.mapApiSetting = MapApiSetting(jsonObj, app.mapApiSetting)
                app.paySettings = PaySettings(jsonObj, app.paySettings)
            }
        } catch (ignore: Exception) {
            // silently ignored
        }
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        listener.onTaskCompleted(result)
    }
}
