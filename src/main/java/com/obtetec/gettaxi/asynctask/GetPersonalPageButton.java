/*
 * Fetches the function buttons of the personal menu page (MenuMainPage) through GetPageButton; the listener gets
 * them, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.FunctionButton;

import java.util.ArrayList;

public class GetPersonalPageButton extends GetPageButton {

    public GetPersonalPageButton(TaxiApp app, OnTaskCompleted<ArrayList<FunctionButton>> listener) {
        super(app, listener, "personal");
    }
}
