/*
 * Fetches the QR code a car-pool rider scans to join this member's signing (Request: company id,
 * quota, new-version flag) from the signing service (ppe_exec_sp). The listener gets a Response
 * (the QR data and a message), or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class SigningCarpoolQrcodeGet extends AsyncTask<SigningCarpoolQrcodeGet.Request, Void, SigningCarpoolQrcodeGet.Response> {
    public TaxiApp app;
    public OnTaskCompleted<SigningCarpoolQrcodeGet.Response> listener;

    public SigningCarpoolQrcodeGet(TaxiApp app, OnTaskCompleted<SigningCarpoolQrcodeGet.Response> listener) {
        this.app = app;
        this.listener = listener;
    }

    /**
     * Posts a JSON body to the ppe_exec_sp endpoint, where "exec_spid" picks the call. The
     * member's phone comes from the app, not from the Request.
     */
    @Override
    public SigningCarpoolQrcodeGet.Response doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            // Only the first Request is used; calling with none throws, which is logged and gives
            // null.
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("exec_spid", "ppe_carpool_qrcode");
            json.put("tel", app.getPhone());
            json.put("ppe_comid", request.companyId);
            json.put("quota", request.quota);
            // The flag goes out as the string "true" or "false", not as a JSON boolean.
            json.put("new_version", String.valueOf(request.isNewVersion));

            http.setUrl("https://payapi.example/ebill/ppe_exec_sp.php");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // The body is parsed before the code is checked, so a non-JSON body throws and is
            // logged and gives null, whatever the status.
            JSONObject result = new JSONObject(http.getResponseData());
            // Both conditions must hold. A missing Api_ret reads as 0, so a 200 without it falls
            // through to null, and a successful reply without "payload" throws.
            if (http.getResponseCode() == 200 && result.optInt("Api_ret") == 1) {
                JSONObject payload = result.getJSONObject("payload");
                // optString gives "" for a missing qr_data or msg, so a success can carry an empty
                // QR string; success is told apart from failure by null, not by content.
                return new Response(payload.optString("qr_data"), payload.optString("msg"));
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(SigningCarpoolQrcodeGet.Response result) {
        super.onPostExecute(result);
        // The listener gets null on every failed path, whether the network failed or the server
        // answered with an Api_ret other than 1.
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Request {
        public String companyId;
        public String quota;
        public boolean isNewVersion;

        public Request(String companyId, String quota, boolean isNewVersion) {
            this.companyId = companyId;
            this.quota = quota;
            this.isNewVersion = isNewVersion;
        }
    }

    /**
     * Built only from a successful reply, holding the QR payload and the server's message.
     */
    public class Response {
        public String qrData;
        public String msg;

        public Response(String qrData, String msg) {
            this.qrData = qrData;
            this.msg = msg;
        }

        public String getQrData() {
            return qrData;
        }

        public String getMsg() {
            return msg;
        }
    }
}
