/*
 * Fetches one page of the member's discount (stored value) records from the redeem service of
 * RedeemDiscountBillP2: Request.sn is the sn the last page ended with ("" for the first),
 * Request.tab the record kind the screen shows. The listener gets a Response (success, message,
 * next sn, "0" at the end, and the PointRecords), or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDiscountRecordP2 extends RedeemServiceTask<GetDiscountRecordP2.Request, RedeemServiceTask.Response> {

    public GetDiscountRecordP2(TaxiApp app, OnTaskCompleted<Response> listener) {
        this(app, listener, "discount/record");
    }

    GetDiscountRecordP2(TaxiApp app, OnTaskCompleted<Response> listener, String path) {
        super(app, listener, path);
    }

    @Override
    void putParams(JSONObject json, Request[] params) throws JSONException {
        json.put("Sn", params[0].sn);
        json.put("Tab", params[0].tab);
    }

    @Override
    Response read(JSONObject reply) throws JSONException {
        return readRecords(reply);
    }

    public class Request {
        public String sn;
        public int tab;

        public Request(String sn, int tab) {
            this.sn = sn;
            this.tab = tab;
        }
    }
}
