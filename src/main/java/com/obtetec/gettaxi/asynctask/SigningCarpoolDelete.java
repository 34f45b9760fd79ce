/*
 * Removes a rider from the car-pool of a signing on the signing service (ppe_exec_sp). Params:
 * company id, signing no, the rider's phone, whether the signing is of the new version. The
 * listener gets a Response as SigningCarpoolAdd's, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;

import org.json.JSONException;
import org.json.JSONObject;

public class SigningCarpoolDelete extends SigningCarpoolTask {

    public SigningCarpoolDelete(TaxiApp app, OnTaskCompleted<Response> listener) {
        super(app, listener);
    }

    @Override
    void putParams(JSONObject json, String[] params) throws JSONException {
        json.put("exec_spid", "ppe_carpool_delete");
        json.put("rider_tel", params[2]);
        json.put("new_version", params[3]);
    }
}
