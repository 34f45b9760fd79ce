/*
 * Loads the call-car configuration for the current phone. doInBackground posts the phone and the
 * last saved version, then takes the filter (service and business) and member info from the reply.
 * When either part is missing or the request fails, it falls back to the copies cached in the
 * PickTeam SharedPreferences, and it saves what it used back to that cache. The listener gets a
 * Response or null on the main thread. The static helpers then narrow the app's dispatch settings
 * to the car forms and the fleet conditions named in that JSON.
 */
package com.obtetec.gettaxi.asynctask;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtetec.gettaxi.BaseAsyncTask;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.Form;
import com.obtetec.gettaxi.data.Business;
import com.obtetec.gettaxi.data.CallCarInfo;
import com.obtetec.gettaxi.data.Condition;
import com.obtetec.gettaxi.data.Service;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

// 叫車結構從server取回
public class CallCarFilterGet extends BaseAsyncTask<String, Void, CallCarFilterGet.Response> {

    public TaxiApp app;

    public OnTaskCompleted<Response> listener;

    public class Response {
        public CallCarInfo callCarInfo;
        public JSONObject jsonService;
        public JSONArray jsonBusiness;

        public Response(CallCarInfo callCarInfo, JSONObject jsonService, JSONArray jsonBusiness) {
            this.callCarInfo = callCarInfo;
            this.jsonService = jsonService;
            this.jsonBusiness = jsonBusiness;
        }

        public CallCarInfo getCallCarInfo() {
            return callCarInfo;
        }

        public JSONObject getJsonService() {
            return jsonService;
        }

        public JSONArray getJsonBusiness() {
            return jsonBusiness;
        }
    }

