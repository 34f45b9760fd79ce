/*
 * Cancels a work id through the SDK client on a background thread and passes a JSON summary to an
 * optional listener on the main thread. doInBackground builds the cancel request from the first
 * Request and the current location. It clears the local record only when the server answers status
 * OK. Any failure, whether thrown or returned in the Result, becomes a status ERR object carrying
 * the exception message.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.UiHelper
import com.obtetec.gettaxi.chatting.utils.ChatPreferences
import com.obtetec.gettaxi.database.WorkDb
import com.obtetec.util.CrashUtil
import com.evnonix.sdk.TwddKmmApiClient
import com.evnonix.sdk.model.MtaxiCancelRequest
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import java.util.Locale

class TwddWorkIdCancel(val app: TaxiApp, val listener: OnTaskCompleted<JSONObject>?) : AsyncTask<TwddWorkIdCancel.Request, Void, JSONObject>() {
    /**
     * Only the first Request is read; any further params are ignored.
     */
    override fun doInBackground(vararg params: Request): JSONObject {
        val wid = params[0].wid
        val cancelId = params[0].cancelId

        try {
            val point = UiHelper.getLocation(app)
            // Coordinates use six decimals, so 25.033 becomes "25.033000"; with no location both
            // fields are empty strings.
            val request = MtaxiCancelRequest(
                wid = wid,
                appType = app.getString(R.string.appTypeNew),
                cancelId = cancelId,
                x = point?.let { String.format(Locale.TAIWAN, "%.6f", it.longitude) } ?: "",
                y = point?.let { String.format(Locale.TAIWAN, "%.6f", it.latitude) } ?: ""
            )

            // The SDK call already returns a Result
            val res = runBlocking { TwddKmmApiClient().cancelWorkId(request) }
            // A successful Result can still carry a non-OK status, and that status and code are
            // passed back unchanged.
            if (res.isSuccess) {
                val response = res.getOrThrow()
                if (response.status == "OK") {
                    // The work is removed from the database, the in-memory workList and the chat
                    // preferences, so it drops out of all three local stores.
                    WorkDb(app).run {
                        open()
                        deleteByWorkId(wid)
                        close()
                    }
                    app.workList.remove(wid)
                    ChatPreferences.removeUnvalidChat(wid)
                }

                val jo =  JSONObject()
                jo.put("status", response.status)
                jo.put("code", response.code)
                if (response.alertMsg.isNotEmpty()) {
                    jo.put("alert_msg", response.alertMsg)
                }

                return jo
            } else {
                val e = res.exceptionOrNull()!!
                // Throwables that are not Exceptions are wrapped in a RuntimeException with the
                // same message so the logger accepts them.
                CrashUtil.logException(e as? Exception ?: RuntimeException(e.message))

                return JSONObject().apply {
                    put("status", "ERR")
                    put("msg", e.message ?: "")
                }
            }
        } catch (e: Exception) {
            CrashUtil.logException(e)
            val result = JSONObject()
            result.put("status", "ERR")
            result.put("msg", e.message ?: "")
            return result
        }
    }

    /**
     * Runs on the main thread after doInBackground; with a null listener the result is dropped.
     */
    override fun onPostExecute(response: JSONObject) {
        super.onPostExecute(response)
        listener?.onTaskCompleted(response)
    }

    class Request(val wid: String, val cancelId: Int)
}
