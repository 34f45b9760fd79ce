/*
 * Syncs the app's in-memory work list with the server's list of works for the user's phone,
 * keeping WorkDb and HistoryDb in step. The reply takes one of three forms. A not-found event
 * clears every work. A fixed error message removes only works whose dispatch state is 0.
 * Otherwise, a dispatches array adds unseen work ids as new Works and can promote readonly flags.
 * The Boolean passed to the listener is true when a work was added or removed.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.database.WorkDb;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetWorkIdList extends AsyncTask<Void, Void, Boolean> {

    public OnTaskCompleted<Boolean> listener;

    public TaxiApp app;

    public GetWorkIdList(TaxiApp app, OnTaskCompleted<Boolean> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(Void... params) {

        boolean add = false;

        HttpConnection httpConnection = new HttpConnection();

        JSONObject param = new JSONObject();
        try {
            param.put("phone", app.getPhone());
            param.put("short_phone", app.getShortPhone());
            param.put("mode", "sync");
            param.put("os_type", "android");
            // In call-car mode the source is the fixed "178"; otherwise it comes from the
            // appTypeNew string resource.
            param.put("source", TaxiApp.isCallCar() ? "178" : app.getString(R.string.appTypeNew));
            // UTF-8 URL-encoded copies of both phone numbers are sent alongside the raw values.
            param.put("encode_phone", URLEncoder.encode(app.getPhone(), "UTF-8"));
            param.put("encode_short_phone", URLEncoder.encode(app.getShortPhone(), "UTF-8"));
            param.put("test_api", app.getMemberProfile().getTestApi());
            httpConnection.setUrl("https://wid.taxi-service.example/ccapp/cgi/get.do/widListGetV1");

            Map<String, String> formData = new HashMap<>(1);
            formData.put("json", param.toString());
            httpConnection.post(formData);
            JSONObject jsonObj = new JSONObject(httpConnection.getResponseData());

            //check no work
            if(jsonObj.optString("state","").equals("-1") && jsonObj.optString("evtId","").equals("widNotFound")){
                app.setWorkList(null);
                WorkDb workDb = new WorkDb(app);
                workDb.open();
                workDb.deleteAll();
                workDb.close();
                app.setFocusWork(null);
                add = true;
            }else if("ERR".equals(jsonObj.optString("status", "")) && "門號無對應工單".equals(jsonObj.optString("msg", ""))){
                // Keys are collected first and removed afterwards, because removing entries while
                // iterating the entry set would throw ConcurrentModificationException.
                List<String> deleteItem = new ArrayList<>();
                for(Map.Entry<String,Work> item : app.getWorkList().entrySet()){
                    if(item.getValue().getDispatchState().getState() == 0){
                        deleteItem.add(item.getKey());
                    }
                }
                for(String wid : deleteItem){
                    app.getWorkList().remove(wid);
                    WorkDb db = new WorkDb(app);
                    db.open();
                    db.deleteByWorkId(wid);
                    db.close();
                    // add becomes true only when at least one work was actually removed.
                    add = true;
                }
            }else{
                // A reply without dispatches throws here and returns add unchanged.
                JSONArray jsonArray = jsonObj.getJSONArray("dispatches");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String work_id = jsonObject.getString("work_id");
                    // A non-numeric state throws and ends the loop. Works added by earlier entries
                    // stay added.
                    Integer state = Integer.valueOf(jsonObject.getString("state"));
                    String readonly = jsonObject.optString("readonly", "0");
                    // Known ids are not recreated, and their state is not refreshed here.
                    if (!app.getWorkList().containsKey(work_id)) {

                        // In call-car mode with expired on-car info, new works whose state is
                        // below 0 or above 4 are skipped, so only states 0 to 4 get added.
                        if (TaxiApp.isCallCar() && app.getDispatchSettings().getCallCarInfo() != null && app.getDispatchSettings().getCallCarInfo().isOnCarExpire() && (jsonObject.getInt("state") < 0 || jsonObject.getInt("state") > 4))
                            continue;

                        Work work = new Work(work_id);
                        work.getDispatchState().setState(state);

                        // Put into memory before the database rows are written, so the readonly
                        // check below finds the new Work.
                        app.getWorkList().put(work_id, work);

                        HistoryDb historyDb = new HistoryDb(app);
                        historyDb.open();
                        historyDb.insert(new History(work_id));
                        historyDb.close();

                        WorkDb workDb = new WorkDb(app);
                        workDb.open();
                        workDb.insert(work, "");
                        workDb.close();

                        add = true;
                    }
                    // readonly is only promoted from "0" to "1", never reset. The change goes to
                    // HistoryDb, not WorkDb, and does not set add.
                    if (readonly.equals("1")) {
                        Work work = app.getWorkList().get(work_id);
                        if (work.getDispatchState().getReadOnly().equals("0")) {
                            work.getDispatchState().setReadOnly(readonly);
                            app.getWorkList().put(work_id, work);
                            HistoryDb historyDb = new HistoryDb(app);
                            historyDb.open();
                            historyDb.updateReadOnly(work_id, Integer.parseInt(readonly));
                            historyDb.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        // After any exception this returns whatever add held at that point, and partial changes
        // are kept.
        return add;
    }

    @Override
    public void onPostExecute(Boolean changed) {
        super.onPostExecute(changed);
        if (listener != null) {
            listener.onTaskCompleted(changed);
        }
    }
}
