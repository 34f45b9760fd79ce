/*
 * Walks the user through binding an iCash Pay wallet. It reads which screen opened it and that
 * screen's order details from the intent. On the complete button it asks a background task for a
 * link URL built from those details, opens that URL in an external app, and re-checks the binding
 * when that app returns. Request code 1 launches the wallet and is the only code onActivityResult
 * acts on, so both must change together.
 */
package com.obtetec.gettaxi.pay.iCashPay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.iCash.ICashPayGetLinkUrl;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.ThirdPay;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PayNewICashPay extends ModuleActivity {

    public SharedPreferences businessSetting;                  // 單位設置
    public MtaxiButton btnBack, btnComplete;
    public TextView textTitle, textMsg;

    public Address address;
    /**
     * page decides which fields get filled: the origin address for "paymethod", mvpn and amt for
     * "payconfirm", only amt for "mpointpaycomfirm"; unfilled fields stay null and are sent as
     * empty strings in the link.
     */
    public String page, mvpn, amt;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1, used when the wallet link is opened, starts the binding check;
        // every other code is ignored.
        switch (requestCode){
            default:
                break;
            case 1:
                ThirdPay.checkICashPayBindingInfo(this, true); // Bind
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_new_ezpay);

        // findView must run before init, because init writes to the title and message views.
        findView();
        setListener();
        init();
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        btnComplete = findViewById(R.id.btn_complete);
        textTitle = findViewById(R.id.title);
        textMsg = findViewById(R.id.text_msg);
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
                getICashPayLinkUrl();
            }
        });
    }

    private void init() {
        businessSetting = getSharedPreferences("BusSetting", MODE_PRIVATE);

        Intent intent = getIntent();

        page = intent.getStringExtra("page");
        if (page.equals("paymethod")){
            address = (Address) intent.getSerializableExtra("originAddr");
        }else if (page.equals("payconfirm")){
            mvpn = intent.getStringExtra("mvpn");
            amt = intent.getStringExtra("amt");
            // finish does not return from init, so the labels below are still set before the
            // screen closes.
            if (mvpn == null || amt == null){
                finish();
            }
        }else if (page.equals("mpointpaycomfirm")){
            amt = intent.getStringExtra("amt");
            if (amt == null){
                finish();
            }
        }

        textTitle.setText(app.getString(R.string.mpay_icash_pay_binding));
        textMsg.setText(app.getString(R.string.mpay_icash_pay_binding_msg));
    }

    public OnTaskCompleted<String> iCashPayGetLinkUrlHandler = new OnTaskCompleted<String>() {
        @Override
        public void onTaskCompleted(String url) {
            JDialog.cancelLoading();
            // A null or empty URL from the task counts as failure and shows the link-failure note
            // instead of opening anything.
            if (url != null && url.length() > 0) {
                try {
                    // 開啟icashpay
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivityForResult(intent, 1);
                }catch (Exception e){
                    // If no installed app can handle the link, the launch throws and the user is
                    // sent to the wallet app's store listing instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=tw.com.icash.a.icashpay")));
                }
            }else {
                showInvalidDialog(app.getString(R.string.mpay_icash_pay_account_get_link_fail));
            }
        }
    };

    public final void getICashPayLinkUrl(){
        // The loading dialog stays up until iCashPayGetLinkUrlHandler cancels it, on success and
        // on failure alike.
        JDialog.showLoading(this);

        // 1. 建立 Uri 長連結
        Uri linkUri = Uri.parse(app.getString(R.string.dynamic_links)).buildUpon()
                // 增加 path
                .appendPath(page)
                // 增加 Query String
                .appendQueryParameter("mode", "icashpay")
                .appendQueryParameter("originAddr", address != null ? address.getDisplay() : "")
                .appendQueryParameter("latitude", address != null ? String.valueOf(address.getLocation().latitude) : "")
                .appendQueryParameter("longitude", address != null ? String.valueOf(address.getLocation().longitude) : "")
                .appendQueryParameter("business", businessSetting.getString("last_business", ""))
                .appendQueryParameter("condition", businessSetting.getString("last_condition", ""))
                .appendQueryParameter("mvpn", mvpn != null ? mvpn : "")
                .appendQueryParameter("amt", amt != null ? amt : "")
                .build();

        // The long link is passed to the task, and its result arrives in
        // iCashPayGetLinkUrlHandler; each tap creates a new single-thread executor for the task.
        ICashPayGetLinkUrl linkUrlTask = new ICashPayGetLinkUrl(app, iCashPayGetLinkUrlHandler);
        ExecutorService linkUrlExecutor = Executors.newSingleThreadExecutor();
        linkUrlTask.executeOnExecutor(linkUrlExecutor, linkUrlTask.new Request(linkUri.toString()));
        linkUrlExecutor.shutdown();

    }

    private void showInvalidDialog(String msg){
        JDialog.showDialog(this
                , app.getString(R.string.note), msg, -1
                , new Object[]{app.getString(R.string.iknow), (DialogInterface.OnClickListener) (di, i) -> di.dismiss()});
    }
}
