/*
 * Collects the member's past coupons on a background thread by paging through a gateway that wraps
 * a qry_couponV5 query. Each round sets the record number, sends the wrapped query as a json query
 * parameter, and appends every coupon that parses; the reply's recno and total pick the next
 * round. app and listener are public fields set before execute. Any failure returns null to the
 * listener, while a single entry that fails to parse is only skipped.
 */
package com.obtetec.gettaxi.asynctask;

import android.net.Uri;
import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PayCouponBean;
import com.obtetec.gettaxi.net.HttpConnection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Description:取得歷史折價券列表
 */

public class GetPastCoupon extends AsyncTask<String, Void, ArrayList<PayCouponBean>> {
    public TaxiApp app;
    public OnTaskCompleted<ArrayList<PayCouponBean>> listener;

    @Override
    public ArrayList<PayCouponBean> doInBackground(String... params) {
        try {
            HttpConnection httpConnection = new HttpConnection();
            JSONObject jsonObject = new JSONObject();
            // Inner query; its recno is overwritten on every round of the loop below.
            jsonObject.put("apptype", app.getString(R.string.appType))
                    .put("subtype", "C")
                    .put("memid", app.getPhone())
                    .put("use", "1")
                    .put("filter", "")
                    .put("recno", 1)
                    .put("select_coupon_type", "");
            String jsonStringObj = jsonObject.toString();
            // Outer gateway request: the inner query travels as text after the "qry_couponV5/"
            // prefix in payload, which the loop rebuilds before each send.
            JSONObject conJsonObject = new JSONObject();
            conJsonObject.put("mid", app.getPhone())
                    .put("target", "pay_sgw_b64")
                    .put("payload", String.format("qry_couponV5/%s", jsonStringObj))
                    .put("token", "")
                    .put("version", "");

            int nowRecno = 1;
            int total = 0;
            ArrayList<PayCouponBean> payCouponBeans = new ArrayList<>();
            do {
                jsonObject.put("recno", nowRecno);
                conJsonObject.put("payload", String.format("qry_couponV5/%s", jsonObject.toString()));
                //region ----- HTTPconnection -----
                String url = "https://paygw.backend.example/" + "/redir/get.do/redir";
                Uri.Builder builder = Uri.parse(url).buildUpon();
                builder.appendQueryParameter("json", conJsonObject.toString());
                httpConnection.setUrl(builder.toString());
                httpConnection.send();
                //endregion  ----- HTTPconnection END-----
                JSONObject returnJson = new JSONObject(httpConnection.getResponseData());

                // coupon_ary is a JSON array encoded as a string, so it is parsed a second time; a
                // missing field throws and the whole call returns null.
                JSONArray couponArray = new JSONArray(returnJson.getString("coupon_ary"));
                for (int i = 0; i < couponArray.length(); i++) {
                    try {
                        payCouponBeans.add(new PayCouponBean(couponArray.getJSONObject(i)));
                    } catch (Exception e) {
                        //加入PayCouponBean失敗時，將此筆資料丟棄
                    }
                }
                // The next request starts one past the last record the reply reports, e.g. recno
                // "10" gives 11.
                nowRecno = Integer.parseInt(returnJson.getString("recno")) + 1;
                // On the first page total is still 0, so its value is just recorded; a later page
                // with a different total drops the collected coupons, resets nowRecno to 1 and
                // records the new total.
                if (Integer.parseInt(returnJson.getString("total")) != total && total != 0) { //TOTAL改變時從頭重新讀取
                    payCouponBeans = new ArrayList<>();
                    nowRecno = 1;
                    total = Integer.parseInt(returnJson.getString("total"));
                } else {
                    total = Integer.parseInt(returnJson.getString("total"));
                }
            }
            while (nowRecno <= total && nowRecno > 0); //判斷RECNO有沒有溢位，否則排除
            return payCouponBeans;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onPostExecute(ArrayList<PayCouponBean> result) {
        super.onPostExecute(result);
        try {
            // If the listener throws, it is called a second time with null.
            listener.onTaskCompleted(result);
        } catch (Exception e) {
            listener.onTaskCompleted(null);
        }
    }
}
