/*
 * Fetches the discount tickets the member can use now from the redeem service of
 * RedeemDiscountBillP2, answered like GetDiscountRecordP2. The listener gets the Response, or
 * null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDiscountUsableTicket extends RedeemServiceTask<Void, RedeemServiceTask.Response> {

    public GetDiscountUsableTicket(TaxiApp app, OnTaskCompleted<Response> listener) {
        super(app, listener, "ticket/usable");
    }

    @Override
    void putParams(JSONObject json, Void[] params) {
    }

    @Override
    Response read(JSONObject reply) throws JSONException {
        return readRecords(reply);
    }
}
