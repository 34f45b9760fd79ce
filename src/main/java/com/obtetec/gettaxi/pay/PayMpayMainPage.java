/*
 * Payment hub screen. It copies the payment parameters from the launching intent into the shared
 * app.mTmpMpayBean, may jump straight to PayMpaySelectPaymethod, and otherwise offers QR or MVPN
 * payment, signing, settings, records, discounts, point top-up, reimbursement and customer-service
 * calls. onCreate binds views, attaches listeners and then runs init. onResume refreshes both
 * balances and the default card every time the screen comes back. The bean is state shared through
 * app: init fills it, the QR and MVPN buttons replace it, and onResume closes the screen when it
 * is null. Child screen results are routed by request code in onActivityResult.
 */
package com.obtetec.gettaxi.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.asynctask.GetDiscountBalance;
import com.obtetec.gettaxi.asynctask.GetMPointBalance;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.PrePayBalanceP2;
import com.obtetec.gettaxi.bean.TmpMpayBean;
import com.obtetec.gettaxi.data.MPointBalance;
import com.obtetec.gettaxi.data.PreFare;
import com.obtetec.gettaxi.discount.DiscountMainRecordActivity;
import com.obtetec.gettaxi.mPoint.ActivityPointAdd;
import com.obtetec.gettaxi.menu.MenuPaySetting;
import com.obtetec.gettaxi.view.MtaxiButton;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Relies on the app and dispatchInfo fields inherited from DispatchActivity. Every view field
 * below is null until findView has run in onCreate.
 */
public class PayMpayMainPage extends DispatchActivity {
    public MtaxiButton btnClose;
    public MtaxiButton btnPayHelp;
    public LinearLayout btnQrcode;
    public LinearLayout btnMvpn;
    public LinearLayout btnMPayCustomerService;
    public LinearLayout btnPaySetting;
    public LinearLayout btnRecentRecord;
    public LinearLayout btnSigning;
    public LinearLayout btnDiscount;
    public LinearLayout btnMPointAdd;
    public LinearLayout btnReimburse;
    /**
     * Row around the default-card texts. Tapping it opens the same pay-settings screen as
     * btnPaySetting, with request code 201.
     */
    public LinearLayout layoutDefaultCard;
    public TextView textDefaultCard;
    public TextView textDefaultCardNo;
    public TextView textDefaultCardImg;
    public TextView textDefaultCardMsg;
    public TextView textDefaultCardIcon;
    /**
     * Balance labels that fetchBalances fills asynchronously. They show "..." while loading and
     * "--" on failure.
     */
    public TextView textMpointBalance, textDpointBalance;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match the starters in this class: 0 from changePageMPaySelect, 1 from
        // signing, 200 from reimbursement, and 201 from pay settings or the default-card row.
        switch (requestCode) {
            // The select-payment screen returned, with any result code. If the focused work
            // carries a pay push timestamp, it is stored in the private BusSetting preferences
            // before this hub closes.
            case 0:
                if (app.getFocusWork() != null) {
                    if (app.getFocusWork().getPayState() != null) {
                        if (app.getFocusWork().getPayState().getPayPushTimeStamp() != null) {
                            SharedPreferences shared = getSharedPreferences("BusSetting", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = shared.edit();
                            editor.putString("PayPushTimeStamp", app.getFocusWork().getPayState().getPayPushTimeStamp()).apply();
                        }
                    }
                }

                // Runs even when no timestamp was saved, so a direct-jump payment always closes
                // the hub when it returns.
                finish();
                break;
            case 1:
                // Only a successful signing is passed up to this screen's caller, and the hub
                // closes. A cancelled signing leaves the hub open.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 200:
                if (resultCode == Activity.RESULT_OK) {
                    // The reimbursement screen sends back the chosen card under
                    // "selectedCreditCard". Keeping it in dispatchInfo lets the reimburse button
                    // pass its id back in as selected_card_id the next time.
                    PayCardBean cardBean = (PayCardBean) data.getSerializableExtra("selectedCreditCard");
                    dispatchInfo.setReimburseCardBean(cardBean);
                }
                break;
            case 201:
                // Settings may have changed the selected card, so the card row is redrawn.
                // onResume also redraws it when the screen resumes.
                showDefaultCard();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_mpay_main_page);

        // Order matters: listeners need the views found first, and init needs the listeners
        // attached because it may call btnQrcode.performClick().
        findView();
        setListener();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();

        // init sets the bean in onCreate, so the first resume always proceeds. If the bean has
        // been cleared while another screen was on top, the hub closes instead of showing stale
        // data.
        if (app.mTmpMpayBean == null) {
            finish();
        } else {
            fetchBalances();
            showDefaultCard();
        }
    }

