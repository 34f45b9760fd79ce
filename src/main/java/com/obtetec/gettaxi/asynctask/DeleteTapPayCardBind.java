/*
 * Removes the binding of a deleted credit card (params[0], its token) from the card service of
 * DoCard3dCheckBind, so that TapPay forgets it too. Nothing waits for the reply; a failure is
 * only logged.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class DeleteTapPayCardBind extends AsyncTask<PayCardBean, Void, Boolean> {
    public TaxiApp app;

    public DeleteTapPayCardBind(TaxiApp app) {
        this.app = app;
    }

    @Override
    public Boolean doInBackground(PayCardBean... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            PayCardBean card = params[0];
            json.put("Memid", app.getPhone());
            json.put("CardToken", card.getCardToken());
            json.put("CardKey", card.getCardKey());

            http.setUrl("https://pay.service.example/DirectPay/card_unbind.php");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            return http.getResponseCode() == 200;
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }
}
