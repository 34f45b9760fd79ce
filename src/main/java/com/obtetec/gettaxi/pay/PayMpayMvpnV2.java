/*
 * Pay by typing the car's number (MVPN) instead of scanning its QR code. The number is checked
 * with MpayQueryMvpn (encode "2" marks the QR id as an MVPN, as booking payments do); a known car
 * fills the pay bean's sid, QR id and mid and the payment goes on in PayMpaySelectPaymethod.
 */
package com.obtetec.gettaxi.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.MpayQueryMvpn;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads and fills the shared temporary pay bean in app; without that bean there is nothing to pay,
 * so the screen closes.
 */
public class PayMpayMvpnV2 extends ModuleActivity {

    public MtaxiButton btnBack;
    public MtaxiButton btnComplete;
    public EditText editMvpn;
    public String mvpn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_mpay_mvpn_v2);
        findView();
        setListener();
        // The bean is set by the screen that opened this one; finish here does not stop onCreate,
        // and the listeners are already in place.
        if (app.mTmpMpayBean == null) {
            finish();
        }
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        btnComplete = findViewById(R.id.btn_complete);
        editMvpn = findViewById(R.id.edit_mvpn);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                queryMvpn();
            }
        });
    }

    public final void queryMvpn() {
        // Kept in a field so the handler can fill the bean with the exact typed number once the
        // query returns.
        mvpn = editMvpn.getText().toString().trim();
        if (mvpn.length() == 0) {
            showErrorDialog(app.getString(R.string.mpay_mvpn_empty));
            return;
        }
        JDialog.showLoading(this, app.getString(R.string.waiting));
        // Runs on the shared thread pool; the arguments are the encode "2" and the typed number.
        new MpayQueryMvpn(app, queryMvpnHandler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "2", mvpn);
    }

    // 車號查得司機 mid 後進入付款方式頁
    public final OnTaskCompleted queryMvpnHandler = new OnTaskCompleted() {
        @Override
        public void onTaskCompleted(Object result) {
            JDialog.cancelLoading();
            // Checked again because the bean can have been cleared while the query was running.
            if (app.mTmpMpayBean == null) {
                finish();
                return;
            }
            try {
                // The reply is read as an object whose pkt_json array holds the car in its first
                // element; a null result, bad JSON, an empty array or a missing rt_mid all throw
                // and fall through to the error dialog.
                JSONArray rtJson = new JSONObject((String) result).getJSONArray("pkt_json");
                String rtMid = rtJson.getJSONObject(0).getString("rt_mid");
                if (rtMid.length() > 0) {
                    // sid takes rt_mvpn from the reply when it is present, otherwise the typed
                    // number; the QR id and mvpn both hold the typed number.
                    app.mTmpMpayBean.setSid(rtJson.getJSONObject(0).optString("rt_mvpn", mvpn));
                    app.mTmpMpayBean.setEncode("2");
                    app.mTmpMpayBean.setQrId(mvpn);
                    app.mTmpMpayBean.setMvpn(mvpn);
                    app.mTmpMpayBean.setMid(rtMid);
                    startActivity(new Intent(PayMpayMvpnV2.this, PayMpaySelectPaymethod.class));
                    // Finishing keeps this screen out of the back stack once the payment has moved
                    // on.
                    finish();
                    return;
                }
            } catch (Exception e) {
            }
            // Reached after an empty rt_mid and after any exception; the user stays here to type
            // the number again.
            showErrorDialog(app.getString(R.string.mpay_mvpn_error_msg));
        }
    };

    private void showErrorDialog(String msg) {
        JDialog.showDialog(this, app.getString(R.string.note), msg, -1,
                new Object[]{app.getString(R.string.iknow),
                        (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()});
    }
}
