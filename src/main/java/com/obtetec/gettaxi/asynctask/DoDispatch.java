/*
 * Sends a taxi call: the pickup and stops, business and condition, pay method (card, signing,
 * coupon, offset, welfare), tip, driver messages and the fixed-fare quote of the DispatchInfo, for dispatchCount
 * cars. An "OK" reply lists the new work ids: each becomes a Work (state 0) in app.getWorkList(),
 * WorkDb and HistoryDb, and the newest is focused. The listener gets a Result with the works, or
 * with the server's msg when refused; null after a logged failure.
 * pointToJson and preFareToJson are shared with UpdatePoint.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.EstimateFare;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.data.PreFare;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.database.WorkDb;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoDispatch extends AsyncTask<DispatchInfo, Void, DoDispatch.Result> {
    public TaxiApp app;
    public OnTaskCompleted<Result> listener;
    /** How many cars this call asks for (1 to 3). */
    public int dispatchCount;

    public DoDispatch(TaxiApp app, OnTaskCompleted<Result> listener, int dispatchCount) {
        this.app = app;
        this.listener = listener;
        this.dispatchCount = dispatchCount;
    }

    @Override
    public Result doInBackground(DispatchInfo... params) {
        HttpConnection http = new HttpConnection();
        try {
            DispatchInfo info = params[0];
            JSONObject json = new JSONObject();
            json.put("phone", app.getPhone());
            json.put("source", app.getString(R.string.appTypeNew));
            json.put("car_count", dispatchCount);
            json.put("bfleet_id", info.getSelectedBusiness() != null ? info.getSelectedBusiness().getBfleetId() : "");
            json.put("cond", info.getSelectedCondition() != null ? info.getSelectedCondition().getCode() : "");
            json.put("points", pointToJson(info.getPoint()));
            json.put("pay_ui", info.getSelectedPayMethod().getPayUi());
            json.put("offset", info.getOffset() != null ? info.getOffset().getId() : "");
            json.put("welfare", info.getSelectedWelfare() != null ? info.getSelectedWelfare().getId() : "");
            json.put("card_token", info.getCreditCard() != null ? info.getCreditCard().getCardToken() : "");
            // the ride's pay state names the card by its encoded number, an e-wallet by its pay id
            json.put("card_no", info.getCreditCard() != null ? info.getCreditCard().getEncodeNum() : "");
            json.put("pay_method_v2", info.getCreditCard() != null && "ThirdPay".equals(info.getCreditCard().getCardType()) ? info.getCreditCard().getCardNum() : "");
            json.put("card_bonus", info.isCreditCardBonus() ? "1" : "0");
            json.put("signing_no", info.getSigning() != null ? info.getSigning().getSigningNo() : "");
            json.put("company_id", info.getSigning() != null ? info.getSigning().getCompanyId() : "");
            json.put("coupon", info.getCoupon() != null ? info.getCoupon().getCoupon() : "");
            json.put("tip", info.getTip());
            json.put("extra_msg", info.getExtraMessage() != null ? info.getExtraMessage() : "");
            JSONArray driverText = new JSONArray();
            if (info.getDriverText() != null) {
                for (String key : info.getDriverText().keySet()) {
                    driverText.put(key);
                }
            }
            json.put("driver_msg", driverText);
            // the rider when the call is made for someone else; empty for oneself
            json.put("contact_phone", info.getContactPhone() != null ? info.getContactPhone() : "");
            json.put("call_agent", info.getIsCarCallAgent() != null ? info.getIsCarCallAgent() : "");
            json.put("fixFare", preFareToJson(info.getPreFare(), info.getEstimateFare()));

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://dispatch.service.example/ccapp/cgi/get.do/widDispatch");
            http.post(data);

            JSONObject result = new JSONObject(http.getResponseData());
            if (!"OK".equals(result.getString("status"))) {
                return new Result(false, result.optString("msg"), null);
            }
            ArrayList<Work> works = new ArrayList<>();
            JSONArray list = result.getJSONArray("work_list");
            for (int i = 0; i < list.length(); i++) {
                String workId = list.getJSONObject(i).getString("work_id");
                Work work = new Work(workId, info);
                work.getDispatchState().setState(0);
                work.getDispatchState().setPoint(info.getPoint());
                work.getDispatchState().setPreFare(info.getPreFare());
                app.getWorkList().put(workId, work);

                HistoryDb historyDb = new HistoryDb(app);
                historyDb.open();
                historyDb.insert(new History(workId));
                historyDb.close();

                WorkDb workDb = new WorkDb(app);
                workDb.open();
                workDb.insert(work, "");
                workDb.close();
                works.add(work);
            }
            if (works.size() > 0) {
                app.setFocusWork(works.get(works.size() - 1));
            }
            return new Result(true, result.optString("msg"), works);
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * The pickup and stops in order, each in the form Address.toJson writes.
     */
    public static JSONArray pointToJson(List<Address> point) {
        return point == null ? new JSONArray() : Address.ArrayToJson(point);
    }

    /**
     * The fixed-fare quote the passenger agreed to, or an empty object without one. The estimate,
     * when given, adds its own quote for the server to check against.
     */
    public static JSONObject preFareToJson(PreFare preFare, EstimateFare estimateFare) {
        JSONObject json = new JSONObject();
        try {
            if (preFare != null) {
                json.put("uuid", preFare.getUuid());
                json.put("fare", preFare.getFare());
                json.put("old_fare", preFare.getOldFare());
                json.put("toll_fare", preFare.getTollFare());
                json.put("route_min", preFare.getRouteMin());
                json.put("route_api", preFare.getRouteApi());
                json.put("need_time", preFare.getNeedTime());
                json.put("return_trip", preFare.getReturnTrip());
                json.put("dynamic_flag", preFare.getDynamicFlag());
                json.put("discount_flag", preFare.getDiscountFlag());
                json.put("car_class", preFare.getCarClass());
                json.put("callflag", preFare.getCallflag());
            }
            if (estimateFare != null) {
                json.put("estimate", estimateFare.toString());
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return json;
    }

    public class Result {
        public boolean success;
        public String msg;
        public ArrayList<Work> workList;

        public Result(boolean success, String msg, ArrayList<Work> workList) {
            this.success = success;
            this.msg = msg;
            this.workList = workList;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMsg() {
            return msg;
        }

        public ArrayList<Work> getWorkList() {
            return workList;
        }
    }
}
