/*
 * Fetches one page of the prepaid records of a signing company (Request: company id, sn the last
 * page ended with, record type) from the redeem service of RedeemDiscountBillP2, answered like
 * GetDiscountRecordP2. The listener gets the Response, or null after a logged failure.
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

public class GetPrePayRecordP2 extends AsyncTask<GetPrePayRecordP2.Request, Void, GetPrePayRecordP2.Response> {
    public TaxiApp app;
    public OnTaskCompleted<GetPrePayRecordP2.Response> listener;

    public GetPrePayRecordP2(TaxiApp app, OnTaskCompleted<GetPrePayRecordP2.Response> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public GetPrePayRecordP2.Response doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("Phone", app.getPhone());
            json.put("CompanyId", request.companyId);
            json.put("Sn", request.sn);
            json.put("Type", request.type);

            http.setUrl("https://redeem.service.example/api/v1/prepay/record");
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
    public void onPostExecute(GetPrePayRecordP2.Response result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Request {
        public String companyId;
        public String sn;
        public String type;

        public Request(String companyId, String sn, String type) {
            this.companyId = companyId;
            this.sn = sn;
            this.type = type;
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
