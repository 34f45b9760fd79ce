/*
 * Fetches the discount tickets the member can use now from the redeem service of
 * RedeemDiscountBillP2, answered like GetDiscountRecordP2. The listener gets the Response, or
 * null after a logged failure.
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

public class GetDiscountUsableTicket extends AsyncTask<Void, Void, GetDiscountUsableTicket.Response> {
    public TaxiApp app;
    public OnTaskCompleted<GetDiscountUsableTicket.Response> listener;

    public GetDiscountUsableTicket(TaxiApp app, OnTaskCompleted<GetDiscountUsableTicket.Response> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public GetDiscountUsableTicket.Response doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("Phone", app.getPhone());

            http.setUrl("https://redeem.service.example/api/v1/ticket/usable");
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
    public void onPostExecute(GetDiscountUsableTicket.Response result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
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
