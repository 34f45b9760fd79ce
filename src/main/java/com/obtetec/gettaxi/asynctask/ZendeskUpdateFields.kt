/*
 * Updates a support ticket in the background with the member's name, phone, a subject line and a
 * priority. It takes no listener and produces no result. The ticket id from the Request is put
 * into the URL template and the body is sent with PUT. The response is never read, and exceptions
 * just end the task, so the caller learns nothing of the outcome.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import org.json.JSONArray
import org.json.JSONObject

class ZendeskUpdateFields(val app: TaxiApp) : AsyncTask<ZendeskUpdateFields.Request?, Void?, Void?>() {
    override fun doInBackground(vararg params: Request?): Void? {
        val connection = HttpConnection()
        val req = params[0]
        try {
            val jfields = JSONArray()
            val fieldName = JSONObject()
            fieldName.put("id", 10339957504015L)
            fieldName.put("value", app.memberProfile.name)
            jfields.put(fieldName)
            val fieldPhone = JSONObject()
            fieldPhone.put("id", 10339888711439L)
            fieldPhone.put("value", app.phone)
            jfields.put(fieldPhone)
            val fieldTk = JSONObject()
            val sbf = StringBuilder()
            // The subject reads as the app name, then "Android", then the phone, joined by " | ".
            sbf.append(app.getString(R.string.app_name))
            sbf.append(" | ")
            sbf.append("Android")
            sbf.append(" | ")
            sbf.append(app.phone)
            fieldTk.put("subject", sbf.toString())
            // A non-empty wid marks the ticket high priority and an empty one normal; a null
            // request makes req!! throw, which ends the task in the catch.
            fieldTk.put("priority", if (req!!.wid.isNotEmpty()) "high" else "normal")
            fieldTk.put("custom_fields", jfields)
            val jobj = JSONObject()
            jobj.put("ticket", fieldTk)
            // Every literal "{ticket}" in the template is replaced, case-sensitively, by the
            // decimal id, for example 42.
            val url = TaxiApp.URL_ZENDESK_UPDATE_FIELDS.replace("{ticket}", java.lang.String.valueOf(req.ticketId), false)
            connection.setUrl(url)
            connection.put(jobj.toString(), HttpConnection.MEDIA_TYPE_JSON, true)
        } catch (ex: Exception) {
            return null
        }
        return null
    }

    inner class Request(val wid: String, val ticketId: Int)
}
