/*
 * Fetches the complaint record of a trip (Request as NewComplaintContent's; the work id picks it)
 * from the passenger service of GetTermReadTime. Each entry of "records" becomes a RatingRecord;
 * the listener gets the list, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.RatingRecord;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNewComplaintContent extends AsyncTask<GetNewComplaintContent.Request, Void, ArrayList<RatingRecord>> {
    public TaxiApp app;
    public OnTaskCompleted<ArrayList<RatingRecord>> listener;

    public GetNewComplaintContent(TaxiApp app, OnTaskCompleted<ArrayList<RatingRecord>> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public ArrayList<RatingRecord> doInBackground(Request... params) {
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

            http.setUrl("https://feservice.example/api/passgener/v1/GetNewComplaintContent");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            JSONObject result = new JSONObject(http.getResponseData());
            if (http.getResponseCode() == 200) {
                ArrayList<RatingRecord> list = new ArrayList<>();
                JSONArray array = result.getJSONArray("records");
                for (int i = 0; i < array.length(); i++) {
                    list.add(new RatingRecord(array.getJSONObject(i)));
                }
                return list;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<RatingRecord> result) {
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
