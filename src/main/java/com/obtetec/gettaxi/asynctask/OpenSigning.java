/*
 * Opens (joins) a company signing for a member on the signing service (ppe_exec_sp). Params:
 * phone, company id, the member id in that company ("" when the company keys members by phone).
 * The listener gets a Response whose payload holds the message to show, or null after a logged
 * failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

/**
 * The nested Response and Payload types are inner classes, so each instance belongs to an
 * OpenSigning task and is built only inside doInBackground.
 */
public class OpenSigning extends AsyncTask<String, Void, OpenSigning.Response> {
    public TaxiApp app;
    public OnTaskCompleted<OpenSigning.Response> listener;

    public OpenSigning(TaxiApp app, OnTaskCompleted<OpenSigning.Response> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public OpenSigning.Response doInBackground(String... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("exec_spid", "ppe_open_signing");
            json.put("tel", params[0]);
            json.put("ppe_comid", params[1]);
            // Fewer than two params throws ArrayIndexOutOfBoundsException, which is logged and
            // gives null. A missing third param is sent as "".
            json.put("mem_id", params.length > 2 ? params[2] : "");

            http.setUrl("https://payapi.example/ebill/ppe_exec_sp.php");
            // The body is raw JSON with a JSON media type, not the single "json" form field used
            // by the form-posting tasks.
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // The body is parsed before the status check, so a non-JSON reply logs an exception
            // even when the code is not 200. A non-200 JSON reply returns null.
            JSONObject result = new JSONObject(http.getResponseData());
            if (http.getResponseCode() == 200) {
                JSONObject payload = result.optJSONObject("payload");
                // Missing fields fall back to defaults. Api_ret becomes 0 when absent, and Payload
                // is null without "payload". For example, {"Api_ret":1,"payload":{"msg":"done"}}
                // gives Response(1, Payload("done")), while {"Api_ret":-1} gives Response(-1,
                // null).
                return new Response(result.optInt("Api_ret"), payload != null ? new Payload(payload.optString("msg", null)) : null);
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(OpenSigning.Response result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Response {
        public int apiRet;
        public Payload payload;

        public Response(int apiRet, Payload payload) {
            this.apiRet = apiRet;
            this.payload = payload;
        }

        public int getApiRet() {
            return apiRet;
        }

        public Payload getPayload() {
            return payload;
        }
    }

    public class Payload {
        public String msg;

        public Payload(String msg) {
            this.msg = msg;
        }

        /**
         * This is null when the payload has no "msg" key, because optString was given null as the
         * fallback.
         */
        public String getMsg() {
            return msg;
        }
    }
}
