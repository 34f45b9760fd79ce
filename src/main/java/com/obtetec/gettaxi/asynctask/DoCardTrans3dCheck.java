/*
 * Asks the payment gateway to charge a stored card token through the 3D-secure page. It takes the
 * amount, pay id, card key, card token, redeem flag and card number, in that order. It sends these
 * with the member id, app type, location and a Base64 JavaScript callback as one JSON form field.
 * The raw response body is passed to the listener; "" means the task threw before a reply was
 * read.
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

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 刷卡，Pay_id 3D安全網頁驗證
 */
public class DoCardTrans3dCheck extends AsyncTask<String, Void, String>{

    public OnTaskCompleted<String> listener;
    public TaxiApp app;

    public DoCardTrans3dCheck(TaxiApp app, OnTaskCompleted<String> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public String doInBackground(String... strings) {
        // All six strings are indexed before the try, so the caller must pass at least six.
        String purchAmt = strings[0];
        String payId = strings[1];
        String cardKey = strings[2];
        String cardToken = strings[3];
        // Only the exact string "1" turns on bonus-point redemption; null, "0" or "true" all give
        // false.
        boolean isRedeem = "1".equals(strings[4]); //是否紅利折抵 1:是 其他:否
        String cardNo = strings[5];
        if (cardNo == null) {
            cardNo = "";
        }
        // Only the first six digits go to the server. For example, "4111111111111111" becomes
        // "411111", while "4111" or a null card number is sent as "4111" or "".
        if (cardNo.length() >= 6) {
            cardNo = cardNo.substring(0,6);
        }

        try {
            HashMap<String, String> map = new HashMap<String, String>();
            JSONObject json = new JSONObject();

            json.put("Memid", app.getShortPhone());
            // PurchAmt must be a decimal integer string. "150" is sent as 150, while "150.5"
            // throws and the task returns "".
            json.put("PurchAmt", Integer.valueOf(purchAmt));
            json.put("Pay_id", payId);
            // Ec_id is sent with the same value as Pay_id.
            json.put("Ec_id", payId);
            json.put("CardKey", cardKey);
            json.put("CardToken", cardToken);
            json.put("Redeem", isRedeem);

            // Ec_type is "173" only when the appTypeNew resource equals "173"; any other value
            // sends "178".
            json.put("Ec_type", "173".equals(app.getString(R.string.appTypeNew)) ? "173" : "178");
            json.put("Card_no6", cardNo);
            Location location = UiHelper.getLocation(app);
            json.put("user_x", location==null ? "" : String.format(Locale.TAIWAN,"%.6f",location.getLongitude()));
            json.put("user_y", location==null ? "" : String.format(Locale.TAIWAN,"%.6f",location.getLatitude()));
            String data = "javascript:window.param.mpay3dCheckReturn(\\'[#$1]\\')";
            String dataBase64 = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
            json.put("ClientData", dataBase64);

            map.put("json", json.toString());
            String domain = "https://pay.service.example/DirectPay";
            // The resource must equal "1" exactly to switch to the test domain.
            if( "1".equals(app.getString(R.string.tappay_test)) ) {
                domain = "https://test.service.example:40069/DirectPay.test"; //測試網域
            }
            HttpsURLConnection_POST post = new HttpsURLConnection_POST(app, domain + "/paytoken3dV2.php",  map);
            // The argument is 30*1000, i.e. 30000, in whatever unit HttpsURLConnection_POST
            // expects.
            post.setTimeout(30*1000);
            return post.sendHttpURLConnectionPOST();

        }catch (Exception e){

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
