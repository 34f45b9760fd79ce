/*
 * Looks up which zones a coordinate falls in that are marked busy, and gives their flag strings to
 * the listener on the main thread. Only the first LatLng is used, and the HTTP status is never
 * checked. The result is an empty list when the reply has no rt_dphbusy entries. It is null only
 * when an exception occurs, and that exception is logged through CrashUtil.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.google.android.gms.maps.model.LatLng
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.net.HttpConnection
import com.obtetec.util.CrashUtil
import java.util.HashMap
import java.util.Locale
import org.json.JSONObject

/**
 * 取得目前坐標座落的地區值為Y或N，回傳值為Y的地區對應的flag值。
 */
class ChkLatLngBusyNew(private val listener: OnTaskCompleted<ArrayList<String>>) :
    AsyncTask<LatLng, Void, ArrayList<String>?>() {
    inner class Request

    inner class Result

    override fun doInBackground(vararg latLngs: LatLng): ArrayList<String>? {
        try {
            val connection = HttpConnection()
            val latLng = latLngs[0]
            val requestJson = JSONObject()
            // gpsx carries the longitude and gpsy the latitude, both as decimal strings. The whole
            // JSON is then sent in one form field named json.
            requestJson.put("gpsx", latLng.longitude.toString())
            requestJson.put("gpsy", latLng.latitude.toString())
            val request: MutableMap<String, String> = HashMap(1)
            request["json"] = requestJson.toString()
            connection.setUrl("https://blkbzy.taxi.example/blkBzy/cgi/get.do/blkBzyGet")
            connection.post(request)
            val jsonResponse = JSONObject(connection.responseData)
            val arrayBusy = jsonResponse.optJSONArray("rt_dphbusy")
            val flags = ArrayList<String>()
            if (arrayBusy != null && arrayBusy.length() > 0) {
                var i = 0
                val size = arrayBusy.length()
                while (i < size) {
                    val busy = arrayBusy.getJSONObject(i)
                    // The check ignores case, so [{"val":"y","flag":"A"},{"val":"N","flag":"B"}]
                    // yields ["A"]. An entry missing val or flag throws, and the whole result
                    // becomes null.
                    val value = busy.getString("val").uppercase(Locale.getDefault())
                    if ("Y" == value) {
                        flags.add(busy.getString("flag"))
                    }
                    i++
                }
            }
            return flags
        } catch (ex: Exception) {
            CrashUtil.logException(ex)
        }
        return null
    }

    override fun onPostExecute(result: ArrayList<String>?) {
        super.onPostExecute(result)
        listener?.onTaskCompleted(result)
    }
}
