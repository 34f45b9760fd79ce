/*
 * Adds a further comment to the complaint record of a trip (Request: member name, text, work id,
 * question type, reply method) with the passenger service of GetTermReadTime. The listener gets
 * true when the server accepted it, false otherwise.
 */
package com.obtetec.gettaxi.asynctask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;

public class NewComplaintContent extends NewComplaint {

    public NewComplaintContent(TaxiApp app, OnTaskCompleted<Boolean> listener) {
        super(app, listener, "NewComplaintContent");
    }
}
