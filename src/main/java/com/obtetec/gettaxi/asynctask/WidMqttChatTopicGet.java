/*
 * Fetches the MQTT chat topics of one work (Request.workId) from the work service of
 * GetWorkIdState: the topics this passenger publishes to and those to subscribe to for the driver
 * and the service desk. The listener gets them as a Result, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The request runs in doInBackground on a worker thread. onPostExecute then delivers the Result,
 * or null, to the listener on the main thread.
 */
public class WidMqttChatTopicGet extends AsyncTask<WidMqttChatTopicGet.Request, Void, WidMqttChatTopicGet.Result> {
    public TaxiApp app;
    public OnTaskCompleted<WidMqttChatTopicGet.Result> listener;

    public WidMqttChatTopicGet(TaxiApp app, OnTaskCompleted<WidMqttChatTopicGet.Result> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public WidMqttChatTopicGet.Result doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            // Only the first Request is read. Running the task with no Request throws inside the
            // try, and that ends in a logged failure and null.
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("work_id", request.workId);
            json.put("phone", app.getPhone());
            json.put("source", app.getString(R.string.appTypeNew));

            // The JSON request is sent as the single form field "json".
            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://wid.taxi-service.example/ccapp/cgi/get.do/widMqttChatTopicGet");
            http.post(data);

            JSONObject result = new JSONObject(http.getResponseData());
            // A status other than "OK" returns null, just like a failure.
            if ("OK".equals(result.getString("status"))) {
                // getJSONArray throws when "publish" or "subscribe" is missing or is not an array.
                // Such an "OK" reply therefore also ends in null rather than in empty lists.
                return new Result(toList(result.getJSONArray("publish")), toList(result.getJSONArray("subscribe")));
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(WidMqttChatTopicGet.Result result) {
        super.onPostExecute(result);
        // The listener may be null, in which case the result is discarded.
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Request {
        public String workId;

        public Request(String workId) {
            this.workId = workId;
        }
    }

    /**
     * Copies the array in order through getString. For example, ["a","b"] gives [a, b], and an
     * empty array gives an empty list.
     */
    private static ArrayList<String> toList(JSONArray array) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * Result keeps the lists it is given, and the getters return those same lists. A caller that
     * changes a returned list changes this Result too.
     */
    public class Result {
        public ArrayList<String> publish;
        public ArrayList<String> subscribe;

        public Result(ArrayList<String> publish, ArrayList<String> subscribe) {
            this.publish = publish;
            this.subscribe = subscribe;
        }

        public ArrayList<String> getPublish() {
            return publish;
        }

        public ArrayList<String> getSubscribe() {
            return subscribe;
        }
    }
}
