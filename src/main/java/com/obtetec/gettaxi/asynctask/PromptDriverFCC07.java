/*
 * Submits a payment request described by a Request to the payment gateway and reduces the reply to
 * a String array. On status OK the array holds akey and rt_mid; otherwise it holds a single
 * description, and it is null if anything throws. Most Request fields are copied one-to-one into
 * the JSON. The work id, the e-wallet version tag, the prepaid company id and any dynamic fields
 * are added only under conditions. app and listener have no constructor and must be set before
 * execute, and Request is an inner class, so it is created through an instance of this task.
 */
package com.obtetec.gettaxi.asynctask;

import android.net.Uri;
import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;

import java.util.HashMap;

import org.json.JSONObject;

public class PromptDriverFCC07 extends AsyncTask<PromptDriverFCC07.Request, Void, String[]> {
    public TaxiApp app;
    public OnTaskCompleted<String[]> listener;

    @Override
    public String[] doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            // Only the first Request is used.
            Request param = params[0];

            JSONObject json = new JSONObject();

            // org.json's put with a null value removes the key, so Request fields left null are
            // simply absent from the JSON.
            json.put("target", "pay_hgw");
            json.put("token", "FCC07");
            json.put("evtid", "0");
            json.put("qrid", param.qrid);
            json.put("encode", param.encode);
            json.put("nodiscount", param.noDiscount);
            json.put("pay_method", param.pay_method);
            json.put("driver_text", param.driver_text);
            json.put("memid", app.getPhone());
            json.put("ppe_nego_fee", param.nego_fee);
            json.put("bonus", param.bonus);
            json.put("ppe_nego", param.ppe_nego);
            json.put("akey", param.akey);
            json.put("getfare", param.isGetFare);
            json.put("source", app.getString(R.string.appTypeNew));
            json.put("os_type", "android");

            json.put("ppe_id", param.ppeId);
            json.put("ppe_prepaid_bill_type", param.billType);
            json.put("orderdesc", param.orderDesc);
            json.put("sysid", param.sysid);
            json.put("syswid", param.syswid);

            json.put("mkt_tag", param.mktTag);
            json.put("points", param.points);
            json.put("amount", param.amount);
            json.put("expire_date", param.expireDate);
            json.put("mkt_action_id", param.mktActionId);
            json.put("pid", param.pid);
            json.put("taskId", param.taskId);
            json.put("ppe_comid", param.ppeComid);
            json.put("TicketId", param.selectedTicket);

            // Fall back to the focused work's id when no dphwid is given
            String workId = (param.dphwid != null && param.dphwid.length() > 0) ? param.dphwid : (app.getFocusWork() != null) ? app.getFocusWork().getWorkId() : "";
            json.put("dphwid", workId);

            // Select the e-wallet flow version for this payment
            if (param.pay_method.equals("point") ||
                    (param.pay_method.equals("8") && param.billType.equals("2")) ||
                    (param.orderDesc.equals(app.getString(R.string.mpoint_add_point)) && param.qrid.equals("54405")) ||
                    (param.orderDesc.equals(app.getString(R.string.mpoint_add_point)) && param.qrid.equals("54413") && param.billType.equals("2"))) {
                json.put("ver_e-wallet", "20220411");
            }

            else if (param.pay_method.equals("dpoint") && (param.orderDesc.equals(app.getString(R.string.mpay_confirm_fare_title)))
                    || (param.orderDesc.equals(app.getString(R.string.mpoint_add_point)) && param.qrid.equals("54413"))) {
                json.put("ver_e-wallet", "dpointP2");
            }


            // companyId must not be null; it is sent only when non-empty.
            if(param.companyId.length() > 0){
                json.put("ppe_prepaid_comid", param.companyId);
            }

            // Dynamic fields
            if (param.dynamicMap != null) {
                // Dynamic entries are written last, so they overwrite any same-named key set
                // above; a dphwid entry, for instance, replaces the computed work id.
                for (String key : param.dynamicMap.keySet()) {
                    json.put(key, param.dynamicMap.get(key));
                }
            }

            // URL
            Uri.Builder builder = Uri.parse("https://payment.example/redir/get.do/tohgw").buildUpon();
            // appendQueryParameter encodes the JSON into the URL.
            builder.appendQueryParameter("json", json.toString());
            http.setUrl(builder.toString());
            // 執行
            http.send();
            JSONObject r = new JSONObject(http.getResponseData());
            // 轉換回應訊息
            if ("OK".equals(r.getString("status"))) {
                // getString throws if akey or rt_mid is missing, turning an OK reply without them
                // into null.
                return new String[]{r.getString("akey"), r.getString("rt_mid")};
            }
            // A failure gives a one-element array, so callers tell it from the two-element success
            // by its length.
            return new String[]{r.optString("desc").length() > 0 ? r.optString("desc") : app.getString(R.string.no_resp)};
        } catch (Exception e) {
        }
        // Exceptions are swallowed, so null means the request or parsing failed.
        return null;
    }

    @Override
    public void onPostExecute(String[] values) {
        super.onPostExecute(values);
        // A null listener is skipped, and a null result is passed through as is.
        if (listener != null) {
            listener.onTaskCompleted(values);
        }
    }

    public class Request {
        public String qrid;
        public String encode;
        public String noDiscount;
        public String pay_method;
        public String driver_text;
        public String bonus;
        public String nego_fee;
        public String ppe_nego;
        public String akey;
        public String isGetFare;
        public String ppeId;
        public String billType;
        public String orderDesc;
        public String sysid;
        public String syswid;
        public String mktTag;
        public String points;
        public String amount;
        public String expireDate;
        public String mktActionId;
        public String pid;
        public String taskId;
        public String ppeComid;
        public String selectedTicket;

        /**
         * Extra key/value pairs copied into the request JSON.
         */
        public HashMap<String, String> dynamicMap;
        /**
         * When non-empty, it takes precedence over the focused work's id.
         */
        public String dphwid;

        /**
         * Must be non-null, since its length is read unconditionally.
         */
        public String companyId;

    }
}