    /**
     * Starts two independent background lookups and returns at once. Each callback writes only its
     * own label, so the order in which they finish does not matter.
     */
    public final void fetchBalances() {
        textMpointBalance.setText("...");
        GetMPointBalance getMPointBalance = new GetMPointBalance(app, new OnTaskCompleted<MPointBalance>() {
            @Override
            public void onTaskCompleted(MPointBalance result) {
                // An M-point result counts as failed when it is null or carries a non-empty error
                // message. Otherwise the balance is shown with a "$" prefix.
                if ((result == null) || (!result.getErrMsg().isEmpty())) {
                    textMpointBalance.setText("--");
                } else {
                    textMpointBalance.setText("$" + result.getBalance());
                }
            }
        });
        getMPointBalance.execute();

        textDpointBalance.setText("...");
        GetDiscountBalance getDiscountBalance = new GetDiscountBalance(app, new OnTaskCompleted<PrePayBalanceP2>() {
            @Override
            public void onTaskCompleted(PrePayBalanceP2 result) {
                // The discount balance has no error-message check, so any non-null result is shown
                // as "$" plus its balance.
                if (result != null) {
                    textDpointBalance.setText("$" + result.getBalance());
                } else {
                    textDpointBalance.setText("--");
                }
            }
        });
        getDiscountBalance.execute();

    }

