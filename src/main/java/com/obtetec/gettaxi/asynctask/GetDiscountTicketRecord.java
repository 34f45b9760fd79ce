/*
 * Fetches one page of the member's discount ticket records from the redeem service of
 * RedeemDiscountBillP2, paged and answered like GetDiscountRecordP2 (Request: sn, tab). The
 * listener gets the Response, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;

public class GetDiscountTicketRecord extends GetDiscountRecordP2 {

    public GetDiscountTicketRecord(TaxiApp app, OnTaskCompleted<Response> listener) {
        super(app, listener, "ticket/record");
    }
}
