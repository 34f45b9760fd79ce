/*
 * Fetches the prepaid balance of one signing company (Request.companyId) for this member from the
 * redeem service that RedeemDiscountBillP2 posts to. The reply is read into a PrePayBalanceP2;
 * the listener gets it, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PrePayBalanceP2;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPrePayBalanceP2 extends RedeemServiceTask<GetPrePayBalanceP2.Request, PrePayBalanceP2> {

    public GetPrePayBalanceP2(TaxiApp app, OnTaskCompleted<PrePayBalanceP2> listener) {
        super(app, listener, "prepay/balance");
    }

    @Override
    void putParams(JSONObject json, Request[] params) throws JSONException {
        json.put("CompanyId", params[0].companyId);
        json.put("Source", app.getString(R.string.appTypeNew));
    }

    @Override
    PrePayBalanceP2 read(JSONObject reply) {
        return new PrePayBalanceP2(reply);
    }

    public class Request {
        public String companyId;

        public Request(String companyId) {
            this.companyId = companyId;
        }
    }
}
