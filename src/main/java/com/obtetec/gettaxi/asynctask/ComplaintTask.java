/*
 * The complaint calls of a trip on the passenger service of GetTermReadTime: each posts the
 * member's phone, the app type and the Request (member name, text, work id, question type, reply
 * method) to its path and reads the reply into its result; the listener gets the result, or the
 * call's failure value after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ComplaintTask<T> extends AsyncTask<ComplaintTask<T>.Request, Void, T> {
    public TaxiApp app;
    public OnTaskCompleted<T> listener;
    private final String path;
    private final T failure;

    ComplaintTask(TaxiApp app, OnTaskCompleted<T> listener, String path, T failure) {
        this.app = app;
        this.listener = listener;
        this.path = path;
        this.failure = failure;
    }

    /** Reads the service's reply (with its HTTP code) into the listener's result. */
    abstract T read(int code, JSONObject result) throws JSONException;

    @SafeVarargs
    @Override
    public final T doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("phone", app.getPhone());
            json.put("app_type", app.getString(R.string.appTypeNew));
            json.put("name", request.name);
            json.put("content", request.content);
            json.put("work_id", request.workId);
            json.put("type", request.type);
            json.put("recall", request.recall);

            http.setUrl("https://feservice.example/api/passgener/v1/" + path);
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            T result = read(http.getResponseCode(), new JSONObject(http.getResponseData()));
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return failure;
    }

    @Override
    public void onPostExecute(T result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Request {
        public String name;
        public String content;
        public String workId;
        public String type;
        public String recall;

        public Request(String name, String content, String workId, String type, String recall) {
            this.name = name;
            this.content = content;
            this.workId = workId;
            this.type = type;
            this.recall = recall;
        }
    }
}