    public CallCarFilterGet(TaxiApp app, OnTaskCompleted<Response> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public Response doInBackground(String... params) {
        Response result = null;
        SharedPreferences sp = null;
        JSONObject json = null;
        JSONObject jsonFilter = null;//filter結構
        JSONObject jsonService = null;//filter結構內的service
        JSONArray jsonBusiness = null;//filter結構內的business
        CallCarInfo callCarInfo;
        boolean isChgAddress = false;//回應內的addrchange

        try {
            // The PickTeam file is shared with the fallback branch below and holds four keys:
            // callcar_filter, callcar_info, addr_change and callcar_version.
            sp = app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE);

            JSONObject jsonLocal = new JSONObject();
            jsonLocal.put("phone", app.getPhone());
            // Sends the version saved by the last successful load, or an empty string on first
            // use.
            jsonLocal.put("version_dt", sp.getString("callcar_version", ""));

            HttpConnection conn = new HttpConnection();
            conn.setUrl("https://booking-api.taxi-company.example/api/v9.0/appcreateorder");
            conn.post(jsonLocal.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // 訪問 server/booking appcreateorder
            json = new JSONObject(conn.getResponseData());
            // Returning here skips both the cache write and the cache fallback, so the listener
            // gets null and whatever was cached earlier stays untouched.
            if (json.optString("msg", "").startsWith("查無叫車機會員")) {
                // 不記錄在SP裡
                return null;
            }
            jsonFilter = json.optJSONObject("filter_json");
            // With nothing cached, new JSONObject("") throws and control jumps to the catch. The
            // fallback there parses the same empty value, fails again, and the result stays null;
            // the same holds for a missing mem_info.
            if (jsonFilter == null) {
                // 回應沒有 filter_json, 就從SP裡面拿
                jsonFilter = new JSONObject(sp.getString("callcar_filter", ""));
            }
            // Any value other than "1", including a missing key, counts as unchanged.
            isChgAddress = "1".equals(json.optString("addrchange"));//1:變更過
            jsonService = jsonFilter.optJSONObject("service");
            jsonBusiness = jsonFilter.optJSONArray("business");
            JSONObject memberInfo = json.optJSONObject("mem_info");
            if (memberInfo == null) {
                // 回應沒有 mem_info, 就從SP裡面拿
                memberInfo = new JSONObject(sp.getString("callcar_info", ""));
            }

            // 正常狀況取得叫車機資料
            callCarInfo = new CallCarInfo(memberInfo, isChgAddress);
            // 儲存叫車機資料到 SP
            sp.edit()
                .putString("callcar_filter", jsonFilter.toString())
                .putString("callcar_info", memberInfo.toString())
                .putBoolean("addr_change", isChgAddress)
                .putString("callcar_version", json.optString("version_dt", ""))
                .apply();

            // The cache is written before the Response is built, so the next run sends the new
            // version_dt and can fall back on this filter and member info. A reply without
            // version_dt stores an empty version.
            result = new Response(callCarInfo, jsonService, jsonBusiness);
        } catch (Exception ex) {
            // Any failure in the request or in parsing, including a non-JSON reply, ends here. The
            // fallback rebuilds the Response wholly from the cache and reads addr_change as the
            // boolean saved earlier, not from the reply's addrchange.
            CrashUtil.logException(ex);
            // 失敗取得叫車機提供車型與服務等資料
            try {
                // Get.. 從 SP 取得
                sp = app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
                jsonFilter = new JSONObject(sp.getString("callcar_filter", ""));
                isChgAddress = sp.getBoolean("addr_change", false);
                jsonService = jsonFilter.optJSONObject("service");
                jsonBusiness = jsonFilter.optJSONArray("business");
                JSONObject memberInfo = new JSONObject(sp.getString("callcar_info", ""));
                callCarInfo = new CallCarInfo(memberInfo, isChgAddress);

                // If any cached value is missing or cannot be parsed, the inner catch leaves
                // result null.
                result = new Response(callCarInfo, jsonService, jsonBusiness);
            } catch (Exception ignore){
            }
        }

        return result;
    }

    @Override
    public void onPostExecute(Response result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    // 依 server 回傳的 form 篩選設定中的車型
    public static ArrayList<Service> filterService(TaxiApp app, JSONObject jsonSrv) {
        // Returns null, not an empty list, when jsonSrv is null or has no non-empty form array, so
        // callers must tell "no filter" apart from "nothing matched".
        if (jsonSrv != null) {
            JSONArray jarr = jsonSrv.optJSONArray("form");
            if (jarr != null && jarr.length() > 0) {
                ArrayList<String> form = new ArrayList<>(jarr.length());
                for (int i = 0; i < jarr.length(); ++i) {
                    String s = jarr.optString(i);
                    if (s != null && s.length() > 0) {
                        form.add(s);
                    }
                }

                ArrayList<Service> lst = new ArrayList<>(form.size());
                // Example: with form ["A","B"], a service whose forms are A and C keeps only A. A
                // service with only C ends up with no forms and is left out of the list.
                for (Service srv : app.getDispatchSettings().getService()) {
                    Service newSrv = new Service(srv);
                    Iterator<Form> it = newSrv.getForm().iterator();
                    while (it.hasNext()) {
                        if (!form.contains(it.next().getName())) {
                            it.remove();
                        }
                    }

                    if (!newSrv.getForm().isEmpty()) {
                        lst.add(newSrv);
                    }
                }
                return lst;
            }
        }
        return null;
    }

    // 依 server 回傳的 business 篩選設定中的車隊與條件
    public static ArrayList<Business> filterBusiness(TaxiApp app, JSONArray jsonBusiness) {
        // Keeps only entries whose bfleet_id names a business in the dispatch settings and whose
        // condition matches one of that business's condition codes; any other entry is skipped.
        ArrayList<Business> result = null;

        if (jsonBusiness != null) {
            ArrayList<Business> businessSetting = app.getDispatchSettings().getBusiness();
            result = new ArrayList<>(jsonBusiness.length());

            JSONObject jsonBus;
            for (int i = 0; i < jsonBusiness.length(); ++i) {
                try {
                    // getJSONObject and getString throw for a non-object entry or a missing
                    // bfleet_id or condition. The catch logs the error and moves on to the next
                    // entry.
                    jsonBus = jsonBusiness.getJSONObject(i);
                    String bfleetId = jsonBus.getString("bfleet_id");
                    String condition = jsonBus.getString("condition");

                    Business business = null;
                    for (Business bus : businessSetting) {
                        if (bfleetId.equals(bus.getBfleetId())) {
                            business = bus;
                            break;
                        }
                    }
                    if (business == null) {
                        continue;
                    }

                    Condition cond = null;
                    for (Condition con : business.getCondition()) {
                        if (condition.equals(con.getCode())) {
                            cond = con;
                            break;
                        }
                    }
                    if (cond == null) {
                        continue;
                    }

                    // Combines the matched setting with this entry's overrides; any absent
                    // override key is passed as an empty string.
                    cond = new Condition(cond
                            , jsonBus.optString("new_name", "")
                            , jsonBus.optString("fleet_id", "")
                            , jsonBus.optString("data_fleet", "")
                            , jsonBus.optString("dynamic_flag", "")
                            , jsonBus.optString("dispatch_cond", "")
                            , jsonBus.optString("driver_text", "")
                            , jsonBus.optString("destination", ""));

                    // Groups conditions by bfleet_id: the first entry for a fleet adds a copy of
                    // its business made by copyWithoutCondition, and later entries append to that
                    // copy. Example: two entries for fleet X with conditions 1 and 2 give one
                    // business holding both, placed where X first appeared.
                    Business newBusiness = null;
                    for (Business bus : result) {
                        if (bfleetId.equals(bus.getBfleetId())) {
                            newBusiness = bus;
                            break;
                        }
                    }
                    if (newBusiness == null) {
                        newBusiness = Business.copyWithoutCondition(business);
                        result.add(newBusiness);
                    }
                    newBusiness.getCondition().add(cond);
                } catch (Exception ex) {
                    CrashUtil.logException(ex);
                }
            }
        }

        // Never returns null or an empty list: a null input, or no surviving entry, yields a
        // single default Business.
        if (result == null) {
            result = new ArrayList<>(1);
        }
        if (result.size() == 0) {
            result.add(new Business());
        }

        return result;
    }
}
