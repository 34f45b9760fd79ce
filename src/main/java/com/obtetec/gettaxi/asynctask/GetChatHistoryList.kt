/*
 * Fetches a chat room's message history in the background and hands it to the listener on the main
 * thread. doInBackground builds a GET query from the request's wid and the app's phone, then turns
 * the response's "data" array into ChatItem objects. onPostExecute passes the list, or null, to
 * the listener. Null covers a non-200 response, an empty array and any exception, which is logged
 * with the URL and the response body.
 */
package com.obtetec.gettaxi.asynctask

import android.net.Uri
import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.chatting.item.ChatItem
import com.obtetec.gettaxi.net.HttpConnection
import com.obtetec.util.CrashUtil
import org.json.JSONArray
import org.json.JSONObject

class GetChatHistoryList(app: TaxiApp, listener: OnTaskCompleted<ArrayList<ChatItem>>) : AsyncTask<GetChatHistoryList.Request, Void, ArrayList<ChatItem>>() {
    val app: TaxiApp? = app
    val listener: OnTaskCompleted<ArrayList<ChatItem>>? = listener

    override fun doInBackground(vararg params: Request): ArrayList<ChatItem>? {

        val connection = HttpConnection()
        var request = params[0]

        try {
            var uri = Uri.parse("https://api.cab-service.example/api/chatroom/v1/History").buildUpon()
            uri.appendQueryParameter("wid", request.wid)
            uri.appendQueryParameter("clientId", "user." + app!!.getPhone())
            uri.appendQueryParameter("Os", "android")

            connection.setUrl(uri.toString())
            connection.send()

            if (connection.getResponseCode() == 200) {
                var response = JSONObject(connection.getResponseData())
                var array: JSONArray = response.optJSONArray("data")

                // An empty array yields null rather than an empty list, so the listener sees the
                // same value as for a failed request.
                if (array.length() > 0) {
                    var list = ArrayList<ChatItem>()
                    for (i in 0..array.length() - 1) {
                        var obj = array.optJSONObject(i)
                        // "payload" holds a JSON string that is parsed a second time. The chat
                        // body, msg_id and time_stamp come from it, while clientid and read come
                        // from the outer entry.
                        var payload = JSONObject(obj.optString("payload"))
                        var clientId = obj.optString("clientid")
                        // Messages sent by this user carry a "user." client id
                        var isMe = clientId.contains("user.")
                        // Status stays empty for other people's messages. Own messages become
                        // "msg_read" or "msg_deliver" depending on the read flag.
                        var status = ""
                        if (isMe) {
                            status = if (obj.optBoolean("read")) "msg_read" else "msg_deliver"
                        }
                        list.add(ChatItem(obj.optString("clientid"), payload.optJSONObject("chat"), isMe, payload.optString("msg_id"), status, payload.optString("time_stamp")))
                    }
                    return list
                }
            }
        } catch (e: Exception) {
            CrashUtil.logException(e, "url", connection.getUrl(), "response", connection.getResponseData())
        }

        return null
    }

    override fun onPostExecute(result: ArrayList<ChatItem>?) {
        super.onPostExecute(result)
        listener?.onTaskCompleted(result)
    }

    inner class Request(
            val wid: String
    )
}
