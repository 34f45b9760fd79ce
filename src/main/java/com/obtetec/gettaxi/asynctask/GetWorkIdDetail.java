/*
 * Fetches the full detail of one work id from the server, merges it into the cached Work in the
 * app's work list, then saves it and may announce it aloud. doInBackground posts the work id, the
 * readonly flag and the device's last known location. When the reply's status is "OK", each
 * optional section of the reply updates the Work's dispatch state, pay state or car info. The
 * merged Work is then written to WorkDb and HistoryDb, a summary line is stored in chat
 * preferences, and in call-car mode a spoken arrival notice may play. onPostExecute passes the
 * Work, or null on failure, to the listener.
 */
package com.obtetec.gettaxi.asynctask;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.obtetec.gettaxi.BaseAsyncTask;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.WorkRecyclerAdapter;
import com.obtetec.gettaxi.chatting.utils.ChatPreferences;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.CarInfo;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.database.WorkDb;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.TextToSpeechUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetWorkIdDetail extends BaseAsyncTask<String, Void, Work> {
    /**
     * Receives the result through onPostExecute; it may be null, in which case the result is
     * dropped.
     */
    public OnTaskCompleted<Work> listener;

    public TaxiApp app;

    public GetWorkIdDetail(TaxiApp app, OnTaskCompleted<Work> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public Work doInBackground(String... params) {
        // Starts empty so the crash log at the end records an empty response when the failure
        // happens before any reply arrives.
        String response = "";
        HttpConnection httpConnection = new HttpConnection();

        try {
            String work_id = params[0];
            String dispatch_request_dt = params[1];
            String readonly = params[2];
            JSONObject param = new JSONObject();
            Location location = UiHelper.getLocation(app);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
            param.put("work_id", work_id);
            // x carries longitude and y latitude, each with six decimals, so 121.5 becomes
            // "121.500000". With no location, all three GPS fields are sent as empty strings.
            param.put("user_x", location != null ? String.format(Locale.TAIWAN, "%.6f", location.getLongitude()) : "");
            param.put("user_y", location != null ? String.format(Locale.TAIWAN, "%.6f", location.getLatitude()) : "");
            // The location's epoch-millisecond time is sent in the fixed "yyyy-MM-dd HH:mm:ss"
            // layout.
            param.put("user_gps_dt", location != null ? format.format(new Date(location.getTime())) : "");
            param.put("readonly", readonly);
            httpConnection.setUrl("https://wid.taxi-service.example/ccapp/cgi/get.do/widDetailGet");

            // The whole request travels as a single form field named json.
            HashMap<String, String> formData = new HashMap<>(1);
            formData.put("json", param.toString());
            httpConnection.post(formData);
            response = httpConnection.getResponseData();
            JSONObject jsonObj = new JSONObject(response);
            // Any other status falls through to return null. A reply with no status key makes
            // getString throw, which also ends in null.
            if ("OK".equals(jsonObj.getString("status"))) {
                // Only a Work already in the app's list is merged. For an unknown id this returns
                // null from below with no other effect.
                Work work = app.getWorkList().get(work_id);
                if (work != null) {
                    // Captured before any merging so the last step can tell whether the fixed-fare
                    // update time changed during this call.
                    String fixfareUdt = work.getFixfareUdt();
                    JSONObject dispatchStateObj = jsonObj.optJSONObject("dispatch_state");
                    if (dispatchStateObj != null) {
                        work.getDispatchState().setFromDispatchState(dispatchStateObj);
                    }
                    JSONObject dispatchObj = jsonObj.optJSONObject("dispatch");
                    if (dispatchObj != null) {
                        work.getDispatchState().setFromDispatch(dispatchObj);
                    }
                    JSONObject payStateObj = jsonObj.optJSONObject("pay_state");
                    if (payStateObj != null) {
                        work.getPayState().set(payStateObj);
                    }

                    JSONObject payObj = jsonObj.optJSONObject("pay");
                    // The pay method is applied only when the merged pay state is not 1 and the
                    // pay_state section has no cancel key. The same gate guards the selected
                    // ticket id below.
                    if (payObj != null && work.getPayState().getState() != 1 && (payStateObj == null || !payStateObj.has("cancel"))) {
                        work.getPayState().setPaymethod(payObj);
                    }
                    // The tip arrives as a string. Non-numeric text throws, which skips the
                    // database writes while the changes already merged in memory stay.
                    if (payObj != null && payObj.optString("tip").length() > 0) {
                        work.getPayState().setTip(Integer.valueOf(payObj.optString("tip")));
                    }

                    JSONObject dPointObj = jsonObj.optJSONObject("dpoint");
                    if (dPointObj != null && work.getPayState().getState() != 1 && (payStateObj == null || !payStateObj.has("cancel")))
                        work.getPayState().setSelectedTicketId(dPointObj.optString("TicketId"));

                    // The voucher section is also saved in raw form to WorkDb together with the
                    // Work.
                    JSONObject signObj = jsonObj.optJSONObject("voucher");
                    if (signObj != null) {
                        work.getPayState().setSigning(work_id, signObj);
                    }

                    JSONObject cardObj = jsonObj.optJSONObject("ccard");
                    if (cardObj != null) {
                        work.getPayState().setCard(cardObj);
                    }

                    JSONObject couponObj = jsonObj.optJSONObject("coupon");
                    if (couponObj != null) {
                        work.getPayState().setCoupon(couponObj);
                    }

                    JSONObject carObj = jsonObj.optJSONObject("car");
                    if (carObj != null) {
                        work.getCarInfo().setFromDetailCar(carObj);
                    }

                    JSONObject bookObj = jsonObj.optJSONObject("book");
                    if (bookObj != null) {
                        work.getDispatchState().setFromBook(bookObj);
                    }

                    JSONObject extraJsonObj = jsonObj.optJSONObject("extra_json");
                    if (extraJsonObj != null) {

                        work.getDispatchState().setFromExtra(extraJsonObj);
                        // Falls back to the current value, so a reply without fixFare_udt leaves
                        // it unchanged.
                        work.setFixfareUdt(extraJsonObj.optString("fixFare_udt", work.getFixfareUdt()));
                        String mid_udt = extraJsonObj.optString("mid_udt", "");
                        if (mid_udt != null) work.setExtraMidUdt(mid_udt);
                        JSONObject fixFare = extraJsonObj.optJSONObject("fixFare");
                        boolean isCallCar = false;
                        // A dispatch section with isMeterCallCar equal to "1" blocks the dynamic
                        // flag below.
                        if (dispatchObj != null && dispatchObj.optString("isMeterCallCar") != null && dispatchObj.optString("isMeterCallCar").equals("1")) {
                            isCallCar = true;
                        }
                        // The dynamic flag is copied only when it is non-empty and the dispatch is
                        // not a meter call car.
                        if (fixFare != null && !isCallCar && fixFare.optString("dynamic_flag") != null && fixFare.optString("dynamic_flag").length() > 0) {//原始右邊費率
                            work.getDispatchState().setDynamicFlag(fixFare.optString("dynamic_flag"));
                        }

                    }
                    //補上預約單缺起迄點問題
                    JSONArray pointsObj = jsonObj.optJSONArray("points");
                    // Reply points only fill in a missing or empty point list. An existing list is
                    // never overwritten.
                    ArrayList<Address> place = work.getDispatchState().getPoint();
                    if (pointsObj != null && (place == null || place.isEmpty())) {
                        ArrayList<Address> newPlace = new ArrayList<>(pointsObj.length());
                        for (int i = 0; i < pointsObj.length(); i++) {
                            JSONObject pointObj = pointsObj.optJSONObject(i);
                            if (pointObj == null) continue;
                            double gpsy = pointObj.optDouble("gpsy", 0);
                            double gpsx = pointObj.optDouble("gpsx", 0);
                            // A point is dropped when either coordinate is exactly 0, including
                            // when it is missing and defaults to 0. gpsy becomes latitude and gpsx
                            // longitude. visible counts as true unless it is exactly "0". guide,
                            // dph and danger are parsed by Gson only when their keys are present.
                            if (gpsy != 0 && gpsx != 0) {
                                newPlace.add(new Address(pointObj.optString("display", ""),
                                        new LatLng(gpsy, gpsx),
                                        pointObj.optString("addr", ""),
                                        !"0".equals(pointObj.optString("visible", "1")),
                                        pointObj.optString("navi", ""),
                                        pointObj.optString("addr_mark", ""),
                                        pointObj.optString("addr_desc", ""),
                                        pointObj.optString("City", ""),
                                        pointObj.optString("CityArea", ""),
                                        pointObj.optString("Street", ""),
                                        pointObj.optString("number", ""),
                                        pointObj.optString("Precise", ""),
                                        pointObj.optString("postalCode", ""),
                                        pointObj.has("guide")?(new Gson().fromJson(pointObj.optString("guide"), Address.Guide.class)):null,
                                        pointObj.has("dph")?(new Gson().fromJson(pointObj.optString("dph"), Address.Dph.class)):null,
                                        pointObj.has("danger")?(new Gson().fromJson(pointObj.optString("danger"), Address.Danger.class)):null,
                                        pointObj.optString("localeDisplay", "")
                                ));
                            }

                        }
                        // If every point was dropped, the existing list is left as it was.
                        if (!newPlace.isEmpty()) {
                            work.getDispatchState().setPoint(newPlace);
                        }
                    }

                    // The single car_func section feeds both the chat settings and the pay
                    // settings of the car.
                    JSONObject carFuncTop = jsonObj.optJSONObject("car_func");
                    if (carFuncTop != null) {
                        work.getCarInfo().setChatFunc(carFuncTop);
                        work.getCarInfo().setWidPay(carFuncTop);
                    }

                    // 場站查詢
                    JSONObject dphSite = jsonObj.optJSONObject("dph_site");
                    if (dphSite!= null) {
                        work.getDispatchState().setFromDph(dphSite);
                    }
                    // 場站服務
                    JSONObject dphSvc = jsonObj.optJSONObject("dph_svc");
                    if (dphSvc!= null) {
                        work.getDispatchState().setFromDphService(dphSvc);
                    }

                    JSONObject paymentObj = jsonObj.optJSONObject("pay_start");
                    // An empty pay_start object is ignored like a missing one.
                    if (paymentObj != null && paymentObj.length() > 0)
                        work.getPayState().setPayStart(paymentObj);


                    if (dispatch_request_dt != null) {
                        work.setDetail(dispatch_request_dt);
                    }

                    // Runs after all merging so both tables store the final state. Each database
                    // is opened and closed within this call.
                    WorkDb workDb = new WorkDb(app);
                    workDb.open();
                    workDb.update(work, signObj != null ? signObj.toString() : null);
                    workDb.close();

                    HistoryDb historyDb = new HistoryDb(app);
                    historyDb.open();
                    historyDb.update(work);
                    historyDb.close();

                    // The chat summary is written only when the car has a non-empty
                    // five-digit-style number, getCarNo5.
                    if (work_id != null && work.getCarInfo() != null && work.getCarInfo().getCarNo5().length() > 0) {
                        // A non-empty book wid takes priority over the work id, so chat data for a
                        // booked work is keyed by the booking.
                        String wid = work.getDispatchState().getBookWid() != null && work.getDispatchState().getBookWid().length() > 0 ? work.getDispatchState().getBookWid() : work_id;
                        CarInfo carInfo = work.getCarInfo();
                        StringBuilder detail = new StringBuilder();
                        // Diversified cars show only the label followed by the car id. Other cars
                        // get carNo5, " | ", the label and the car id, for example "1234 |
                        // <label>ABC123".
                        if (carInfo != null && carInfo.isDiversified()) {
                            detail.append(app.getString(R.string.car_coming_car_no));
                            detail.append(carInfo.getCarId());
                        } else {
                            detail.append(carInfo.getCarNo5());
                            detail.append(" | ");
                            detail.append(app.getString(R.string.car_coming_car_no));
                            detail.append(carInfo.getCarId());
                        }
                        ChatPreferences.setDetailWithWid(wid, work.getDispatchState().getBookId(), "", work.getDispatchState().getOrigAddr(),work.getDispatchState().getDestAddr(),detail.toString());
                    }

                    //tts
                    if (TaxiApp.isCallCar() && (work.getState() == 2)) {
                        // Failures in building or playing the speech are logged and swallowed, so
                        // they never undo the database writes above.
                        try {
                            StringBuilder speechText = new StringBuilder();
                            // A drv display of "plate" reads out the car id. Any other value reads
                            // out carNo5.
                            if("plate".equals(work.getCarInfo().getDrvDisplay())){
                                speechText.append("車牌號碼 ");
                                // replace("", " ") puts a space before, between and after every
                                // character, so "AB1" becomes " A B 1 " and each character is
                                // spoken separately.
                                speechText.append(work.getCarInfo().getCarId().replace("", " "));
                                speechText.append(" ");
                            }else{
                                speechText.append("車輛編號 ");
                                speechText.append(work.getCarInfo().getCarNo5().replace("", " "));
                                speechText.append(" ");
                            }
                            speechText.append("將於 ");
                            speechText.append(WorkRecyclerAdapter.getEstimateTime(work));
                            speechText.append(" 分鐘到達。");
                            TextToSpeechUtils.play(app, speechText.toString());
                        }catch (Exception e){
                            CrashUtil.logException(e);
                        }
                    }
                    // Flags a fixed-fare update when fixFare_udt now differs from its value before
                    // the merge.
                    work.setPrefareUpdate(!fixfareUdt.equals(work.getFixfareUdt()));
                }
                return work;
            }
        } catch (Exception e) {
            // Logs the raw response. Any changes already merged into the cached Work remain in
            // memory even though this call returns null.
            CrashUtil.logException(e, "response", response);
        }
        return null;
    }

    @Override
    public void onPostExecute(Work work) {
        super.onPostExecute(work);
        if (listener != null) {
            listener.onTaskCompleted(work);
        }
    }
}