    /**
     * Builds a fresh TmpMpayBean from the intent's extras, optionally overwrites it from the
     * extras bundle, then decides whether to jump straight to payment or open the QR flow.
     */
    private void init() {
        Intent intent = getIntent();

        app.mTmpMpayBean = new TmpMpayBean();
        // The sid comes from "sid" when present, otherwise from "mvpn". If neither is present,
        // getStringExtra returns null.
        app.mTmpMpayBean.setSid(intent.hasExtra("sid") ? intent.getStringExtra("sid") : intent.getStringExtra("mvpn") );
        if (intent.hasExtra("mid")) {
            app.mTmpMpayBean.setMid(intent.getStringExtra("mid"));
        }
        app.mTmpMpayBean.setEncode(intent.getStringExtra("encode"));
        app.mTmpMpayBean.setQrId(intent.getStringExtra("qrid"));
        app.mTmpMpayBean.setAmt(intent.getStringExtra("amt"));
        // A missing "old" or "tip" becomes an empty string and a missing "prefare" becomes null.
        // Other plain string extras such as encode, qrid and amt are null when absent.
        app.mTmpMpayBean.setOldFare(intent.hasExtra("old") ? intent.getStringExtra("old") : "");
        app.mTmpMpayBean.setPreFare(intent.hasExtra("prefare") ? (PreFare) intent.getSerializableExtra("prefare") : null);
        app.mTmpMpayBean.setTip(intent.hasExtra("tip") ? intent.getStringExtra("tip") : "");
        app.mTmpMpayBean.setDphwid(intent.getStringExtra("dphwid"));
        if (intent.hasExtra("isMeterCallCar")) {
            app.mTmpMpayBean.setMeterCallCar(intent.getBooleanExtra("isMeterCallCar", false));
        }
        if (intent.hasExtra("ppeComid")) {
            app.mTmpMpayBean.setPpeComid(intent.getStringExtra("ppeComid"));
        }
        if (intent.hasExtra("addPointType")) {
            app.mTmpMpayBean.setAddPointType(intent.getStringExtra("addPointType"));
        }
        if (intent.hasExtra("addPointPayMode")) {
            // In this intent path "addPointPayMode" goes to setPayMode. The bundle path below
            // sends the same key to setAddPointPayMode.
            app.mTmpMpayBean.setPayMode(intent.getStringExtra("addPointPayMode"));
        }
        if (intent.hasExtra("cmd")) {
            app.mTmpMpayBean.setCmd(intent.getStringExtra("cmd"));
        }

        // Only a true value matters. When isLockDiscountPay is true, the boolean setPreFare
        // overload is called with true.
        if (intent.hasExtra("isLockDiscountPay") && intent.getBooleanExtra("isLockDiscountPay", false)) {
            app.mTmpMpayBean.setPreFare(true);
        }
        // Only the presence of these two keys is checked; their values are ignored and the flag is
        // always set to true.
        if (intent.hasExtra("showChangeCashMsg")) {
            app.mTmpMpayBean.setShowChangeCashMsg(true);
        }
        if (intent.hasExtra("isOnCarChangePay")) {
            app.mTmpMpayBean.setIsOnCarChangePay(true);
        }
        if (intent.hasExtra("point")) {
            app.mTmpMpayBean.setPoint((ArrayList) intent.getSerializableExtra("point"));
        }
        if (intent.hasExtra("isAddPoint")) {
            app.mTmpMpayBean.setAddPoint(intent.getBooleanExtra("isAddPoint", false));
        }
        if (intent.hasExtra("bankAllowedList")) {
            app.mTmpMpayBean.setBankAllowedList((ArrayList) intent.getSerializableExtra("bankAllowedList"));
        }
        if (intent.hasExtra("ecid")) {
            app.mTmpMpayBean.setEcid(intent.getStringExtra("ecid"));
        }
        // Check that the intent data is not null and has content
        Bundle bundle = intent.getExtras();
        // The override runs only when both qrid and amt are non-null. The sid precedence is
        // reversed here: "mvpn" wins over "qrid". For example, extras with qrid "A", amt "100" and
        // no mvpn give sid "A", even if a "sid" extra was read above.
        if ((bundle != null) && ((bundle.getString("qrid") != null) && (bundle.getString("amt") != null))) {
            app.mTmpMpayBean.setSid(bundle.getString("mvpn") != null ? bundle.getString("mvpn") : bundle.getString("qrid"));
            app.mTmpMpayBean.setEncode(bundle.getString("encode"));
            app.mTmpMpayBean.setQrId(bundle.getString("qrid"));
            app.mTmpMpayBean.setAmt(bundle.getString("amt"));
            app.mTmpMpayBean.setOldFare(bundle.containsKey("old") ? bundle.getString("old") : "");
            // The same defaults as the intent path apply: empty old and tip, and null prefare when
            // the key is missing.
            app.mTmpMpayBean.setPreFare(bundle.containsKey("prefare") ? (PreFare) bundle.getSerializable("prefare") : null);
            app.mTmpMpayBean.setTip(bundle.containsKey("tip") ? bundle.getString("tip") : "");
            app.mTmpMpayBean.setDphwid(bundle.getString("dphwid"));

            @SuppressWarnings("unchecked")
            HashMap<String, String> dynamicParamMap = (HashMap<String, String>) bundle.getSerializable("dynamicParamMap");

            app.mTmpMpayBean.setDynamicParamMap(dynamicParamMap);
            if (bundle.containsKey("mvpn")) {
                app.mTmpMpayBean.setMvpn(bundle.getString("mvpn"));
            }
            if (bundle.containsKey("mid")) {
                app.mTmpMpayBean.setMid(bundle.getString("mid"));
            }
            if (bundle.containsKey("ppeComid")) {
                app.mTmpMpayBean.setPpeComid(bundle.getString("ppeComid"));
            }
            if (bundle.containsKey("cmd")) {
                app.mTmpMpayBean.setCmd(bundle.getString("cmd"));
            }
            if (bundle.containsKey("addPointType")) {
                app.mTmpMpayBean.setAddPointType(bundle.getString("addPointType"));
            }
            if (bundle.containsKey("addPointPayMode")) {
                app.mTmpMpayBean.setAddPointPayMode(bundle.getString("addPointPayMode"));
            }
            if (bundle.containsKey("bookingType")) {
                app.mTmpMpayBean.setBookingType(bundle.getString("bookingType"));
            }
            if (bundle.containsKey("bookingOrderId")) {
                // The booking order id is read as an int with 0 as the fallback, unlike the other
                // keys, which are strings, booleans or lists.
                app.mTmpMpayBean.setBookingOrderId(bundle.getInt("bookingOrderId", 0));
            }
            if (bundle.containsKey("point")) {
                app.mTmpMpayBean.setPoint((ArrayList) bundle.getSerializable("point"));
            }
            if (bundle.containsKey("isAddPoint")) {
                app.mTmpMpayBean.setAddPoint(bundle.getBoolean("isAddPoint"));
            }
            if (bundle.containsKey("bankAllowedList")) {
                app.mTmpMpayBean.setBankAllowedList((ArrayList) bundle.getSerializable("bankAllowedList"));
            }
            if (bundle.containsKey("ecid")) {
                app.mTmpMpayBean.setEcid(bundle.getString("ecid"));
            }
            if (bundle.containsKey("isMeterCallCar")) {
                app.mTmpMpayBean.setMeterCallCar(bundle.getBoolean("isMeterCallCar"));
            }
            if (bundle.containsKey("isOnCarChangePay")) {
                app.mTmpMpayBean.setIsOnCarChangePay(bundle.getBoolean("isOnCarChangePay"));
            }
        }

        // If sid and encode are set, go directly to the payment method page
        changePageMPaySelect();

        // The "qr" action simulates a tap. That click replaces the bean built above with a fresh
        // QR bean and opens the select page.
        if (bundle != null) {
            String action = bundle.getString("action");
            if (action != null && action.equals("qr")) {
                btnQrcode.performClick();
            }
        }

        // Hide the discount entry for these app types
        if (app.getString(R.string.appTypeNew).equals("123") || app.getString(R.string.appTypeNew).equals("168")) {
            btnDiscount.setVisibility(View.GONE);
        }

        // 顯示預設卡片
        showDefaultCard();
    }

