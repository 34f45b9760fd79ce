/*
 * Fetches one page of the prepaid records of a signing company (Request: company id, sn the last
 * page ended with, record type) from the redeem service of RedeemDiscountBillP2, answered like
 * GetDiscountRecordP2. The listener gets the Response, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPrePayRecordP2 extends RedeemServiceTask<GetPrePayRecordP2.Request, RedeemServiceTask.Response> {

    public GetPrePayRecordP2(TaxiApp app, OnTaskCompleted<Response> listener) {
        super(app, listener, "prepay/record");
    }

    @Override
    void putParams(JSONObject json, Request[] params) throws JSONException {
        json.put("CompanyId", params[0].companyId);
        json.put("Sn", params[0].sn);
        json.put("Type", params[0].type);
    }

    @Override
    Response read(JSONObject reply) throws JSONException {
        return readRecords(reply);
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
}
