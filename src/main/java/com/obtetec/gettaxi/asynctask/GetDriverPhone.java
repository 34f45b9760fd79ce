/*
 * Asks the talk backend on a background thread for other phone numbers of a driver, identified by
 * wid and wid type together with the customer's phone and app id. A 200 reply with a non-empty
 * Dialnolist becomes a Response holding the Hint text and one Dial per entry. Every other outcome,
 * including exceptions swallowed by the empty catch, gives null. The listener, when set, receives
 * the result on the main thread.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;

import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Description:取得該司機其他電話
 */

public class GetDriverPhone extends AsyncTask<GetDriverPhone.Request, Void, GetDriverPhone.Response> {

    public static String MODE_IN_TIME = "1";
    public static String MODE_BOOKING = "2";

    public OnTaskCompleted<Response> listener;
    public TaxiApp app;

    public GetDriverPhone(TaxiApp app, OnTaskCompleted<Response> listener) {
        this.listener = listener;
        this.app = app;
    }

    @Override
    public Response doInBackground(Request... params) {
        HttpConnection httpConnection = new HttpConnection();
        try {
            //region 參數
            Request arg = params[0];
            JSONObject json = new JSONObject();
            json.put("IdType", "CUST");
            json.put("Phone", app.getPhone());
            json.put("Wid", arg.wid);
            json.put("WidType", arg.widType);
            json.put("Appid", app.getString(R.string.appTypeNew));
            //endregion
            //region 連線
            httpConnection.setUrl("https://payapi.backend.example/talkdc/Talkdc.php");
            httpConnection.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);
            //endregion
            if (httpConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                // A null or non-JSON body throws here and the catch returns null.
                JSONObject resultJson = new JSONObject(httpConnection.getResponseData());
                JSONArray dialJSONArray = resultJson.optJSONArray("Dialnolist");
                // A missing or empty Dialnolist returns null rather than an empty Response, so the
                // listener sees no difference between "no numbers" and a failed request.
                if (dialJSONArray != null && dialJSONArray.length() > 0) {
                    ArrayList<Dial> dialList = new ArrayList<>();
                    for (int i = 0; i < dialJSONArray.length(); i++) {
                        // getJSONObject throws on a non-object entry, which discards the whole
                        // list; optString gives an empty string for a missing btnTitle or phone.
                        JSONObject dialJSON = dialJSONArray.getJSONObject(i);
                        dialList.add(new Dial(dialJSON.optString("btnTitle"), dialJSON.optString("phone")));
                    }
                    return new Response(resultJson.optString("Hint"), dialList);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }


    @Override
    public void onPostExecute(Response result) {
        super.onPostExecute(result);
        // Exceptions thrown by the listener are not caught here.
        if (listener != null) listener.onTaskCompleted(result);
    }


    /**
     * Request, Response and Dial are inner classes, so they can only be created through a
     * GetDriverPhone instance.
     */
    public class Request {
        public String wid;
        public String widType;

        public Request(String wid, String widType) {
            this.wid = wid;
            this.widType = widType;
        }
    }

    public class Response {
        public ArrayList<Dial> dialList;
        public String hint;

        public Response(String hint, ArrayList<Dial> dialList) {
            this.hint = hint;
            this.dialList = dialList;
        }

        public ArrayList<Dial> getDialList() {
            return dialList;
        }

        public String getHint() {
            return hint;
        }
    }

    public class Dial {
        public String btnTitle;
        public String phone;

        public Dial(String btnTitle, String phone) {
            this.btnTitle = btnTitle;
            this.phone = phone;
        }

        public String getPhone() {
            return phone;
        }

        public String getBtnTitle() {
            return btnTitle;
        }
    }
}
