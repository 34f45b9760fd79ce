/*
 * Asks the chat server for this member's MQTT broker settings (MqttInfoItem) and hands them, or
 * null on any failure, to the listener on the main thread.
 */
package com.obtetec.gettaxi.chatting.api;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.chatting.item.MqttInfoItem;
import com.obtetec.gettaxi.net.HttpConnection;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class GetMqttInfo extends AsyncTask<Void, Void, MqttInfoItem> {

    /**
     * May be null. In that case the result is not passed on.
     */
    public OnTaskCompleted<MqttInfoItem> listener;

    public GetMqttInfo(OnTaskCompleted<MqttInfoItem> listener) {
        this.listener = listener;
    }

    @Override
    public MqttInfoItem doInBackground(Void... params) {
        HttpConnection httpConnection = new HttpConnection();
        try {
            TaxiApp app = (TaxiApp) TaxiApp.getAppContext();
            JSONObject json = new JSONObject();
            // The client id is "user." followed by the member's phone, the same form DoChatAnswer
            // sends.
            json.put("client_id", "user." + app.getPhone());
            json.put("app_id", app.getString(R.string.appTypeNew));
            json.put("os", "android");
            httpConnection.setUrl("https://api.cab-service.example/api/chatroom/v1/MqttInfo");
            httpConnection.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);
            // Any status other than 200 falls through to the null below. So does any exception
            // from building the request, the call or parsing the reply, because it is caught
            // without logging.
            if (httpConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                return new MqttInfoItem(new JSONObject(httpConnection.getResponseData()));
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onPostExecute(MqttInfoItem result) {
        super.onPostExecute(result);
        if (listener != null) listener.onTaskCompleted(result);
    }
}
