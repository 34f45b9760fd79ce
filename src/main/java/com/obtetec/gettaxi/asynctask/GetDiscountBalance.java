/*
 * Fetches the discount (coupon money) balance of a phone, the app's own when none is given, from
 * the redeem service that RedeemDiscountBillP2 posts to. The reply is read into a PrePayBalanceP2
 * (balance, pending balance, message); the listener gets it, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PrePayBalanceP2;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDiscountBalance extends RedeemServiceTask<String, PrePayBalanceP2> {

    public GetDiscountBalance(TaxiApp app, OnTaskCompleted<PrePayBalanceP2> listener) {
        super(app, listener, "balance");
    }

    @Override
    void putParams(JSONObject json, String[] params) throws JSONException {
        if (params.length > 0 && params[0] != null) {
            json.put("Phone", params[0]);
        }
        json.put("Source", app.getString(R.string.appTypeNew));
    }

    @Override
    PrePayBalanceP2 read(JSONObject reply) {
        return new PrePayBalanceP2(reply);
    }
}
