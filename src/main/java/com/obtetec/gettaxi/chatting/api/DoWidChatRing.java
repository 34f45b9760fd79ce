/*
 * Asks the driver of a work id to chat ("ring"). The answer comes later as a "talk" command on
 * this client's command topic; the reply here only says whether the ring was sent, and the name
 * to show as the room's title.
 */
package com.obtetec.gettaxi.chatting.api;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.chatting.item.ChatRingResult;
import com.obtetec.gettaxi.net.HttpConnection;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class DoWidChatRing extends AsyncTask<DoWidChatRing.Request, Void, ChatRingResult> {

    public OnTaskCompleted<ChatRingResult> listener;
    public TaxiApp app;

    public DoWidChatRing(TaxiApp app, OnTaskCompleted<ChatRingResult> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public ChatRingResult doInBackground(Request... params) {
        HttpConnection httpConnection = new HttpConnection();
        try {
            Request arg = params[0];
            JSONObject json = new JSONObject();
            json.put("client_id", arg.clientId);
            json.put("work_id", arg.workId);
            json.put("app_id", app.getString(R.string.appTypeNew));
            json.put("cmd", "ring");
            httpConnection.setUrl("https://api.cab-service.example/api/chatroom/v1/Ring");
            httpConnection.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);
            if (httpConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                return new ChatRingResult(new JSONObject(httpConnection.getResponseData()));
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onPostExecute(ChatRingResult result) {
        super.onPostExecute(result);
        if (listener != null) listener.onTaskCompleted(result);
    }

    public class Request {
        public String clientId;
        public String workId;

        public Request(String clientId, String workId) {
            this.clientId = clientId;
            this.workId = workId;
        }
    }
}