    /**
     * Reads the selected credit card through getCreditCard and fills the card row. With no card,
     * the row shrinks to a prompt to add one.
     */
    public final void showDefaultCard() {
        PayCardBean cardBean = getCreditCard();

        if (cardBean != null) {
            textDefaultCardImg.setVisibility(View.VISIBLE);
            textDefaultCardNo.setVisibility(View.VISIBLE);
            textDefaultCardIcon.setVisibility(View.VISIBLE);
            textDefaultCard.setTextColor(getResources().getColor(R.color.text_normal));

            String showName = cardBean.getMemoInfo();

            // When the card has no memo, the label falls back to the bank name plus "信用卡".
            if ((showName == null) || showName.isEmpty()) {
                showName = cardBean.getBankName() + "信用卡";
            }

            textDefaultCard.setText(showName);

            String cardNumber = cardBean.getCardNum();
            String cardNumber4 = cardNumber;
            // Only the last four digits are shown. "4111111111111111" becomes "**** **** ****
            // 1111", and a number shorter than four, such as "12", is shown whole: "**** **** ****
            // 12".
            if (cardNumber.length() >= 4) {
                cardNumber4 = cardNumber.substring(cardNumber.length() - 4);
            }

            textDefaultCardNo.setText("**** **** **** " + cardNumber4);

            // MASTER and VISA get their own artwork with no text. Any other type gets a generic
            // background with the type string written on it.
            switch (cardBean.getCardType()) {
                case "MASTER":
                    textDefaultCardImg.setBackgroundResource(R.drawable.ic_master_card_payment);
                    textDefaultCardImg.setText("");
                    break;
                case "VISA":
                    textDefaultCardImg.setBackgroundResource(R.drawable.ic_visa_payment);
                    textDefaultCardImg.setText("");
                    break;
                default:
                    textDefaultCardImg.setBackgroundResource(R.drawable.ic_credit_background);
                    textDefaultCardImg.setText(cardBean.getCardType());
                    break;
            }

            // A non-empty lock message is shown under the card, and an empty one hides that line.
            if (cardBean.getLockMsg().length() > 0) {
                textDefaultCardMsg.setText(cardBean.getLockMsg());
                textDefaultCardMsg.setVisibility(View.VISIBLE);
            } else {
                textDefaultCardMsg.setVisibility(View.GONE);
            }
        } else {
            textDefaultCardImg.setVisibility(View.GONE);
            textDefaultCardNo.setVisibility(View.GONE);
            textDefaultCardIcon.setVisibility(View.GONE);
            textDefaultCardMsg.setVisibility(View.GONE);
            // All detail views are hidden so only the prompt text remains.
            textDefaultCard.setText(getString(R.string.mpay_new_credit_card));
        }
    }

