/*
 * Posts an edited address route for a signing (pp_id) under a payment id, with exec_spid
 * cusEditAddr. jsonAddr turns the visible points into a JSON array tagged by position, and
 * doInBackground sends it. Status 200 becomes true for the optional listener, and any exception
 * gives false.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.data.Address
import com.obtetec.gettaxi.net.HttpConnection
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject

class SigningCusEditAddr @JvmOverloads constructor(private val listener: OnTaskCompleted<Boolean>? = null) : AsyncTask<SigningCusEditAddr.Request, Void, Boolean>() {

    inner class Request(var payId: String, var signingId: String, var points: ArrayList<Address>)

    override fun doInBackground(vararg request: Request): Boolean {
        var result = false
        val connection = HttpConnection()
        try {
            val data = JSONObject().apply {
                put("exec_spid", "cusEditAddr")
                put("pay_id", request[0].payId)
                put("pp_id", request[0].signingId)
                // Only the first Request is used.
                put("addr_array", jsonAddr(request[0].points))
            }
            connection.url = "https://payapi.example/ebill/ppe_exec_sp.php"
            connection.post(data.toString(), HttpConnection.MEDIA_TYPE_JSON)
            if (connection.responseCode == 200) {
                result = true
            }
        } catch (e: Exception) {
        }
        return result
    }

    /**
     * The seq tag comes from a point's index in the full list, hidden points included. So with
     * four points and index 1 hidden, the tags are S, M2, E. A hidden first or last point means no
     * S or E is sent.
     */
    fun jsonAddr(points: ArrayList<Address>): JSONArray {
        val result = JSONArray()
        for (i in points.indices){
            if (points[i].isVisible) {
                val data = JSONObject().apply {
                    put("addr", points[i].display)
                    put("long", points[i].location.longitude)
                    put("lati",points[i].location.latitude)
                    // A single point is both first and last, and it is tagged S because this check
                    // comes first.
                    if (i == 0) {
                        put("seq", "S")
                    } else if (i == points.size - 1) {
                        put("seq", "E")
                    } else {
                        put("seq", "M$i")
                    }
                }
                result.put(data)
            }
        }
        return result
    }

    /**
     * With no listener, the result is dropped.
     */
    override fun onPostExecute(isSuccess: Boolean) {
        listener?.onTaskCompleted(isSuccess)
    }
}
