/*
 * Fetches one page of the member's discount (stored value) records from the redeem service of
 * RedeemDiscountBillP2: Request.sn is the sn the last page ended with ("" for the first),
 * Request.tab the record kind the screen shows. The listener gets a Response (success, message,
 * next sn, "0" at the end, and the PointRecords), or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PointRecord;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDiscountRecordP2 extends AsyncTask<GetDiscountRecordP2.Request, Void, GetDiscountRecordP2.Response> {
    public TaxiApp app;
    public OnTaskCompleted<GetDiscountRecordP2.Response> listener;

    public GetDiscountRecordP2(TaxiApp app, OnTaskCompleted<GetDiscountRecordP2.Response> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public GetDiscountRecordP2.Response doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("Phone", app.getPhone());
            json.put("Sn", request.sn);
            json.put("Tab", request.tab);

            http.setUrl("https://redeem.service.example/api/v1/discount/record");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            JSONObject result = new JSONObject(http.getResponseData());
            if (http.getResponseCode() == 200) {
                ArrayList<PointRecord> list = new ArrayList<>();
                JSONArray array = result.optJSONArray("List");
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(new PointRecord(array.getJSONObject(i)));
                }
                return new Response(result.optBoolean("Success"), result.optString("Msg"), result.optString("Sn", "0"), list);
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(GetDiscountRecordP2.Response result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Request {
        public String sn;
        public int tab;

        public Request(String sn, int tab) {
            this.sn = sn;
            this.tab = tab;
        }
    }

    public class Response {
        public boolean success;
        public String msg;
        public String sn;
        public ArrayList<PointRecord> list;

        public Response(boolean success, String msg, String sn, ArrayList<PointRecord> list) {
            this.success = success;
            this.msg = msg;
            this.sn = sn;
            this.list = list;
        }

        public boolean isSuccess() {
            return success;
        }

        /** The server's message, shown when the request failed. */
        public String getMsg() {
            return msg;
        }

        /** The sn to ask for the next page with; "0" when there are no more records. */
        public String getSn() {
            return sn;
        }

        public ArrayList<PointRecord> getList() {
            return list;
        }
    }
}
