/*
 * Fetches the car-pool of a signing from the signing service (ppe_exec_sp). Params: company id,
 * signing no, whether the signing is of the new version. The listener gets a Response as
 * SigningCarpoolAdd's, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;

import org.json.JSONException;
import org.json.JSONObject;

public class SigningCarpoolGet extends SigningCarpoolTask {

    public SigningCarpoolGet(TaxiApp app, OnTaskCompleted<Response> listener) {
        super(app, listener);
    }

    @Override
    void putParams(JSONObject json, String[] params) throws JSONException {
        json.put("exec_spid", "ppe_carpool_get");
        json.put("new_version", params[2]);
    }
}
