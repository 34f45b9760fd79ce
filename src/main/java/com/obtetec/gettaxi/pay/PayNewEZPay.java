/*
 * Starts linking an EZPay account. init reads the page extra and, for the paymethod, payconfirm
 * and mpointpaycomfirm pages, closes the screen if that page's required extras are missing.
 * Pressing complete builds a link under the dynamic_links string from the page, the stored last
 * business and condition, and any address, mvpn and amt that were given, then sends it with the
 * user's phone to EZPayGetLinkUrl. On success the member id and returned intent id are saved in
 * BankSetting and the returned URL opens in the browser; otherwise a dialog reports the failure.
 */
package com.obtetec.gettaxi.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.EZPayGetLinkUrl;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PayNewEZPay extends ModuleActivity {
    public MtaxiButton btnBack;
    public MtaxiButton btnComplete;
    /**
     * BankSetting preferences, which receive the EZPay member id and intent id after a successful
     * request.
     */
    public SharedPreferences bankSetting;

    public String page;
    public String mvpn;
    public String amt;
    public Address address;

    /**
     * Set from a successful EZPayGetLinkUrl result and saved under EZPayIntendId.
     */
    public String intentId;
    public String memberId;

    /**
     * BusSetting preferences, read for last_business and last_condition when the link is built.
     */
    public SharedPreferences businessSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_new_ezpay);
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
            public void onClick(View view) {
                finish();
            }
        });
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getEZPayLinkUrl();
            }
        });
    }

    private void init() {
        bankSetting = getSharedPreferences("BankSetting", Context.MODE_PRIVATE);
        businessSetting = getSharedPreferences("BusSetting", Context.MODE_PRIVATE);

        Intent intent = getIntent();
        page = intent.getStringExtra("page");

        // paymethod needs originAddr, payconfirm needs mvpn and amt, and mpointpaycomfirm needs
        // amt. Any other page, or no page at all, passes without checks.
        if (page!=null) {
            if (page.equals("paymethod")) {
                address = (Address) intent.getSerializableExtra("originAddr");
                if (address==null) {
                    finish();
                    return;
                }
            } else if (page.equals("payconfirm")) {
                mvpn = intent.getStringExtra("mvpn");
                amt = intent.getStringExtra("amt");
                if (mvpn==null || amt==null) {
                    finish();
                    return;
                }
            } else if (page.equals("mpointpaycomfirm")) {
                amt = intent.getStringExtra("amt");
                if (amt==null) {
                    finish();
                    return;
                }
            }
        }
    }

    public final void getEZPayLinkUrl() {
        JDialog.showLoading(this);
        // The phone number serves as the member id, both in the request and in the saved settings.
        memberId = app.getPhone();

        // Values not given for this page become empty strings, so every query key is always
        // present. For example, payconfirm with mvpn and amt sends empty originAddr, latitude and
        // longitude.
        Uri.Builder url = Uri.parse(app.getString(R.string.dynamic_links)).buildUpon()
            .appendPath(page)
            .appendQueryParameter("mode", "ezpay")
            .appendQueryParameter("originAddr", (address!=null) ? address.getDisplay() : "")
            .appendQueryParameter("latitude", (address!=null) ? String.valueOf(address.getLocation().latitude) : "")
            .appendQueryParameter("longitude", (address!=null) ? String.valueOf(address.getLocation().longitude) : "")
            .appendQueryParameter("business", businessSetting.getString("last_business", ""))
            .appendQueryParameter("condition", businessSetting.getString("last_condition", ""))
            .appendQueryParameter("mvpn", (mvpn!=null) ? mvpn : "")
            .appendQueryParameter("amt", (amt!=null) ? amt : "");

        EZPayGetLinkUrl task = new EZPayGetLinkUrl(app, getEZPayLinkUrlHandler);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        task.executeOnExecutor(
            executor, task.new Request(memberId, url.build().toString()));
        // shutdown still lets the queued task run, and the thread ends after it.
        executor.shutdown();
    }

    public OnTaskCompleted<EZPayGetLinkUrl.Result> getEZPayLinkUrlHandler = new OnTaskCompleted<EZPayGetLinkUrl.Result>() {
        @Override
        public void onTaskCompleted(EZPayGetLinkUrl.Result result) {
            JDialog.cancelLoading();
            // Success needs apiRet 1 and a link URL that is not the literal text null.
            if (result!=null && result.getApiRet()==1 && !"null".equals(result.getLinkUrl())) {
                intentId = result.getIntentId();
                // Both values are saved before the browser opens.
                bankSetting.edit().putString("EZPayMemberId", memberId).apply();
                bankSetting.edit().putString("EZPayIntendId", intentId).apply();
                Uri.Builder url = Uri.parse(result.getLinkUrl()).buildUpon();
                Intent intent = new Intent(Intent.ACTION_VIEW, url.build());
                startActivity(intent); // 開使用者瀏覽器
            } else {
                showInvalidDialog(app.getString(R.string.mpay_ez_pay_account_get_link_fail));
            }
        }
    };

    /**
     * Shows a note dialog with msg and a single button that only dismisses it.
     */
    private void showInvalidDialog(String msg) {
        JDialog.showDialog(this
                , app.getString(R.string.note)
                , msg
                , -1
                , new Object[]{
                        app.getString(R.string.iknow)
                        , (DialogInterface.OnClickListener) (dialog, which) -> {
                            dialog.dismiss();
                        }
                }
        );
    }
}
