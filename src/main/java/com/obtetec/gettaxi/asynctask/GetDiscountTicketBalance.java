/*
 * Fetches the total of the member's discount tickets (balance and pending balance) from the
 * redeem service of RedeemDiscountBillP2, read into a PrePayBalanceP2 like GetDiscountBalance.
 * The listener gets it, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PrePayBalanceP2;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDiscountTicketBalance extends RedeemServiceTask<Void, PrePayBalanceP2> {

    public GetDiscountTicketBalance(TaxiApp app, OnTaskCompleted<PrePayBalanceP2> listener) {
        super(app, listener, "ticket/balance");
    }

    @Override
    void putParams(JSONObject json, Void[] params) throws JSONException {
        json.put("Source", app.getString(R.string.appTypeNew));
    }

    @Override
    PrePayBalanceP2 read(JSONObject reply) {
        return new PrePayBalanceP2(reply);
    }
}
