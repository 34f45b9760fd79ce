/*
 * After a rating (Request: stars, work id, driver mid) asks the passenger service of
 * GetTermReadTime what follows: an in-app review, the store page or a survey, with the alert
 * texts. The reply is read into a RatingScoreInfo; the listener gets it, or null after a logged
 * failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.RatingScoreInfo;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class GetScorePermit extends AsyncTask<GetScorePermit.Request, Void, RatingScoreInfo> {
    public TaxiApp app;
    public OnTaskCompleted<RatingScoreInfo> listener;

    public GetScorePermit(TaxiApp app, OnTaskCompleted<RatingScoreInfo> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public RatingScoreInfo doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("phone", app.getPhone());
            json.put("app_type", app.getString(R.string.appTypeNew));
            json.put("os_type", "android");
            json.put("rating", request.rating);
            json.put("work_id", request.workId);
            json.put("mid", request.mid);

            http.setUrl("https://feservice.example/api/passgener/v1/GetScorePermit");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            if (http.getResponseCode() == 200) {
                return new RatingScoreInfo(new JSONObject(http.getResponseData()));
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(RatingScoreInfo result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Request {
        public int rating;
        public String workId;
        public String mid;

        public Request(int rating, String workId, String mid) {
            this.rating = rating;
            this.workId = workId;
            this.mid = mid;
        }
    }
}
