/*
 * Fetches one discount ticket (Request.ticketId, the one picked for this ride) from the redeem
 * service, and reads its amount into a PrePayBalanceP2 like GetDiscountBalance. The listener gets
 * it, or null when the ticket cannot be used or after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PrePayBalanceP2;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDiscountTicketByID extends RedeemServiceTask<GetDiscountTicketByID.Request, PrePayBalanceP2> {

    public GetDiscountTicketByID(TaxiApp app, OnTaskCompleted<PrePayBalanceP2> listener) {
        super(app, listener, "ticket");
    }

    @Override
    void putParams(JSONObject json, Request[] params) throws JSONException {
        json.put("TicketId", params[0].ticketId);
        json.put("Source", app.getString(R.string.appTypeNew));
    }

    @Override
    PrePayBalanceP2 read(JSONObject reply) {
        return new PrePayBalanceP2(reply);
    }

    public class Request {
        public String ticketId;

        public Request(String ticketId) {
            this.ticketId = ticketId;
        }
    }
}
