/*
 * Uploads the member profile to the member server: the app's credentials and the MemberProfile
 * fields are packed into JSON and sent as a "json" query parameter through HttpConnection.send.
 * The listener receives true when the reply status is "OK", false for any other status, and null
 * when anything throws.
 */
package com.obtetec.gettaxi.asynctask;

import android.net.Uri;

import com.obtetec.gettaxi.BaseAsyncTask;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.FavoriteBean;
import com.obtetec.gettaxi.data.MemberProfile;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class Update extends BaseAsyncTask<Void, Void, Boolean> {

    public TaxiApp app;
    public MemberProfile mbr;
    public OnTaskCompleted<Boolean> listener;

    public Update(TaxiApp app, MemberProfile mbr, OnTaskCompleted<Boolean> listener) {
        this.app = app;
        this.mbr = mbr;
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(Void... params) {

        HttpConnection conn = new HttpConnection();

        try {

            JSONObject json = new JSONObject();
            json.put("group", app.getGroup());
            json.put("phone", app.getShortPhone());
            json.put("password", app.getPassword());
            json.put("uuid", app.getUuid());
            json.put("handle", app.getHandle());
            // The profile name goes into fm_name, while name is always sent empty and sex always
            // "M".
            json.put("fm_name", mbr.getName());
            json.put("name", "");
            json.put("sex", "M");
            json.put("year_of_birth", mbr.getBirthYear());
            json.put("month_of_birth", mbr.getBirthMonth());
            json.put("group_hunting", mbr.getGroupHuntingString());
            json.put("email", mbr.getMail());


            // Favorite addresses are included only in call-car mode. Otherwise no "addrs" key is
            // sent at all.
            if (TaxiApp.isCallCar()) {

                JSONArray addrs = new JSONArray();

                for (FavoriteBean favorite : mbr.getAddress()) {
                    JSONObject item = new JSONObject();
                    // Only addr carries data; type and memo are always empty strings.
                    item.put("type", "");
                    item.put("addr", favorite.getAddress().getAddress());
                    item.put("memo", "");
                    addrs.put(item);
                }

                json.put("addrs", addrs);
            }


            Uri.Builder builder = Uri.parse("https://member.service.example/ccapp/cgi/get.do/memInfoUpd").buildUpon();
            // Uri.Builder percent-encodes the JSON text when it appends it as a query value.
            builder.appendQueryParameter("json", json.toString());
            conn.setUrl(builder.toString());
            conn.send();

            JSONObject result = new JSONObject(conn.getResponseData());
            // getString throws when "status" is missing, which leads to the null return rather
            // than false.
            return "OK".equals(result.getString("status"));

        } catch (Exception e) {
            CrashUtil.logException(e);
        }

        return null;
    }


    @Override
    public void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        if (null != listener) {
            listener.onTaskCompleted(isSuccess);
        }
    }

}
