/*
 * Fetches the function buttons of one page of the app (its name is sent as "page") from the
 * member service of GetMemberProfile. The "buttons" array becomes FunctionButtons through
 * FunctionButton.initByJsonArray; the listener gets them, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.FunctionButton;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Being abstract, this class runs only through a subclass, which passes the page name through the
 * package-private constructor; GetPersonalPageButton, for example, passes "personal". The subclass
 * inherits all of the request and reply handling unchanged.
 */
public abstract class GetPageButton extends AsyncTask<Void, Void, ArrayList<FunctionButton>> {
    public TaxiApp app;
    public OnTaskCompleted<ArrayList<FunctionButton>> listener;

    /**
     * This value is fixed per task and is sent unchanged as the "page" field, so one task only
     * ever asks for one page's buttons.
     */
    private final String page;

    GetPageButton(TaxiApp app, OnTaskCompleted<ArrayList<FunctionButton>> listener, String page) {
        this.app = app;
        this.listener = listener;
        this.page = page;
    }

    @Override
    public ArrayList<FunctionButton> doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("phone", app.getPhone());
            json.put("source", app.getString(R.string.appTypeNew));
            json.put("page", page);

            // The whole JSON body travels as the value of a single "json" entry in a one-entry
            // map, instead of as a raw body with MEDIA_TYPE_JSON like the other posts.
            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://cc.backend.example/ccapp/cgi/get.do/funcButtonGet");
            http.post(data);

            // No response code is checked: a reply that isn't JSON, or that has no "status",
            // throws here or on the next line and ends in the catch.
            JSONObject result = new JSONObject(http.getResponseData());
            if ("OK".equals(result.getString("status"))) {
                return FunctionButton.initByJsonArray(result.getJSONArray("buttons"));
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        // Null stands both for a status other than exactly "OK" and for any caught exception, so
        // the listener can't tell them apart.
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<FunctionButton> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
