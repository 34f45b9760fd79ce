/*
 * Fetches the member's valid coupons from the pay backend on a background thread and hands a
 * filtered, sorted list to the listener on the main thread. doInBackground builds a QryCoupon
 * request from the Request fields and app state, posts it, and stores the returned stamp id and
 * the fetch time in the "PickTeam" preferences. A non-empty coupon array is cached as
 * "last_coupon" and turned into beans by addList. An empty array falls back to that cache only
 * when sp_retid is "2" and the stamp ids match. Any failure yields null, while an empty list means
 * no coupons.
 */
package com.obtetec.gettaxi.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PayCouponBean;
import com.obtetec.gettaxi.net.HttpConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description:取得該會員有效折價券列表
 */

public class GetCouponV8 extends AsyncTask<GetCouponV8.Request, Void, ArrayList<PayCouponBean>> {

    public TaxiApp app;
    public OnTaskCompleted<ArrayList<PayCouponBean>> listener;

    public GetCouponV8(TaxiApp app, OnTaskCompleted<ArrayList<PayCouponBean>> listener) {
        this.app = app;
        this.listener = listener;
    }


    @Override
    public ArrayList<PayCouponBean> doInBackground(Request... params) {
        // At least one Request must be passed to execute; params[0] is read outside the try, so an
        // empty call throws instead of returning null.
        Request arg = params[0];
        try {
            //region 參數設定
            JSONObject json = new JSONObject();
            json.put("exec_spid", "QryCoupon");
            json.put("apptype", app.getString(R.string.appType)); //APP類型
            json.put("subtype", arg.subType);
            json.put("memid", app.getPhone());
            json.put("use", arg.used);
            json.put("filter", "C");
            // org.json removes a key when put is given null, so a null selectCouponType leaves
            // select_coupon_type out of the request.
            json.put("select_coupon_type", arg.selectCouponType != null ? arg.selectCouponType : null);
            json.put("refresh_stampid", app.getCouponTimeStamp());
            //endregion
            //region HTTP連線
            HttpConnection httpConnection = new HttpConnection();
            httpConnection.setUrl("https://payapi.backend.example/websp/websp.php");
            httpConnection.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);
            //endregion
            if (httpConnection.getResponseCode() == HttpsURLConnection.HTTP_OK && !(httpConnection.getResponseData() == null || httpConnection.getResponseData().isEmpty())) {
                JSONObject response = new JSONObject(httpConnection.getResponseData());
                JSONObject payload = response.optJSONObject("payload");
                String stampid = payload.optString("stampid");
                // Stamp id and fetch time, in milliseconds, are saved before the list is examined,
                // so they are kept even when no coupons come back.
                app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putString("couponTimeStamp", stampid).apply();
                app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putLong("last_get_coupon", System.currentTimeMillis()).apply();
                //有拿到cpn_list的JSONArray
                JSONArray couponJSONArray = payload.optJSONArray("pkt_json");
                if (couponJSONArray != null && couponJSONArray.length() > 0) {
                    // The raw array is cached as text so a later reply without a list can rebuild
                    // the same beans through addList.
                    app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putString("last_coupon", couponJSONArray.toString()).apply();
                    return addList(couponJSONArray);
                } else {//拿不到cpn_list的JSONArray
                    // The default is the reply's own stamp id, so a missing preference counts as a
                    // match.
                    String storedStampid = app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("couponTimeStamp", stampid);
                    /*
                     sp_retid為2且cached stampid與剛剛回應的stampid相等時，
                     就會去get存著的上一個CPN_LIST
                     */
                    if (payload.optString("sp_retid").equals("2")
                            && storedStampid.equals(stampid)
                            && app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("last_coupon", "").length() > 0) {
                        // A malformed cached string throws JSONException here, which the catch
                        // turns into null.
                        return addList(new JSONArray(app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("last_coupon", "")));
                    } else {
                        // 清空cached stampid
                        app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putString("couponTimeStamp", "").apply();
                        // An empty list, unlike null, tells the listener the request itself
                        // succeeded.
                        return new ArrayList<>();
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Builds a bean per entry, keeps those whose callflag is neither null nor "H", then sorts by
     * callflagOrder. A JSONException from any entry aborts the whole call as a RuntimeException,
     * which doInBackground's catch turns into null.
     */
    public final ArrayList<PayCouponBean> addList(JSONArray jsonArray) {
        ArrayList<PayCouponBean> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            PayCouponBean payCouponBean;
            try {
                payCouponBean = new PayCouponBean(jsonArray.optJSONObject(i));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            // Because "H" is dropped here, its rank in callflagOrder never shows in this list.
            if (payCouponBean.getCallflag() != null && !payCouponBean.getCallflag().equals("H")) {
                list.add(payCouponBean);
            }
        }
        // Collections.sort is stable, so equal flags keep the server's order; e.g. flags B, F, A
        // have ranks 5, 0, 4 and come out F, A, B.
        Collections.sort(list, new Comparator<PayCouponBean>() {
            @Override
            public int compare(PayCouponBean o1, PayCouponBean o2) {
                return callflagOrder(o1.getCallflag()) - callflagOrder(o2.getCallflag());
            }
        });

        return list;
    }

    /**
     * Ranks run from 0 to 6: F, I, H, G, A, B, with null and any other value last at 6.
     */
    public final int callflagOrder(String callflag) {
        if (callflag == null) {
            return 6;
        }
        switch (callflag) {
            case "F":
                return 0;
            case "I":
                return 1;
            case "H":
                return 2;
            case "G":
                return 3;
            case "A":
                return 4;
            case "B":
                return 5;
            default:
                return 6;
        }
    }

    @Override
    public void onPostExecute(ArrayList<PayCouponBean> result) {
        super.onPostExecute(result);
        try {
            // If the listener throws, it is called a second time with null, so it must tolerate a
            // repeat call.
            listener.onTaskCompleted(result);
        } catch (Exception e) {
            listener.onTaskCompleted(null);
        }
    }

    /**
     * Inner class, so instances need an enclosing task, as in task.new Request(...); the
     * constructor takes selectCouponType, subType, used in that order.
     */
    public class Request {
        public String used;
        public String subType;
        public String selectCouponType;

        public Request(String selectCouponType, String subType, String used) {
            this.selectCouponType = selectCouponType;
            this.subType = subType;
            this.used = used;
        }
    }
}
