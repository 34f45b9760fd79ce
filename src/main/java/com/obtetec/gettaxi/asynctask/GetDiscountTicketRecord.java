/*
 * Fetches one page of the member's discount ticket records from the redeem service of
 * RedeemDiscountBillP2, paged and answered like GetDiscountRecordP2 (Request: sn, tab). The
 * listener gets the Response, or null after a logged failure.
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

public class GetDiscountTicketRecord extends AsyncTask<GetDiscountTicketRecord.Request, Void, GetDiscountTicketRecord.Response> {
    public TaxiApp app;
    public OnTaskCompleted<GetDiscountTicketRecord.Response> listener;

    public GetDiscountTicketRecord(TaxiApp app, OnTaskCompleted<GetDiscountTicketRecord.Response> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public GetDiscountTicketRecord.Response doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("Phone", app.getPhone());
            json.put("Sn", request.sn);
            json.put("Tab", request.tab);

            http.setUrl("https://redeem.service.example/api/v1/ticket/record");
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
    public void onPostExecute(GetDiscountTicketRecord.Response result) {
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
