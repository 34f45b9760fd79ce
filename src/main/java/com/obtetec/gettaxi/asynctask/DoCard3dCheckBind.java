/*
 * Starts the 3D-secure credit card binding flow with the payment gateway. It takes a card prime, a
 * card type and a cardholder name, adds the member's id, name, optional email and last known
 * location, and posts them as one JSON field. The raw response body goes back to the listener, or
 * "" if anything throws. The production or test domain is chosen from an app string resource.
 */
package com.obtetec.gettaxi.asynctask;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Base64;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.net.HttpsURLConnection_POST;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 綁定信用卡，PAY_ID 3D安全網頁驗證
 */
public class DoCard3dCheckBind extends AsyncTask<String, Void, String>{

    /**
     * Raw OnTaskCompleted type, so the listener receives the body as an untyped value.
     */
    public OnTaskCompleted listener;
    public TaxiApp app;

    public DoCard3dCheckBind(TaxiApp app, OnTaskCompleted listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public String doInBackground(String... strings) {
        // Expects at least three strings in the order prime, card type, name; they are indexed
        // before the try, so fewer throws out of doInBackground.
        String prime = strings[0];
        String cardType = strings[1];
        String name = strings[2];
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            JSONObject json = new JSONObject();

            json.put("Memid", app.getShortPhone());
            json.put("Name", app.getMemberProfile().getName());
            // Email is sent only when the member's mail is confirmed; otherwise it is sent as an
            // empty string.
            json.put("Email", app.getMemberProfile().isMailConfirm()?app.getMemberProfile().getMail():"");
            json.put("Prime", prime);
            String data = "javascript:window.param.card3dCheckReturn(\\'[#$1]\\')";
            // The JavaScript callback text is Base64-encoded with NO_WRAP, so the value has no
            // line breaks inside the JSON string.
            String dataBase64 = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
            json.put("ClientData", dataBase64);
            //綁定信用卡type
            json.put("CardType", cardType);

            json.put("Name_en", name);

            json.put("CardType", cardType);

            json.put("Name_en", name);

            Location location = UiHelper.getLocation(app);
            // When no location is known, both coordinates are sent as "". Otherwise they use six
            // decimals with a fixed locale, e.g. longitude 121.5 becomes "121.500000" whatever the
            // device locale is.
            json.put("user_x", location==null ? "" : String.format(Locale.TAIWAN,"%.6f",location.getLongitude()));
            json.put("user_y", location==null ? "" : String.format(Locale.TAIWAN,"%.6f",location.getLatitude()));

            map.put("json", json.toString());
            String domain = "https://pay.service.example/DirectPay";
            // The test domain is used only when the tappay_test resource equals "1" exactly.
            if( "1".equals(app.getString(R.string.tappay_test)) ) {
                domain = "https://test.service.example:40069/DirectPay.test"; //測試網域
            }
            HttpsURLConnection_POST post = new HttpsURLConnection_POST(app, domain + "/BindCard3D.php",  map);
            post.setTimeout(30*1000);
            // Returns the response body as given by HttpsURLConnection_POST; any exception is
            // replaced by the "" below.
            return post.sendHttpURLConnectionPOST();

        }catch (Exception e){
            CrashUtil.logException(e);
        }
        return "";
    }

    @Override
    public void onPostExecute(String s) {
        if (listener != null) {
            listener.onTaskCompleted(s);
        }
    }
}
