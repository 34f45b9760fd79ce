/*
 * Adds riders to the car-pool of a signing on the signing service (ppe_exec_sp). Params: company
 * id, signing no, quota ("-1" for none), the riders' QR code data, task id (may be null), method,
 * whether the signing is of the new version. The listener, when given, gets a Response (success,
 * message, the riders now in the car-pool, quota count, task, quota), or null after a logged
 * failure.
 */
package com.obtetec.gettaxi.asynctask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;

import org.json.JSONException;
import org.json.JSONObject;

public class SigningCarpoolAdd extends SigningCarpoolTask {

    public SigningCarpoolAdd(TaxiApp app, OnTaskCompleted<Response> listener) {
        super(app, listener);
    }

    @Override
    void putParams(JSONObject json, String[] params) throws JSONException {
        json.put("exec_spid", "ppe_carpool_add");
        json.put("quota", params[2]);
        json.put("qrcode", params[3]);
        json.put("task_id", params[4] != null ? params[4] : "");
        json.put("method", params[5]);
        json.put("new_version", params[6]);
    }
}
