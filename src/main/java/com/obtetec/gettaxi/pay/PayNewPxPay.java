/*
 * Lets the user bind a payment account, starting from one of several payment screens. Pressing
 * complete fetches an authorization URL, opens it in an external viewer, and on return queries the
 * binding state and records the resulting token. onCreate wires views and listeners, then init
 * reads the launching page's extras and closes the screen when the extras that page needs are
 * absent. getPxPayLinkUrl starts PxPayGetBindingUrl, whose result lands in
 * pxPayGetBindingUrlHandler. That handler launches the URL with request code 1, so
 * onActivityResult can run PxPayGetBindingInfo and store the outcome under PxPayToken.
 */
package com.obtetec.gettaxi.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.PxPayGetBindingInfo;
import com.obtetec.gettaxi.asynctask.PxPayGetBindingUrl;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.concurrent.Executors;

public class PayNewPxPay extends ModuleActivity {

    /**
     * Both are private preference files: bankSetting receives the binding token in the URL
     * handler, and BankSetting is also reopened by name in onActivityResult to write PxPayToken.
     */
    public SharedPreferences bankSetting, businessSetting;
    public MtaxiButton btnBack, btnComplete;

    /**
     * page selects which extras init reads; mvpn and amt come from the intent, bindingToken from
     * the binding URL response, and memberId from app's phone number.
     */
    public String mvpn, amt, bindingToken, page, memberId;
    public Address address;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                new PxPayGetBindingInfo(app, new OnTaskCompleted<String>() {

                    @Override
                    public void onTaskCompleted(String result) {
                        // A null result leaves the screen open with no dialog, while the literal
                        // string "null" counts as no binding, so the stored token is overwritten
                        // with an empty string rather than kept.
                        if (result != null) {
                            if (!result.equals("null")) {
                                // commit() writes synchronously, so the token is on disk before
                                // the dialog appears and before finish() can run.
                                getSharedPreferences("BankSetting", MODE_PRIVATE).edit().putString("PxPayToken", result).commit();
                                JDialog.showDialog(PayNewPxPay.this, app.getString(R.string.note), app.getString(R.string.mpay_px_pay_binding_success), -1, new Object[]{
                                        app.getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                                dialog.dismiss();
                                            }
                                        }
                                });
                            } else {
                                getSharedPreferences("BankSetting", MODE_PRIVATE).edit().putString("PxPayToken", "").commit();

                                JDialog.showDialog(PayNewPxPay.this, app.getString(R.string.note), app.getString(R.string.mpay_px_pay_binding_msg), -1, new Object[]{
                                        app.getString(R.string.understand),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                                dialog.dismiss();
                                            }
                                        }
                                });
                            }
                        }
                    }
                }).executeOnExecutor(Executors.newSingleThreadExecutor());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_new_pxpay);

        findView();
        setListener();
        init();
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        btnComplete = findViewById(R.id.btn_complete);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPxPayLinkUrl();
            }
        });
    }

    /**
     * Each recognized page needs its own extras: paymethod needs originAddr, payconfirm needs both
     * mvpn and amt, and mpointpaycomfirm needs amt; a missing one closes the activity. A null or
     * unrecognized page passes with no checks.
     */
    private void init() {
        bankSetting = getSharedPreferences("BankSetting", MODE_PRIVATE);
        businessSetting = getSharedPreferences("BusSetting", MODE_PRIVATE);
        Intent intent = getIntent();

        page = intent.getStringExtra("page");
        if (page != null) {
            if (page.equals("paymethod")) {
                address = (Address) intent.getSerializableExtra("originAddr");
                if (address == null) {
                    finish();
                }
            } else if (page.equals("payconfirm")) {
                mvpn = intent.getStringExtra("mvpn");
                amt = intent.getStringExtra("amt");
                if (mvpn == null || amt == null) {
                    finish();
                }
            } else if (page.equals("mpointpaycomfirm")) {
                amt = intent.getStringExtra("amt");
                if (amt == null) {
                    finish();
                }
            }
        }
    }

    /**
     * Shows a loading dialog that pxPayGetBindingUrlHandler cancels. The request URL is the
     * pxpay_links resource, parsed and rebuilt unchanged. Each call runs on a fresh single-thread
     * executor, so repeated taps start independent requests.
     */
    public final void getPxPayLinkUrl() {
        JDialog.showLoading(this);
        memberId = app.getPhone();
        PxPayGetBindingUrl taskPxPayGetBindingUrl = new PxPayGetBindingUrl(app, pxPayGetBindingUrlHandler);
        Uri.Builder builder = Uri.parse(app.getString(R.string.pxpay_links)).buildUpon();
        taskPxPayGetBindingUrl.executeOnExecutor(Executors.newSingleThreadExecutor(), taskPxPayGetBindingUrl.new Request(builder.build().toString()));
    }

    private void showInvalidDialog(String message) {
        JDialog.showDialog(this, app.getString(R.string.note),
                message,
                -1, new Object[]{
                        app.getString(R.string.iknow),
                        (DialogInterface.OnClickListener) (dialog, which) -> {
                            dialog.dismiss();
                        }
                });
    }

    // 點綁定 回傳
    public OnTaskCompleted<PxPayGetBindingUrl.Result> pxPayGetBindingUrlHandler = new OnTaskCompleted<PxPayGetBindingUrl.Result>() {
        @Override
        public void onTaskCompleted(PxPayGetBindingUrl.Result result) {
            JDialog.cancelLoading();

            // Success needs a non-null result, apiRet equal to 1, and an auth URL other than the
            // string "null"; anything else falls through to the error dialog.
            if (result != null && result.getApiRet() == 1 && !"null".equals(result.getAuthBindingUrl())) {
                bindingToken = result.getBindingToken();
                // apply() writes asynchronously; this key, PxPayBindingToken, is separate from
                // PxPayToken, which is written only after the user returns.
                bankSetting.edit().putString("PxPayBindingToken", bindingToken).apply();

                Uri.Builder builder = Uri.parse(result.getAuthBindingUrl()).buildUpon();
                // Request code 1 ties the return from the viewer to case 1 in onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_VIEW, builder.build()), 1);
            } else {
                // The server's message is shown when it is non-empty; otherwise the generic
                // link-failure text is shown, which a null result always gets.
                showInvalidDialog(result != null && result.getMsg().length() > 0 ? result.getMsg() : app.getString(R.string.mpay_px_pay_account_get_link_fail));
            }
        }
    };
}
