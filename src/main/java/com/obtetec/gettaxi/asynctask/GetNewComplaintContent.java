/*
 * Fetches the complaint record of a trip (Request as NewComplaintContent's; the work id picks it)
 * from the passenger service of GetTermReadTime. Each entry of "records" becomes a RatingRecord;
 * the listener gets the list, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.RatingRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNewComplaintContent extends ComplaintTask<ArrayList<RatingRecord>> {

    public GetNewComplaintContent(TaxiApp app, OnTaskCompleted<ArrayList<RatingRecord>> listener) {
        super(app, listener, "GetNewComplaintContent", null);
    }

    @Override
    ArrayList<RatingRecord> read(int code, JSONObject result) throws JSONException {
        if (code != 200) {
            return null;
        }
        ArrayList<RatingRecord> list = new ArrayList<>();
        JSONArray array = result.getJSONArray("records");
        for (int i = 0; i < array.length(); i++) {
            list.add(new RatingRecord(array.getJSONObject(i)));
        }
        return list;
    }
}