    private void findView() {
        btnClose = (MtaxiButton) findViewById(R.id.btn_close);
        btnPayHelp = (MtaxiButton) findViewById(R.id.btn_pay_fare_help);
        btnQrcode = (LinearLayout) findViewById(R.id.btn_pay_fare_qr);
        btnMvpn = (LinearLayout) findViewById(R.id.btn_pay_fare_mvpn);
        btnMPayCustomerService = (LinearLayout) findViewById(R.id.btn_customer_service);
        btnPaySetting = (LinearLayout) findViewById(R.id.btn_pay_setting);
        btnRecentRecord = (LinearLayout) findViewById(R.id.btn_record);
        btnSigning = (LinearLayout) findViewById(R.id.btn_signing);
        btnDiscount = (LinearLayout) findViewById(R.id.btn_discount_add);
        btnMPointAdd = (LinearLayout) findViewById(R.id.btn_mpoint_add);
        btnReimburse = (LinearLayout) findViewById(R.id.btn_reimburse);
        textDefaultCard = (TextView) findViewById(R.id.text_default_card);
        textDefaultCardNo = (TextView) findViewById(R.id.text_default_card_no);
        textDefaultCardImg = (TextView) findViewById(R.id.text_default_card_img);
        textDefaultCardMsg = (TextView) findViewById(R.id.text_default_card_msg);
        textDefaultCardIcon = (TextView) findViewById(R.id.text_default_card_icon);
        layoutDefaultCard = (LinearLayout) findViewById(R.id.layout_default_card);
        textMpointBalance = (TextView) findViewById(R.id.text_mpoint_balance);
        textDpointBalance = (TextView) findViewById(R.id.text_dpoint_balance);
    }

