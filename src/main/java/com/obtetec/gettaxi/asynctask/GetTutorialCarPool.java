/*
 * Fetches the picture tutorial of signing car-pools for an app type (Request.appType) from the
 * advertisement service of GetAdvertisementData. Each entry of "gallery" becomes a
 * TutorialGallery; the listener gets the list, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.TutorialGallery;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only the app type from the Request is sent. There is no phone and no app resource value, so the
 * reply depends on nothing about the member.
 */
public class GetTutorialCarPool extends AsyncTask<GetTutorialCarPool.Request, Void, ArrayList<TutorialGallery>> {
    public TaxiApp app;
    public OnTaskCompleted<ArrayList<TutorialGallery>> listener;

    public GetTutorialCarPool(TaxiApp app, OnTaskCompleted<ArrayList<TutorialGallery>> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public ArrayList<TutorialGallery> doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            // The app type comes from the caller's Request rather than from R.string.appTypeNew,
            // so a caller can ask for another app type's tutorial.
            json.put("app_type", request.appType);

            http.setUrl("https://api.service.example/api/v2/tutorial/carpool");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // A status other than 200 returns null without logging anything; only parse failures
            // reach CrashUtil.
            if (http.getResponseCode() == 200) {
                ArrayList<TutorialGallery> list = new ArrayList<>();
                // A reply without "gallery" throws and becomes a logged null, while an empty
                // "gallery" gives an empty list.
                JSONArray array = new JSONObject(http.getResponseData()).getJSONArray("gallery");
                for (int i = 0; i < array.length(); i++) {
                    // If any entry isn't an object, getJSONObject throws and the entire list is
                    // lost rather than only that entry.
                    list.add(new TutorialGallery(array.getJSONObject(i)));
                }
                return list;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<TutorialGallery> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * Request is a non-static inner class, so callers build it from a task instance, as task.new
     * Request(type).
     */
    public class Request {
        public String appType;

        public Request(String appType) {
            this.appType = appType;
        }
    }
}
