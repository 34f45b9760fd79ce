/*
 * Downloads auto-select coupon configuration for the current phone and stores its parts on the
 * app. After a 200 response it reads the AutoSelectCouponData object. For each part that is
 * present (region list, coupon alert, virtual coupon titles) it builds the bean and sets it on
 * TaxiApp, and absent parts keep their earlier values. Nothing is returned, and errors are
 * swallowed without logging.
 */
package com.obtetec.gettaxi.asynctask;

import android.net.Uri;
import android.os.AsyncTask;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.CouponAlert;
import com.obtetec.gettaxi.bean.GpsRangeBean;
import com.obtetec.gettaxi.bean.VirtualCouponTitle;
import com.obtetec.gettaxi.net.HttpConnection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAutoCondConfig extends AsyncTask<Void, Void, Void> {

    //TaxiApp傳遞參數
    public TaxiApp app;

    public GetAutoCondConfig(TaxiApp app) {
        this.app = app;
    }

    @Override
    public Void doInBackground(Void... voids) {

        HttpConnection getAutoSelectConn = new HttpConnection();
        try {
            Uri.Builder builder = Uri.parse("https://api.service.example/api/v1/getautoselectcoupon").buildUpon();
            builder.appendQueryParameter("AppType", app.getString(R.string.appTypeNew));
            builder.appendQueryParameter("OsType", "android");
            builder.appendQueryParameter("Phone", app.getPhone());
            getAutoSelectConn.setUrl(builder.toString());
            getAutoSelectConn.send();

            // Any non-200 response leaves all app state as it was.
            if (getAutoSelectConn.getResponseCode() == 200) {
                final String rootKey = "AutoSelectCouponData";
                final String regionKey = "Region";
                final String couponAlertKey = "CouponAlert";
                final String virtualCouponTitleKey = "VirtualCouponTitle";

                JSONObject responseData = new JSONObject(getAutoSelectConn.getResponseData());
                // If the root object is missing, rootData is null and the next call throws into
                // the empty catch, so no part is stored.
                JSONObject rootData =  responseData.optJSONObject(rootKey);

                //自動帶入行政區資訊
                JSONArray regionArray = rootData.optJSONArray(regionKey);
                // An empty region array keeps the earlier region list rather than clearing it.
                if (regionArray != null && regionArray.length() > 0) {
                    ArrayList<GpsRangeBean> gpsRanges = new ArrayList<>();
                    for (int i = 0; i < regionArray.length(); i++) {
                        // optJSONObject gives null for entries that are not objects, and that null
                        // is passed as is to the GpsRangeBean constructor.
                        gpsRanges.add(new GpsRangeBean(regionArray.optJSONObject(i)));
                    }
                    app.setRegionList(gpsRanges);
                }

                //優惠劵提醒
                JSONObject couponAlertObj = rootData.optJSONObject(couponAlertKey);
                if (couponAlertObj != null) {
                    // Parts are stored in order, so a throw while building a later part leaves the
                    // earlier parts already set.
                    app.setCouponAlert(new CouponAlert(couponAlertObj));
                }

                //多種類型優惠劵標題
                JSONObject virtualCouponObj = rootData.optJSONObject(virtualCouponTitleKey);
                if (virtualCouponObj != null) {
                    app.setVirtualCouponTitle(new VirtualCouponTitle(virtualCouponObj));
                }
            }
        } catch (Exception e) {
            //url takeAlong error
        }

        return null;
    }
}