    private void setListener() {
        // Close Activity
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Pay Call Help
        btnPayHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Calls go through callCS only when phone permission is already granted. Otherwise
                // a permission request is made, and its result arrives in
                // onRequestPermissionsResult.
                if ( checkPhonePermission() ) {
                    callCS();
                }else{
                    requestPhonePermission();
                }

            }
        });

        // QR Code
        btnQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a fresh bean rather than reusing init's one: empty sid and qrId, encode
                // "2" and the QR method. It uses startActivity, so the select page's return does
                // not reach request code 0 and does not close the hub.
                app.mTmpMpayBean = new TmpMpayBean();
                app.mTmpMpayBean.setSid("");
                app.mTmpMpayBean.setEncode("2");
                app.mTmpMpayBean.setQrId("");
                app.mTmpMpayBean.setMethod(TmpMpayBean.MPAY_METHOD_QR);
                Intent intent = new Intent(PayMpayMainPage.this, PayMpaySelectPaymethod.class);
                startActivity(intent);
            }
        });

        // MVPN to Pay
        btnMvpn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as the QR button, but with the MVPN method.
                app.mTmpMpayBean = new TmpMpayBean();
                app.mTmpMpayBean.setSid("");
                app.mTmpMpayBean.setEncode("2");
                app.mTmpMpayBean.setQrId("");
                app.mTmpMpayBean.setMethod(TmpMpayBean.MPAY_METHOD_MVPN);
                Intent intent = new Intent(PayMpayMainPage.this, PayMpaySelectPaymethod.class);
                startActivity(intent);
            }
        });

        // mpay customer call
        btnMPayCustomerService.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayMpayMainPage.this, PayMpayCustomerService.class);
                startActivity(intent);
            }
        });

        // pay setting
        btnPaySetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayMpayMainPage.this, MenuPaySetting.class);
                // Request code 201 makes onActivityResult redraw the default card when settings
                // return.
                startActivityForResult(intent, 201);
            }
        });

        // recent record
        btnRecentRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayMpayMainPage.this, PayRecentRecord.class);
                startActivity(intent);
            }
        });

        //signing
        btnSigning.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayMpayMainPage.this, PayMpaySigning.class);
                // Request code 1 lets a successful signing close this hub with RESULT_OK.
                startActivityForResult(intent, 1);

            }
        });

        //discount
        btnDiscount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayMpayMainPage.this, DiscountMainRecordActivity.class);
                Bundle bundle = new Bundle();
                // Opens the discount records on the usable-point tab.
                bundle.putInt("type", DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_USABLE_POINT);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // mPoint add
        btnMPointAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayMpayMainPage.this, ActivityPointAdd.class);
                Bundle bundle = new Bundle();
                // Opens point top-up with mode "0".
                bundle.putString("mode", "0");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Reimburse
        btnReimburse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayMpayMainPage.this, ReimburseActivity.class);
                Bundle bundle = new Bundle();
                // Passes the card chosen in an earlier reimbursement, or an empty string when
                // dispatchInfo or its card is null.
                bundle.putString("selected_card_id", (dispatchInfo != null && dispatchInfo.getReimburseCardBean() != null) ? dispatchInfo.getReimburseCardBean().getId() : "");
                intent.putExtras(bundle);
                startActivityForResult(intent, 200);
            }
        });

        // show default card action
        layoutDefaultCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayMpayMainPage.this, MenuPaySetting.class);
                startActivityForResult(intent, 201);
            }
        });
    }

    /**
     * Checks the permission again, so it can be called directly or after a grant. The
     * customer-service phone number comes from app's dispatch settings.
     */
    public final void callCS() {
        if ( checkPhonePermission() ) {
            UiHelper.doDialAction(this, app.getDispatchSettings().getCsPhone(), "9");
        }else{
            requestPhonePermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {

            case 910: {

                // The loop stops at the shorter of the two arrays, so mismatched lengths cannot
                // index past either. Each granted entry triggers its action.
                for(int i=0; i<permissions.length && i<grantResults.length; i++) {

                    // If request is cancelled, the result arrays are empty.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // A grant for request code 910 leads to the customer-service call.
                        callCS();
                    }

                }
            }break ;
            // A grant for request code 103 opens the paper-signing screen.
            case 103: {

                for(int i=0; i<permissions.length && i<grantResults.length; i++) {

                    // If request is cancelled, the result arrays are empty.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                        Intent intent = new Intent(this, PayMpayPaperSigning.class);
                        startActivity(intent);

                    }

                }

            }break ;
        }
        // The parent class still receives every permission result after this class handles its own
        // codes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Jumps to payment selection for a result when both sid and encode differ from the empty
     * string. The request code 0 makes this hub close when that screen returns.
     */
    public final void changePageMPaySelect() {
        if (!"".equals(app.mTmpMpayBean.getSid()) && !"".equals(app.mTmpMpayBean.getEncode())) {
            Log.getStackTraceString(new Throwable());
            Intent intent = new Intent(PayMpayMainPage.this, PayMpaySelectPaymethod.class);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Looks up the selected credit card while the PayDB connection is open. The lookup is limited
     * to the "creditcard" type.
     */
    private PayCardBean getCreditCard() {
        PayCardBean result = null;
        PayDB payDB = new PayDB(app);
        payDB.open();
        ArrayList<String> cardTypes = new ArrayList<String>();
        cardTypes.add("creditcard");
        SharedPreferences shared = app.getSharedPreferences("BankSetting", MODE_PRIVATE);

        // Snapshots the stored card id before the lookup. If the lookup leaves a different id, the
        // earlier non-empty id is written back, so displaying the card never changes the user's
        // selection. When no id was stored before, whatever the lookup wrote is kept.
        String currentCardId = shared.getString("id", "");
        result = UiHelper.getSelectedCreditCard(app, cardTypes);
        String newCardId = shared.getString("id", "");

        if (!currentCardId.isEmpty()) {
            // try set previous value
            if (!currentCardId.equals(newCardId)) {
                shared.edit().putString("id", currentCardId).apply();
            }
        }
        // Closes the connection opened above on every path, since nothing between the open and the
        // close returns early.
        payDB.close();
        return result;
    }
}
