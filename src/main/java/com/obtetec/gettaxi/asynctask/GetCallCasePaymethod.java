/*
 * Fetches the pay methods a call-case account may choose for an order, through
 * GetCallCaseChoices; the listener gets the list, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.callcase.data.CallCaseSelectedItem;

import java.util.ArrayList;

public class GetCallCasePaymethod extends GetCallCaseChoices {
    public TaxiApp app;

    public GetCallCasePaymethod(TaxiApp app, OnTaskCompleted<ArrayList<CallCaseSelectedItem>> listener, String account, String password) {
        super(listener, account, password, "paymethods");
        this.app = app;
    }
}
