/*
 * Files a complaint or advice about a trip (Request: member name, text, work id, question type,
 * reply method) with the passenger service of GetTermReadTime. The listener gets true when the
 * server accepted it, false otherwise.
 */
package com.obtetec.gettaxi.asynctask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;

import org.json.JSONObject;

public class NewComplaint extends ComplaintTask<Boolean> {

    public NewComplaint(TaxiApp app, OnTaskCompleted<Boolean> listener) {
        this(app, listener, "NewComplaint");
    }

    NewComplaint(TaxiApp app, OnTaskCompleted<Boolean> listener, String path) {
        super(app, listener, path, false);
    }

    @Override
    Boolean read(int code, JSONObject result) {
        return code == 200 && "OK".equalsIgnoreCase(result.optString("status"));
    }
}
