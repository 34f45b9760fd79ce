/*
 * Polls the current state of one work id and merges it into the cached Work, starting a full
 * detail fetch when the request time or assigned car has changed. doInBackground posts the work
 * id, readonly flag and location. An "OK" reply updates dispatch state, pay state, car, ring list,
 * pay-push QR values and event info, saves WorkDb and returns the Work. A "-1" status marks the
 * Work's state as an error. The work field lets the catch block still return the cached Work after
 * a later step fails. listener gets the state result, and detailListener is passed on to the
 * detail fetch.
 */
package com.obtetec.gettaxi.asynctask;

import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetec.gettaxi.BaseAsyncTask;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.chatting.item.ChatRxRingItem;
import com.obtetec.gettaxi.chatting.utils.ChatPreferences;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.database.WorkDb;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.LocationUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetWorkIdState extends BaseAsyncTask<String, Void, Work> {
    public TaxiApp app;
    /**
     * Set once the id is found in the work list. The catch block reads it to decide what to
     * return.
     */
    public Work work;
    public OnTaskCompleted<Work> listener;
    /**
     * Only passed to the GetWorkIdDetail started by getDetail; this class never calls it itself.
     */
    public OnTaskCompleted<Work> detailListener;

    public GetWorkIdState(TaxiApp app, OnTaskCompleted<Work> listener, OnTaskCompleted<Work> detailListener) {
        this.app = app;
        this.listener = listener;
        this.detailListener = detailListener;
    }

    @Override
    public Work doInBackground(String... params) {
        HttpConnection httpConnection = new HttpConnection();
        try {
            // Expects params in the order work id, then readonly flag.
            String work_id = params[0];
            String readonly = params[1];
            JSONObject param = new JSONObject();
            // The location comes from LocationUtil and is formatted the same way as in the detail
            // fetch.
            Location location = LocationUtil.getCurrentLocation(app);

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);

            param.put("work_id", work_id);
            param.put("user_x", location != null ? String.format(Locale.TAIWAN, "%.6f", location.getLongitude()) : "");
            param.put("user_y", location != null ? String.format(Locale.TAIWAN, "%.6f", location.getLatitude()) : "");
            param.put("user_gps_dt", location != null ? format.format(new Date(location.getTime())) : "");
            param.put("readonly", readonly);
            param.put("ck_redo","1");

            httpConnection.setUrl("https://wid.taxi-service.example/ccapp/cgi/get.do/widStateGet");

            HashMap<String, String> formData = new HashMap<>(1);
            formData.put("json", param.toString());
            httpConnection.post(formData);

            JSONObject jsonObj = new JSONObject(httpConnection.getResponseData());

            if ("OK".equals(jsonObj.getString("status"))) {
                this.work = app.getWorkList().get(work_id);
                if (this.work != null) {

                    // The previous state and car mid are captured before merging so later
                    // comparisons can detect what changed.
                    int state = work.getState();

                    String mid = work.getCarInfo().getMid();
                    JSONObject dispatchStateObj = jsonObj.optJSONObject("dispatch_state");
                    if (dispatchStateObj != null) {
                        work.getDispatchState().setFromDispatchState(dispatchStateObj);

                        // When the app's package name matches this fixed value and the merged
                        // state is 5 or 6, the history row is updated through updateForCallcar.
                        if(TaxiApp.getAppContext().getPackageName().equals("com.obtetec.callcar")
                                && (work.getState() == 5 || work.getState() == 6)){
                            HistoryDb db = new HistoryDb(TaxiApp.getAppContext());
                            db.open();
                            db.updateForCallcar(work.getWorkId());
                            db.close();
                        }

                        // A missing upd_time gives NaN from optDouble, and NaN > 0 is false, so
                        // only a positive time is stored as the end time. It is keyed by book wid
                        // when that is non-empty, otherwise by work id.
                        if(work.getState() == 6 && dispatchStateObj.optDouble("upd_time") > 0){
                            ChatPreferences.setWorkEndTimeWithWid((work.getDispatchState().getBookWid() != null && work.getDispatchState().getBookWid().length() > 0) ? work.getDispatchState().getBookWid() : work_id, dispatchStateObj.optDouble("upd_time"));
                        }
                    }

                    JSONObject payStateObj = jsonObj.optJSONObject("pay_state");
                    if (payStateObj != null) {
                        work.getPayState().set(payStateObj);
                    }

                    JSONObject carObj = jsonObj.optJSONObject("car");
                    if (carObj != null) {
                        work.getCarInfo().setFromCar(carObj);
                    }

                    String dispatch_request_dt = "";

                    // Defaults to the cached detail time, so a missing key counts as unchanged.
                    dispatch_request_dt = jsonObj.optString("dispatch_request_dt", work.getDetail());
                    // A detail fetch is triggered in two cases. The first is when the old mid is
                    // non-empty and either the request time changed or the car merge changed the
                    // mid, for example from "A" to "B". The second is when dispatch_state carries
                    // a mid different from the old one, which also covers an old empty mid.
                    if ((mid.length() > 0 && (!dispatch_request_dt.equals(work.getDetail()) || !mid.equals(work.getCarInfo().getMid()))) || (dispatchStateObj != null && !mid.equals(dispatchStateObj.optString("mid")))) {
                        getDetail(work, dispatch_request_dt);
                    }


                    JSONArray ringArray = jsonObj.optJSONArray("ring_list");
                    if(ringArray!= null){
                        ArrayList<ChatRxRingItem> ringItems = getRingList(ringArray);
                        // A null or empty ring list keeps the Work's existing rings.
                        if(ringItems != null && ringItems.size() > 0) work.setRingList(ringItems);
                    }

                    String extra_mid_udt = jsonObj.optString("extra_json_mid_udt", "");
                    // Defaults to "", so a reply without this key sets the stored mid udt to
                    // empty.
                    if (extra_mid_udt != null) work.setExtraMidUdt(extra_mid_udt);

                    JSONObject paySelect = jsonObj.optJSONObject("pay_push");
                    if (paySelect != null) {
                        work.getPayState().setPage(paySelect.optString("page", ""));
                        // A missing timestamp gives 0 from optLong and is stored as "0".
                        work.getPayState().setPayPushTimeStamp(String.valueOf(paySelect.optLong("timestamp")));
                        String qrCode = paySelect.optString("qrcode", "");
                        if (qrCode.length() > 0) {
                            // The QR code is parsed as a URI. The xd and xb query values become
                            // the amount and the encode value. Every query parameter is also
                            // copied into the dynamic map under its exact, case-sensitive name.
                            Uri uri = Uri.parse(qrCode);
                            work.getPayState().setAmt(uri.getQueryParameter("xd"));
                            work.getPayState().setEncode(uri.getQueryParameter("xb"));
                            //XD→總費用
                            //XE→動態碼
                            //XF→督導\車身號
                            //XH→電子發票號碼
                            //XA→是否為優惠後金額(固定帶T)
                            //XC→變更原因\備註
                            HashMap<String,String> dynamicMap = new HashMap<>();
                            for(String param_key: uri.getQueryParameterNames()){
                                dynamicMap.put(param_key, uri.getQueryParameter(param_key));
                            }
                            work.getPayState().setDynamicParamMap(dynamicMap);
                        }

                    }

                    JSONObject evtIdObj = jsonObj.optJSONObject("evtId_info");
                    if(evtIdObj != null){
                        // Event info updates the dispatch state last, just before the Work is
                        // saved.
                        this.work.getDispatchState().setFromEvent(evtIdObj);
                    }

                    WorkDb workDb = new WorkDb(app);
                    workDb.open();
                    workDb.update(work, null);
                    workDb.close();

                    // 打呼過程中開失敗才播放
                    if (TaxiApp.isCallCar() && (work.getState() == 1) && state == 0) {
                        MediaPlayer player = MediaPlayer.create(app, R.raw.search_fail);
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        player.start();
                    }

                    // Returned after saving. In call-car mode a search_fail sound has already
                    // played if the state went from 0 to 1 during this poll.
                    return this.work;
                }
            }else
            if("-1".equals(jsonObj.getString("status"))) {
                // On status "-1" a cached Work is marked with an error state, saved and returned.
                // An unknown id returns null.
                Work work = app.getWorkList().get(work_id);
                if (work != null) {
                    work.getDispatchState().setStateError();
                    WorkDb workDb = new WorkDb(app);
                    workDb.open();
                    workDb.update(work, null);
                    workDb.close();
                    return work;
                }
            }
        } catch (Exception e) {
            // The log carries an empty response. The cached Work is returned if it was found
            // before the failure, so the listener may receive a partly merged Work.
            CrashUtil.logException(e, "response", "");
            if (this.work != null)
                return this.work;
            else
                return null;
        }
        // Reached when the status is neither "OK" nor "-1", or when the id is not in the work
        // list.
        return null;
    }

    @Override
    public void onPostExecute(Work work) {
        super.onPostExecute(work);
        if (listener != null) {
            listener.onTaskCompleted(work);
        }
    }

    public final void getDetail(Work work, String dispatch_request_dt) {
        // Each call creates its own single-thread executor, so detail fetches run independently of
        // this task. A null readonly value is sent as "0".
        ExecutorService executor = Executors.newSingleThreadExecutor();
        new GetWorkIdDetail(app, detailListener).executeOnExecutor(executor, work.getWorkId(), dispatch_request_dt, work.getDispatchState().getReadOnly() != null ? work.getDispatchState().getReadOnly() : "0");
        executor.shutdown();
    }
    /**
     * Gson maps the array's JSON text to a list of ChatRxRingItem. A null array returns null.
     */
    public final ArrayList<ChatRxRingItem> getRingList(JSONArray ringArray){
        ArrayList<ChatRxRingItem> list = null;
        if(ringArray != null){
            list = new Gson().fromJson(ringArray.toString(), new TypeToken<ArrayList<ChatRxRingItem>>(){}.getType());
        }
        return list;
    }
}
