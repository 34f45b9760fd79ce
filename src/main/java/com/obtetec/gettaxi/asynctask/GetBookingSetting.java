/*
 * Fetches the booking tabs the member may use (general, airport pick-up/drop-off, tour,
 * delivery...) with their rules from the booking API of DoBooking. Each entry of "Settings"
 * becomes a BookingSetting. A reply with "Msg" is a refusal: the message is kept with
 * setBookingSettingErrMsg and the listener, like after a logged failure, gets null.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBookingSetting extends AsyncTask<GetBookingSetting.Request, Void, ArrayList<BookingSetting>> {
    public TaxiApp app;
    public OnTaskCompleted<ArrayList<BookingSetting>> listener;

    public GetBookingSetting(TaxiApp app, OnTaskCompleted<ArrayList<BookingSetting>> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public ArrayList<BookingSetting> doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("AppType", request.appType);
            json.put("OsType", request.osType);
            json.put("Phone", request.phone);

            http.setUrl("https://booking-api.taxi-company.example/api/v9.0/bookingsetting");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            JSONObject result = new JSONObject(http.getResponseData());
            if (result.has("Msg")) {
                app.getMemberProfile().setBookingSettingErrMsg(result.optString("Msg"));
                return null;
            }
            app.getMemberProfile().setBookingSettingErrMsg("");
            ArrayList<BookingSetting> list = new ArrayList<>();
            JSONArray array = result.getJSONArray("Settings");
            for (int i = 0; i < array.length(); i++) {
                list.add(new BookingSetting(array.getJSONObject(i)));
            }
            return list;
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<BookingSetting> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Request {
        public String appType;
        public String osType;
        public String phone;

        public Request(String appType, String osType, String phone) {
            this.appType = appType;
            this.osType = osType;
            this.phone = phone;
        }
    }
}
