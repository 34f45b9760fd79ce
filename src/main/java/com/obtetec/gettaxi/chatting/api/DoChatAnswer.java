/*
 * Accepts a chat request for a work id: tells the chat server that this member ("user." and the
 * phone) talks with the given client (the driver "mid.<id>" or the service desk). The request body
 * is built when the task is made, so a bad value fails there with a JSONException.
 */
package com.obtetec.gettaxi.chatting.api;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.chatting.item.ChatAnsResult;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class DoChatAnswer extends AsyncTask<Void, Void, ChatAnsResult> {

    public OnTaskCompleted<ChatAnsResult> listener;
    public JSONObject body;

    public DoChatAnswer(String workId, String clientId, OnTaskCompleted<ChatAnsResult> listener) throws JSONException {
        this.listener = listener;
        TaxiApp app = (TaxiApp) TaxiApp.getAppContext();
        body = new JSONObject();
        body.put("work_id", workId);
        body.put("client_id", "user." + app.getPhone());
        body.put("to_client_id", clientId);
        body.put("cmd", "talk");
    }

    @Override
    public ChatAnsResult doInBackground(Void... params) {
        HttpConnection httpConnection = new HttpConnection();
        try {
            httpConnection.setUrl("https://api.cab-service.example/api/chatroom/v1/Answer");
            httpConnection.post(body.toString(), HttpConnection.MEDIA_TYPE_JSON);
            if (httpConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                return new ChatAnsResult(new JSONObject(httpConnection.getResponseData()));
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ChatAnsResult result) {
        super.onPostExecute(result);
        if (listener != null) listener.onTaskCompleted(result);
    }
}
