/*
 * Saves the member's name and employee code for a signing company (Request: company id, name,
 * employee code) on the signing service (ppe_exec_sp). Nothing waits for the reply; a failure is
 * only logged.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

/**
 * The result is true only for a 200 reply with Api_ret 1, false for any other parsed reply, and
 * null after a logged exception.
 */
public class SigningInfoUpdate extends AsyncTask<SigningInfoUpdate.Request, Void, Boolean> {
    public TaxiApp app;

    public SigningInfoUpdate(TaxiApp app) {
        this.app = app;
    }

    @Override
    public Boolean doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            // Only the first Request is read; calling with none throws and is logged.
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("exec_spid", "ppe_info_update");
            // The phone identifies the member, and the Request supplies the company and the name
            // and employee code to save under it.
            json.put("tel", app.getPhone());
            json.put("ppe_comid", request.companyId);
            json.put("mem_name", request.name);
            json.put("em_code", request.emCode);

            http.setUrl("https://payapi.example/ebill/ppe_exec_sp.php");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // The body is parsed before the code is checked, so a non-JSON body throws and gives
            // null even on a 200.
            JSONObject result = new JSONObject(http.getResponseData());
            // A 200 with Api_ret other than 1, or with none at all since a missing value reads as
            // 0, yields false.
            return http.getResponseCode() == 200 && result.optInt("Api_ret") == 1;
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    public class Request {
        public String companyId;
        public String name;
        public String emCode;

        public Request(String companyId, String name, String emCode) {
            this.companyId = companyId;
            this.name = name;
            this.emCode = emCode;
        }
    }
}
