/*
 * Confirms and runs one in-app fare payment, or a balance top-up, for a ride held in the shared
 * app.mTmpMpayBean. The bean is filled from the launching intent or restored from a JSON snapshot,
 * and the summary, balances and signing-bill details are drawn from it. Tapping pay sends it down
 * one of several paths: a card 3D check in a web view, a server-side deduction, a third-party
 * wallet app, or Google Pay through TapPay. Each path ends in a short polling loop on the
 * transaction state, or in a card-record lookup, which produces a success or failure dialog. On
 * success, the history and work databases are updated. An in-progress transaction id and bean
 * snapshot are kept in the "PickTeam" preferences so the flow can resume after the user leaves the
 * app.
 */
package com.obtetec.gettaxi.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.WalletConstants;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.Signing.EditSigningFragment;
import com.obtetec.gettaxi.asynctask.CreditCardRecord;
import com.obtetec.gettaxi.asynctask.DoCardTrans3dCheck;
import com.obtetec.gettaxi.asynctask.DoGooglePay;
import com.obtetec.gettaxi.asynctask.DoJkoPay;
import com.obtetec.gettaxi.asynctask.DoLinePay;
import com.obtetec.gettaxi.asynctask.DoPlusPay;
import com.obtetec.gettaxi.asynctask.EcidPayStart;
import com.obtetec.gettaxi.asynctask.GetDiscountBalance;
import com.obtetec.gettaxi.asynctask.GetDiscountTicketByID;
import com.obtetec.gettaxi.asynctask.GetEcidState;
import com.obtetec.gettaxi.asynctask.GetMPointBalance;
import com.obtetec.gettaxi.asynctask.GetMidByMvpn;
import com.obtetec.gettaxi.asynctask.GetPrePayBalanceP2;
import com.obtetec.gettaxi.asynctask.GetWidEcidList;
import com.obtetec.gettaxi.asynctask.GetWorkPayFare;
import com.obtetec.gettaxi.asynctask.MpayQueryMvpn;
import com.obtetec.gettaxi.asynctask.PxPayGetBindingStatus;
import com.obtetec.gettaxi.asynctask.SigningCheckLmtTask;
import com.obtetec.gettaxi.asynctask.SigningCusEditAddr;
import com.obtetec.gettaxi.asynctask.UploadBookingPaySigning;
import com.obtetec.gettaxi.asynctask.WidDeduct;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.bean.PpeNegoMsgBean;
import com.obtetec.gettaxi.bean.PrePayBalanceP2;
import com.obtetec.gettaxi.bean.TmpMpayBean;
import com.obtetec.gettaxi.bean.WidEcid;
import com.obtetec.gettaxi.callcar.PreFareAddFareFragment;
import com.obtetec.gettaxi.data.MPayMethodItem;
import com.obtetec.gettaxi.data.MPointBalance;
import com.obtetec.gettaxi.data.ThirdPay;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.database.WorkDb;
import com.obtetec.gettaxi.pay.iCashPay.PayNewICashPay;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.gettaxi.view.PayMethodView;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.JDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import tech.cherri.tpdirect.api.TPDCard;
import tech.cherri.tpdirect.api.TPDConsumer;
import tech.cherri.tpdirect.api.TPDGooglePay;
import tech.cherri.tpdirect.api.TPDMerchant;
import tech.cherri.tpdirect.api.TPDServerType;
import tech.cherri.tpdirect.api.TPDSetup;

/**
 * The screen's working state is split between these fields and app.mTmpMpayBean. Almost every
 * method reads the bean directly, and finishing a payment sets it to null.
 */
public class PayMpayConfirmV2 extends ModuleActivity {

    private RelativeLayout mask;
    private MtaxiButton btnBack, btnPayFare, btnPointHelp;
    private TextView textTitle;
    private ImageButton btnGooglePay;
    private LinearLayout viewBonus,viewSigning, viewBalance;
    private TextView textBalance;
    private PayMethodView viewPaymethod;
    private TextView textSid, textPrice, textSigning, textChange;
    private CheckBox ckBonus;
    private LinearLayout layoutDiscount, layoutDiscountPending;
    private TextView textDiscountTitle, textDiscountBalance, textDiscountPendingBalance;
    private Dialog payResultDialog;
    private MediaPlayer payFailureMediaPlayer;

    /**
     * Read once in init from the "PayStatus" extra, with a default of 0 when the extra is absent.
     */
    private int payStatus = 0;
    /**
     * isGooglePaying blocks a second Google Pay sheet while one is open; it is cleared in
     * onActivityResult. isTips makes the screen record a tip instead of a fare.
     */
    private boolean isGooglePaying = false, isTips = false, isAddPoint = false;
    /**
     * isStartTrans is true from addTransProcess until a success or failure dialog is shown, and it
     * makes onResume poll again. isSuccess plus successStr let onResume re-show the success
     * message after the activity returns to the foreground.
     */
    private boolean isStartTrans, isSuccess;

    /*Card 3D*/
    private boolean isDoCardTrans3dCheck = false;
    /**
     * Holds the last success text so onResume can show it again. It is cleared once the user
     * confirms.
     */
    private String successStr;

    private String workId;
    /**
     * The "PickTeam" preferences hold the "transProcess" key and one JSON snapshot keyed by each
     * in-progress ecid. See addTransProcess and delTransProcess.
     */
    private SharedPreferences mPickTeam;

    /*Google pay*/
    private String googlePayPrime;

    /**
     * The balance is applied only if the current pay method is still "discount" when the async
     * result arrives. Both the available and pending balances are substituted into their string
     * templates.
     */
    private final OnTaskCompleted<PrePayBalanceP2> getDiscountBalanceHandler
            = new OnTaskCompleted<PrePayBalanceP2>() {
        @Override
        public void onTaskCompleted(PrePayBalanceP2 result) {
            JDialog.cancelLoading();
            if (result != null) {
                if (app.mTmpMpayBean.getMpayMethod().getmCode().equals("discount")) {
                    discountBalanceP2 = result;
                    textDiscountBalance.setText(app.getString(R.string.call_car_discount_balance).
                            replace("@balance", String.valueOf(discountBalanceP2.getBalance())));
                    textDiscountPendingBalance.setText(app.getString(R.string.discount_unimplemented_point_msg).
                            replace("@point", String.valueOf(discountBalanceP2.getPendingBalance())));
                }
            }
        }
    };

    /**
     * Used when a specific discount ticket is selected. It shows that ticket's balance only; the
     * pending row is hidden in getBalance for this case.
     */
    private OnTaskCompleted<PrePayBalanceP2> getDiscountTicketByIDHandler
            = new OnTaskCompleted<PrePayBalanceP2>() {
        @Override
        public void onTaskCompleted(PrePayBalanceP2 result) {
            if (result != null) {
                discountBalanceP2 = result;
                textDiscountBalance.setText(app.getString(R.string.call_car_discount_balance).
                        replace("@balance", String.valueOf(discountBalanceP2.getBalance())));
            }
        }
    };
    private PrePayBalanceP2 discountBalanceP2 = new PrePayBalanceP2();

    /**
     * Only caches the prepaid signing balance; nothing on screen is changed here. A null result
     * keeps the previous default object.
     */
    private final OnTaskCompleted<PrePayBalanceP2> getPrePayBalanceP2Handler
            = new OnTaskCompleted<PrePayBalanceP2>() {

        @Override
        public void onTaskCompleted(PrePayBalanceP2 result) {
            JDialog.cancelLoading();
            if (result != null) {
                prePayBalance = result;
            }
        }
    };
    private PrePayBalanceP2 prePayBalance = new PrePayBalanceP2();

    private String companyId = "";
    /**
     * When the method is still "mpoint", shows the balance row greyed out and disabled, so it is
     * informational only.
     */
    private final OnTaskCompleted<MPointBalance> getMPointBalanceHandler= new OnTaskCompleted<MPointBalance>() {

        @Override
        public void onTaskCompleted(MPointBalance result) {
            JDialog.cancelLoading();
            if (result != null) {
                if (app.mTmpMpayBean.getMpayMethod().getmCode().equals("mpoint")) {
                    mPointBalance = result;
                    viewBalance.setVisibility(View.VISIBLE);
                    viewBalance.setAlpha(0.6f);
                    viewBalance.setEnabled(false);
                    textBalance.setText(app.getString(R.string.mpoint_balance_note).
                            replace("@balance", String.valueOf(mPointBalance.getBalance())));
                }
            }
        }
    };
    private MPointBalance mPointBalance = new MPointBalance();

    /**
     * Completion of the server Google Pay call. True starts the polling timer, whose first tick
     * queries the state immediately. False shows a failure and stops any polling timer.
     */
    private OnTaskCompleted googlePayHandler = new OnTaskCompleted<Boolean>() {
        @Override
        public void onTaskCompleted(Boolean started) {
            if(started){
                payResultTimer.cancel();
                payResultTimer.start();
            }
            else{
                showFailDialog(app.getString(R.string.data_error));
                mask.setVisibility(View.GONE);
                isPolling = false;
                payResultTimer.cancel();
            }
        }
    };

    /*Polling*/
    private boolean isPolling = false;
    /**
     * Polls the transaction state: one tick right after start() and then about every 3000 ms until
     * 6000 ms have passed. If no OK or ERR arrives in that window, onFinish decides the outcome.
     */
    private CountDownTimer payResultTimer = new CountDownTimer(6000, 3000) {

        @Override
        public void onTick(long millisUntilFinished) {
            doGetPayState();
        }

        // After the window, a card payment (type 1) that is still marked as started, or went
        // through the 3D check, falls back to asking for the card record. Any other method is
        // reported as a state failure.
        @Override
        public void onFinish() {
            isPolling = false;
            if ((isStartTrans || isDoCardTrans3dCheck) && app.mTmpMpayBean != null
                    && app.mTmpMpayBean.getMpayMethod().getmType() == 1) {
                checkCreditCardRecord();
            } else {
                showFailDialog(app.getString(R.string.mpay_confirm_pay_state_fail));
            }
        }
    };

    /**
     * Request code passed to MWebView.open for the card 3D page. It must match the literal 11 case
     * in onActivityResult.
     */
    private final int CREDIT_CARD_REQUEST_CODE = 11;
    /**
     * Request code for the Google Pay sheet. It must match the literal 1000 case in
     * onActivityResult.
     */
    private final int GOOGLE_PAY_REQUEST_CODE = 1000;
    private TPDGooglePay tpdGooglepay;
    /**
     * Card networks and auth methods accepted in the Google Pay sheet; both arrays are handed to
     * the TapPay merchant in initGooglePay.
     */
    private TPDCard.CardType[] allowedNetworks = {
            TPDCard.CardType.Visa,
            TPDCard.CardType.MasterCard,
            TPDCard.CardType.JCB,
            TPDCard.CardType.AmericanExpress
    };
    private TPDCard.AuthMethod[] allowedAuthMethods = {
            TPDCard.AuthMethod.PanOnly,
            TPDCard.AuthMethod.Cryptogram3DS
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findView must run before setListener and init, because both dereference the view fields
        // it fills.
        setContentView(R.layout.activity_pay_mpay_confirm_v2);
        findView();
        setListener();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Balances are refetched on every resume so returning from a top-up or another screen
        // shows current values.
        getBalance();
        // After an external wallet app or web page returns, a started transaction resumes polling
        // instead of waiting for another tap.
        if (isStartTrans) {
            resumePayState();
        }
        // For payments (not top-ups), a missing amount, mid or ecid means the bean is incomplete,
        // so the fare is fetched from the server before the user can pay.
        if (app.mTmpMpayBean != null && !app.mTmpMpayBean.getCmd().equals(TmpMpayBean.PAY_CMD_ADD)) {
            if ("".equals(app.mTmpMpayBean.getAmt()) || "".equals(app.mTmpMpayBean.getMid()) || "".equals(app.mTmpMpayBean.getEcid())) {
                doGetThirdPayFare();
            }
        }
        // A payment can succeed while the activity is in the background, where the dialog may not
        // be seen. When nothing is pending anymore, the stored message is shown again, and
        // confirming it clears the bean and closes with RESULT_OK.
        if(isSuccess && !isStartTrans && !isPolling && successStr != null){
            mask.setVisibility(View.GONE);
            btnGooglePay.setEnabled(true);
            btnPayFare.setEnabled(true);
            JDialog.showDialog(this, app.getString(R.string.mpay_confirm_transact_success), successStr, -1,
                    app.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            successStr = null;
                            app.mTmpMpayBean = null;
                            setResult(RESULT_OK, null);
                            finish();
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isPolling = false;
        payResultTimer.cancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Return from the card 3D web page. The mask stays visible to block input while the
            // result is polled. The buttons are re-enabled, but the mask covers them.
            case CREDIT_CARD_REQUEST_CODE:
                mask.setVisibility(View.VISIBLE);
                btnGooglePay.setEnabled(true);
                btnPayFare.setEnabled(true);
                if (resultCode == RESULT_OK) {
                    // The timer is cancelled first so any earlier countdown cannot overlap, then
                    // started again after 1000 ms.
                    payResultTimer.cancel();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            payResultTimer.start();
                        }
                    }, 1000);
                } else {
                    showFailDialog(getString(R.string.mpay_confirm_get_price_fail_msg));
                }
                break;
            case GOOGLE_PAY_REQUEST_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        // Use PaymentData object from the result intent.
                        if(isStartTrans)
                            return;
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        // TapPay converts the Google Pay token into a prime. That prime and the
                        // bean's mid, amount and ecid (passed twice, as the call expects) go to
                        // the server. googlePayHandler then checks the state.
                        tpdGooglepay.getPrime(paymentData,
                                (prime, cardInfo, merchantReferenceInfo) -> {
                                    //Show Loading Dialog
                                    JDialog.showLoading(this, app.getString(R.string.waiting));
                                    googlePayPrime = prime;
                                    new DoGooglePay(app, googlePayHandler).executeOnExecutor(Executors.newSingleThreadExecutor(),
                                            app.mTmpMpayBean.getMid(), app.mTmpMpayBean.getAmt(), app.mTmpMpayBean.getEcid(),
                                            app.mTmpMpayBean.getEcid(), googlePayPrime);
                                },
                                (status, errorMsg) -> {
                                    // A prime failure shows TapPay's own message. The mask and the
                                    // button state are left as they were.
                                    JDialog.showDialog(this, app.getString(R.string.note), errorMsg, -1,
                                            app.getString(R.string.ok),
                                            (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss());
                                });
                        break;
                    case RESULT_CANCELED:
                        // The user canceled the operation.
                        break;
                    // Shows the status message from the Google Pay error result as a long toast
                    // when a status is present.
                    case AutoResolveHelper.RESULT_ERROR:
                        Status status = AutoResolveHelper.getStatusFromIntent(data);
                        if(status != null){
                            Toast.makeText(this, "Error: " + status.getStatusMessage(), Toast.LENGTH_LONG).show();
                        }
                        break;
                }
                // Reached after every handled Google Pay result code, allowing the sheet to be
                // opened again.
                isGooglePaying = false;
                break;

        }
    }

    private void init() {
        // The launching intent takes one of three shapes. "instance" restores a saved transaction.
        // The "mpaymethod", "encode", "qrid" and "card" extras together start a new payment.
        // "mode" alone is a top-up screen whose title depends on the mode value.
        mPickTeam = getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
        Intent intent = getIntent();
        payStatus = intent.getIntExtra("PayStatus", 0);
        isAddPoint = intent.getBooleanExtra("isAddPoint", false);
        payResultDialog = new Dialog(this);
        if(intent.hasExtra("workId")){
            workId = intent.getStringExtra("workId");
        }
        try {
            if (intent.hasExtra("instance")) {
                // Reads the snapshot written by saveInstance: a JSON object whose "mTmpMpayBean"
                // string rebuilds the bean.
                JSONObject snapshot = new JSONObject(intent.getStringExtra("instance"));
                app.mTmpMpayBean = new TmpMpayBean(snapshot.getString("mTmpMpayBean"));
                if (app.mTmpMpayBean == null) {
                    finish();
                    return;
                }
                // With "isResumePayState", the restored transaction goes straight into polling,
                // because isStartTrans is set before resumePayState checks it.
                if (intent.getBooleanExtra("isResumePayState", false)) {
                    isStartTrans = true;
                    resumePayState();
                }
            } else if (intent.hasExtra("mpaymethod") && intent.hasExtra("encode") && intent.hasExtra("qrid") && intent.hasExtra("card")) {
                // An existing bean is reused and only its method, encode, QR id and card are
                // overwritten. Optional sid, amount, dphwid and tips values are applied only when
                // present.
                if (app.mTmpMpayBean == null) {
                    app.mTmpMpayBean = new TmpMpayBean();
                }
                app.mTmpMpayBean.setMpayMethod((MPayMethodItem) intent.getSerializableExtra("mpaymethod"));
                app.mTmpMpayBean.setEncode(intent.getStringExtra("encode"));
                app.mTmpMpayBean.setQrId(intent.getStringExtra("qrid"));
                app.mTmpMpayBean.setCardBean((PayCardBean) intent.getSerializableExtra("card"));
                if (intent.hasExtra("sid")) {
                    app.mTmpMpayBean.setSid(intent.getStringExtra("sid"));
                }
                if (intent.hasExtra("amt")) {
                    app.mTmpMpayBean.setAmt(intent.getStringExtra("amt"));
                }
                if (intent.hasExtra("dphwid")) {
                    app.mTmpMpayBean.setDphwid(intent.getStringExtra("dphwid"));
                }
                if (intent.hasExtra("isTips")) {
                    isTips = intent.getBooleanExtra("isTips", false);
                }
            }
            else if (intent.hasExtra("mode")) {
                String mode = intent.getStringExtra("mode");
                // The help button is hidden when appTypeNew equals either of the two listed
                // values.
                btnPointHelp.setVisibility(
                        "173".equals(app.getString(R.string.appTypeNew)) || "123".equals(app.getString(R.string.appTypeNew)) ?
                                View.GONE : View.VISIBLE);
                // Only modes "0", "2" and "5" set a title; other values keep the layout's default
                // title.
                switch (mode) {
                    case "0":
                        textTitle.setText(app.getString(R.string.mpoint_third_pay_add));
                        break;
                    case "2":
                        textTitle.setText(app.getString(R.string.prepay_signing_add_title));
                        break;
                    case "5":
                        textTitle.setText(app.getString(R.string.discount_pay_add));
                        break;
                }
            }
        } catch (Exception e) {
            // A malformed snapshot or extra is logged, and the screen continues with whatever bean
            // state exists. setView then decides whether the screen can render.
            CrashUtil.logException(e);
        }
        // setView must run after the bean is settled, because it reads the amount, method and card
        // from it.
        setView();

        /*EZ pay binding result*/
        showEZPayBindingAlert();

        // check signing
        if (app.mTmpMpayBean != null && app.mTmpMpayBean.getMpayMethod() != null) {
            checkSigning();
        }

        /*補機器 mid*/
        if (app.mTmpMpayBean != null &&
                (app.mTmpMpayBean.getMid() == null ||
                        (app.mTmpMpayBean.getMid() != null && app.mTmpMpayBean.getMid().length() == 0)) &&
                app.mTmpMpayBean.getMvpn() != null && app.mTmpMpayBean.getMvpn().length() > 0) {
            GetMidByMvpn getMidByMvpn = new GetMidByMvpn(new OnTaskCompleted<String>() {
                @Override
                public void onTaskCompleted(String result) {
                    if (result != null && result.length() > 0) {
                        app.mTmpMpayBean.setMid(result);
                    }
                }
            });
            getMidByMvpn.executeOnExecutor(Executors.newSingleThreadExecutor(),
                    getMidByMvpn.new Request(app.mTmpMpayBean.getMvpn()));
        }
    }

    private void getBalance() {
        if (app.mTmpMpayBean != null && app.mTmpMpayBean.getMpayMethod() != null) {
            // The discount block is hidden first, so switching away from "discount" does not leave
            // an old balance showing.
            this.layoutDiscount.setVisibility(View.GONE);
            if (app.mTmpMpayBean.getMpayMethod().getmCode().equals("discount")) {
                this.layoutDiscount.setVisibility(View.VISIBLE);
                this.layoutDiscount.setAlpha(0.6f);
                this.layoutDiscount.setEnabled(false);
                // A selected ticket id switches the block to the ticket title and colour and
                // queries that ticket. Without one, it shows the general discount balance with the
                // pending row.
                if(app.getSelectedTicketId().length() > 0){
                    this.textDiscountTitle.setText(app.getString(R.string.call_car_discount_ticket_title));
                    this.textDiscountTitle.setTextColor(getResources().getColor(R.color.teal));
                    this.layoutDiscountPending.setVisibility(View.INVISIBLE);
                    getDiscountTicketByID();
                }
                else{
                    this.textDiscountTitle.setText(app.getString(R.string.call_car_discount_title));
                    this.textDiscountTitle.setTextColor(getResources().getColor(R.color.light_blue));
                    this.layoutDiscountPending.setVisibility(View.VISIBLE);
                    getDiscountBalance();
                }
            } else if (app.mTmpMpayBean.getMpayMethod().getmCode().equals("mpoint")) {
                getMPointBalance();
            } else if (app.mTmpMpayBean.getMpayMethod().getmCode().equals("signing")) {
                // The prepaid balance is fetched only for signing bills in mode "2".
                if (app.mTmpMpayBean.getSigningBean() != null && app.mTmpMpayBean.getSigningBean().getMode().equals("2")) {
                    getPrePayBalance();
                }
            }
        }
    }

    private void getMPointBalance() {
        // The loading dialog shown here is cancelled in getMPointBalanceHandler.
        JDialog.showLoading(this);
        new GetMPointBalance(app, getMPointBalanceHandler)
                .executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    private void getPrePayBalance() {
        // Requires a non-null signing bean; the company id on it selects which prepaid balance is
        // returned.
        JDialog.showLoading(this);
        GetPrePayBalanceP2 getPrePayBalanceP2 = new GetPrePayBalanceP2(app, getPrePayBalanceP2Handler);
        getPrePayBalanceP2.executeOnExecutor(Executors.newSingleThreadExecutor(),
                getPrePayBalanceP2.new Request(app.mTmpMpayBean.getSigningBean().getCompanyId()));
    }

    private void getDiscountBalance() {
        // Queried by the user's phone number. No loading dialog is shown here, but the handler
        // still cancels one.
        new GetDiscountBalance(app, getDiscountBalanceHandler)
                .executeOnExecutor(Executors.newSingleThreadExecutor(), app.getPhone());
    }

    private void getDiscountTicketByID() {
        GetDiscountTicketByID getDiscountTicketByID = new GetDiscountTicketByID(app, getDiscountTicketByIDHandler);
        getDiscountTicketByID.executeOnExecutor(Executors.newSingleThreadExecutor(),
                getDiscountTicketByID.new Request(app.getSelectedTicketId())
        );
    }

    private void findView() {
        this.mask = (RelativeLayout) findViewById(R.id.mask);
        this.btnBack = (MtaxiButton) findViewById(R.id.btn_back);
        this.btnPayFare = (MtaxiButton) findViewById(R.id.btn_pay_fare);
        this.btnGooglePay = (ImageButton) findViewById(R.id.btn_google_pay);
        this.textTitle = (TextView) findViewById(R.id.title_bar_title);
        this.viewBonus = (LinearLayout) findViewById(R.id.view_bonus);
        this.viewSigning = (LinearLayout) findViewById(R.id.view_signing);
        this.viewBalance = (LinearLayout) findViewById(R.id.view_balance);
        this.textBalance = (TextView) findViewById(R.id.text_balance);
        this.viewPaymethod = (PayMethodView) findViewById(R.id.view_paymethod);
        // When the pay-method view fires its e-signing action, the signing bill text is rebuilt.
        this.viewPaymethod.seteSigningAction(new PayMethodView.ESigningAction() {
            @Override
            public void setESigningBill() {
                setSigning();
            }
        });
        this.textSid = (TextView) findViewById(R.id.text_sid);
        this.textPrice = (TextView) findViewById(R.id.text_price);
        this.textSigning = (TextView) findViewById(R.id.text_signing);
        this.ckBonus = (CheckBox) findViewById(R.id.checkbox_use_bonus);
        this.textChange = (TextView) findViewById(R.id.text_change_paymethod);
        this.layoutDiscount = (LinearLayout) findViewById(R.id.layout_discount);
        this.textDiscountTitle = (TextView) findViewById(R.id.text_discount_title);
        this.textDiscountBalance = (TextView) findViewById(R.id.text_discount_balance);
        this.layoutDiscountPending = (LinearLayout) findViewById(R.id.layout_discount_pending);
        this.textDiscountPendingBalance = (TextView) findViewById(R.id.text_discount_pending_balance);
        this.btnPointHelp = (MtaxiButton) findViewById(R.id.btn_point_help);
    }

    private void setListener() {
        this.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Locks the screen before any async work. Each path unlocks it through a success dialog, a
        // failure dialog or its own callback.
        this.btnPayFare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mask.setVisibility(View.VISIBLE);
                btnGooglePay.setEnabled(false);
                btnPayFare.setEnabled(false);
                if (app.mTmpMpayBean != null && app.mTmpMpayBean.getMpayMethod() != null) {
                    // For wid deductions: signing bills (type 3) check their limit first,
                    // third-party wallets check their binding, and everything else deducts
                    // directly. Without a wid deduction, the payment goes to a card or
                    // wallet-specific flow.
                    if(app.mTmpMpayBean.isWidDeduct()){
                        if (app.mTmpMpayBean.getMpayMethod().getmType() == 3 &&
                                app.mTmpMpayBean.getSigningBean() != null) {
                            signingCheckLmtTask();
                        } else if (app.mTmpMpayBean.getThirdPayType().length() > 0) {
                            thirdPayCheck();
                        } else {
                            widDeduct();
                        }
                    }
                    else{
                        thirdDeductWithoutWidDeduct();
                    }
                }
            }
        });
        this.btnGooglePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a Google Pay sheet is already open. The amount string is
                // passed unchanged as the final TWD total.
                if(isGooglePaying)
                    return;
                isGooglePaying = true;
                TransactionInfo transactionInfo = TransactionInfo.newBuilder()
                        .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                        .setTotalPrice(app.mTmpMpayBean.getAmt())
                        .setCurrencyCode("TWD")
                        .build();
                tpdGooglepay.requestPayment(transactionInfo, GOOGLE_PAY_REQUEST_CODE);
            }
        });
        this.btnPointHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JDialog.showDialog(PayMpayConfirmV2.this, app.getString(R.string.mpay_confirm_cs_help_title),
                        app.getString(R.string.mpay_confirm_cs_help_msg), -1,
                        app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, app.getString(R.string.mpay_customer_service_refused_title_bar_title), new DialogInterface.OnClickListener() {
                            // The second dialog button opens the driver-refused screen without
                            // closing this one.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(PayMpayConfirmV2.this, PayMpayDriverRefused.class);
                                startActivity(intent);
                            }
                        });
            }
        });
    }

    private void setPayInfoView() {
        try {
            // Payments show the sid, querying it from encode and QR id when the bean has none.
            // Top-ups show a label chosen by the add-point mode. An unknown mode leaves the sid
            // text unchanged.
            if (!app.mTmpMpayBean.getCmd().equals(TmpMpayBean.PAY_CMD_ADD)) {
                if (app.mTmpMpayBean.getSid().length() > 0) {
                    textSid.setText(app.getString(R.string.mpay_confirm_pay_info_sid_msg).
                            replace("@mvpn", app.mTmpMpayBean.getSid()));
                } else {
                    new MpayQueryMvpn(app, queryMvpnHandler).executeOnExecutor(Executors.newSingleThreadExecutor(),
                            app.mTmpMpayBean.getEncode(), app.mTmpMpayBean.getQrId()
                    );
                }
                // Pay UI 8 shows the signing bill details on the summary.
                if(app.mTmpMpayBean.getMpayMethod().getPayUi() == 8){
                    setSigning();
                }
            } else if (app.mTmpMpayBean.getCmd().equals(TmpMpayBean.PAY_CMD_ADD)) {
                switch (app.mTmpMpayBean.getAddPointPayMode()) {
                    case "voucher_add":
                        textSid.setText(app.getString(R.string.point_apply_prepay));
                        break;
                    case "point_add":
                        textSid.setText(app.getString(R.string.mpoint_third_pay_add));
                        break;
                    case "dpoint_add":
                        textSid.setText(app.getString(R.string.discount_pay_add));
                        break;
                }
            }
            // Tips use the tip template with the amount. Otherwise, types 3 (except "reimburse")
            // and 6 show the old fare. For example, a "signing" type 3 bean with old fare "250"
            // and amount "200" shows 250; a type 1 bean shows 200.
            this.textPrice.setText((isTips ? app.getString(R.string.rating_give_tips_cost_record) :
                    app.getString(R.string.mpay_confirm_pay_info_price_msg)).
                    replace("@price", (!isTips && ((app.mTmpMpayBean.getMpayMethod().getmType() == 3
                            && !app.mTmpMpayBean.getMpayMethod().getmCode().equals("reimburse"))
                            || app.mTmpMpayBean.getMpayMethod().getmType() == 6) ?
                            app.mTmpMpayBean.getOldFare() : app.mTmpMpayBean.getAmt())
                    ));
            // The method is shown for reference only. It is disabled and dimmed, and the change
            // link is hidden, because the method is fixed on this screen.
            this.viewPaymethod.setPaymethod(app.mTmpMpayBean.getMpayMethod(),
                    app.mTmpMpayBean.getCardBean() != null ? app.mTmpMpayBean.getCardBean() : null, app);
            this.viewPaymethod.setEnabled(false);
            this.viewPaymethod.setAlpha(0.6f);
            this.textChange.setVisibility(View.GONE);
            this.viewSigning.setVisibility((app.mTmpMpayBean.getMpayMethod().getmCode().equals("signing") ||
                                            app.mTmpMpayBean.getMpayMethod().getmCode().equals("reimburse")) ?
                            View.VISIBLE : View.GONE);
            // mpoint and discount balances are shown elsewhere, in the greyed rows from the
            // balance handlers, so the generic balance row is hidden.
            if (app.mTmpMpayBean.getPayMode(app).equals("mpoint") ||
                    app.mTmpMpayBean.getPayMode(app).equals("discount")) {
                this.viewBalance.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            CrashUtil.logException(e);
            finish();
        }
    }

    private void setView() {
        setPayInfoView();
        // Because && binds tighter than ||, this matches a card of type "ANDROIDPAY", or a
        // "ThirdPay" card whose number field is "androidpay". Either case swaps the normal pay
        // button for the Google Pay button.
        if (app.mTmpMpayBean != null && app.mTmpMpayBean.getCardBean() != null &&
                ("ANDROIDPAY".equals(app.mTmpMpayBean.getCardBean().getCardType()) ||
                        "ThirdPay".equals(app.mTmpMpayBean.getCardBean().getCardType()) &&
                                "androidpay".equals(app.mTmpMpayBean.getCardBean().getCardNum()))) {
            initGooglePay();
            this.btnPayFare.setVisibility(View.GONE);
            this.btnGooglePay.setVisibility(View.VISIBLE);
        } else {
            this.btnPayFare.setVisibility(View.VISIBLE);
            this.btnGooglePay.setVisibility(View.GONE);
        }
    }

    private void setSigning() {
        viewSigning.setVisibility(View.VISIBLE);
        textSigning.setVisibility(View.VISIBLE);
        textSigning.setAlpha(0.6f);
        PaySigningBean signingBean = app.mTmpMpayBean.getSigningBean();
        PpeNegoMsgBean negoBean = app.mTmpMpayBean.getNegoBean();
        // Reimbursement shows a bill only in mode "4" with a signing number. Otherwise it shows
        // the no-bill text and the pay button keeps its current state.
        if (app.mTmpMpayBean.getMpayMethod().getmCode().equals("reimburse")) {
            PaySigningBean mPaySigningBean = app.mTmpMpayBean.getSigningBean();
            if (app.mTmpMpayBean.getSigningBean() != null && mPaySigningBean.getMode().equals("4")
                    && mPaySigningBean.getSigningNo().length() > 0) {
                // A company name of four or more characters fills the template with its first four
                // characters. A shorter name is used as it is, so the "@no" replacement below only
                // matters when the template is used. For example, name "ABCDE" and number
                // "12345678" put "ABCD" and "678" into the template. Signing numbers are expected
                // to have at least three characters.
                String companyName = mPaySigningBean.getCompanyName().length() >= 4 ?
                        app.getString(R.string.reimburse_slide_msg).replace("@cname",
                                mPaySigningBean.getCompanyName().substring(0, 4)) : mPaySigningBean.getCompanyName();
                String text = companyName.replace("@no",
                        mPaySigningBean.getSigningNo().substring(
                                mPaySigningBean.getSigningNo().length() - 3)
                );
                textSigning.setText(text);
                setNextEnable(true);
            } else {
                String text = app.getString(R.string.reimburse_signing_bill_none);
                textSigning.setText(text);
            }
        } else {
            if (signingBean != null) {
                // Ride-time bills show entry, last three digits and either the negotiated place
                // and price or the meter text. Other bills show entry, department and the
                // ride-time message. Older bills use the default entry label.
                if (signingBean.isRideTime()) {
                        StringBuilder sb = new StringBuilder(
                                signingBean.isNewVersion() ? signingBean.getAppEntry() :
                                        app.getString(R.string.slide_call_car_esigning_bill_text_default)
                        )
                                .append("-")
                                .append(signingBean.getSigningNo().substring(signingBean.getSigningNo().length() - 3))
                                .append("(")
                                .append(negoBean != null ? String.format("%s$%s", negoBean.getOf_addr(),
                                        negoBean.getPrice()) : app.getString(R.string.call_car_esigning_bill_text_nego_meter))
                                .append(")");
                        textSigning.setText(sb.toString());
                } else {
                        StringBuilder sb = new StringBuilder(
                                signingBean.isNewVersion() ? signingBean.getAppEntry() :
                                        app.getString(R.string.slide_call_car_esigning_bill_text_default)
                        )
                                .append("-")
                                .append(signingBean.getDepartment())
                                .append(": ")
                                .append(signingBean.getRideTimeMsg());
                        textSigning.setText(sb.toString());
                }

                // A negotiated price replaces the price line with the fixed-price label, for
                // example "$300" after the label.
                if (negoBean != null && negoBean.getPrice() != null && negoBean.getPrice().length() > 0) {
                    StringBuilder sb = new StringBuilder(getString(R.string.esigning_bill_pricing_method_fixed))
                            .append(String.format("$%s", negoBean.getPrice()));
                    textPrice.setText(sb.toString());
                }
            }
        }
    }

    /**
     * Takes rt_mvpn from the first pkt_json element as the sid. A null or malformed reply is
     * printed and the sid line stays as it was.
     */
    private OnTaskCompleted queryMvpnHandler = new OnTaskCompleted() {

        @Override
        public void onTaskCompleted(Object result) {
            try {
                JSONArray pktArray = new JSONObject((String) result).getJSONArray("pkt_json");
                app.mTmpMpayBean.setSid(pktArray.getJSONObject(0).getString("rt_mvpn"));
                textSid.setText(app.getString(R.string.mpay_confirm_pay_info_sid_msg).
                        replace("@mvpn", app.mTmpMpayBean.getSid())
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void showSuccessDialog(String msg) {

        // A booking paid by signing bill is linked to its order only when the book type matches
        // one of the five booking titles, the order id is positive, a booking type is set, and the
        // method is type 3 but not "discount".
        if(app.mTmpMpayBean != null && app.mTmpMpayBean.getBookType() != null &&
                (app.mTmpMpayBean.getBookType().equals(app.getString(R.string.booking_delivery_title)) ||
                        app.mTmpMpayBean.getBookType().equals(app.getString(R.string.map_main_form_booking_airport_pickup)) ||
                        app.mTmpMpayBean.getBookType().equals(app.getString(R.string.booking_drop_off_title)) ||
                        app.mTmpMpayBean.getBookType().equals(app.getString(R.string.booking_title)) ||
                        app.mTmpMpayBean.getBookType().equals(app.getString(R.string.booking_tour_title))) &&
                app.mTmpMpayBean.getBookingOrderId() > 0 &&
                app.mTmpMpayBean.getBookingType() != null &&
                app.mTmpMpayBean.getMpayMethod().getmType() == 3 && !app.mTmpMpayBean.getMpayMethod().getmCode().equals("discount")){
            UploadBookingPaySigning uploadBookingPaySigning = new UploadBookingPaySigning();
            uploadBookingPaySigning.executeOnExecutor(
                    Executors.newSingleThreadExecutor(),
                    uploadBookingPaySigning.new Request(
                            app.mTmpMpayBean.getBookingType(),
                            app.mTmpMpayBean.getBookingOrderId(),
                            app.mTmpMpayBean.getSigningBean().getSigningNo()
                    )
            );
        }
        // Marks the transaction finished and removes its saved snapshot before the dialog is
        // shown. This way onResume does not poll again, and only replays successStr.
        isStartTrans = false;
        isSuccess = true;
        successStr = msg;
        delTransProcess(app.mTmpMpayBean.getEcid());
        // Any open result dialog is replaced, so a success always wins over an earlier failure
        // message.
        if (payResultDialog.isShowing()) {
            payResultDialog.dismiss();
        }
        payResultDialog = JDialog.showDialog(PayMpayConfirmV2.this, app.getString(R.string.mpay_confirm_transact_success), msg, -1,
                app.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        app.mTmpMpayBean = null;
                        setResult(RESULT_OK, null);
                        finish();
                        dialog.dismiss();
                    }
                });
        mask.setVisibility(View.GONE);
        btnGooglePay.setEnabled(true);
        btnPayFare.setEnabled(true);
        // payInfo is the text stored in history. It starts as the method title and is refined for
        // cards and signing bills.
        MPayMethodItem mpayMethodItem = app.mTmpMpayBean.getMpayMethod();
        String payInfo = "";
        if (mpayMethodItem != null) {
            payInfo = mpayMethodItem.getmTitle();
        }
        if (mpayMethodItem != null && mpayMethodItem.getmType() == 1) {
            PayCardBean card = app.mTmpMpayBean.getCardBean();
            // Cards are labelled with the memo or, failing that, the bank name, followed by the
            // last digits. For example, bank "Bank" and number ending 1234 give "Bank-1234". AE
            // cards keep five digits. Google Pay uses the card number field, and third-party
            // wallets use the memo.
            switch (card.getCardType()) {
                case "MASTER":
                case "JCB":
                case "VISA":
                    payInfo = String.format("%s-%s", card.getMemoInfo() != null && card.getMemoInfo().length() != 0 ?
                                    card.getMemoInfo() : card.getBankName(), card.getCardNum().substring(card.getCardNum().length() - 4)
                    );
                    break;
                case "AE":
                    payInfo = String.format("%s-%s", card.getMemoInfo() != null && card.getMemoInfo().length() != 0 ?
                                    card.getMemoInfo() : card.getBankName(), card.getCardNum().substring(card.getCardNum().length() - 5)
                    );
                    break;
                case "ANDROIDPAY":
                    payInfo = card.getCardNum();
                    break;
                case "ThirdPay":
                    payInfo = card.getMemoInfo();
                    break;
            }
        }
        else if (mpayMethodItem != null && mpayMethodItem.getmCode().equals("signing")) {
            // Signing bills in mode "2" are labelled as prepaid and those in mode "3" as
            // credit-pay. Other modes keep the method title.
            if (mpayMethodItem.getmType() == 3 && app.mTmpMpayBean.getSigningBean() != null &&
                    app.mTmpMpayBean.getSigningBean().getMode().equals("2")) {
                payInfo = app.getString(R.string.prepay_signing_title);
            } else if (mpayMethodItem.getmType() == 3 && app.mTmpMpayBean.getSigningBean() != null &&
                    app.mTmpMpayBean.getSigningBean().getMode().equals("3")) {
                payInfo = app.getString(R.string.esigning_creditpay_title);
            }
        }
        HistoryDb history = new HistoryDb(this);
        history.open();
        // The fare saved to history is the negotiated price when there is one, otherwise the old
        // fare or the amount by the same rule as setPayInfoView. Integer parsing requires these
        // strings to be numeric.
        if (!isTips) {
            int newPrice;
            if (app.mTmpMpayBean.getNegoBean() != null && app.mTmpMpayBean.getNegoBean().getPrice() != null &&
                    app.mTmpMpayBean.getNegoBean().getPrice().length() > 0) {
                newPrice = Integer.valueOf(app.mTmpMpayBean.getNegoBean().getPrice());
            } else {
                newPrice = Integer.parseInt(mpayMethodItem != null && ((mpayMethodItem.getmType() == 3
                        && !mpayMethodItem.getmCode().equals("reimburse")) || mpayMethodItem.getmType() == 6) ?
                        app.mTmpMpayBean.getOldFare() : app.mTmpMpayBean.getAmt());
            }
            /*Update pay state after update price*/
            getWidEcidList(app.mTmpMpayBean.getQrId(), newPrice, payInfo);
            /*Update pay state temporarily*/
            history.updatePay(app.mTmpMpayBean.getQrId(), newPrice, payInfo);
        } else {
            // Tips are added to the ride's tip field instead of changing its fare.
            history.updateTip(app.mTmpMpayBean.getQrId(), Integer.parseInt(app.mTmpMpayBean.getAmt()));
        }
        history.close();

        /*Add pay state*/
        Work work = app.getWorkList().get(app.mTmpMpayBean.getDphwid());
        if(work != null){
            int paymethod = 0;
            String encodeCardNo = "", bindingCard = "";
            if (mpayMethodItem != null) {
                // Maps the method to the stored pay-method code: 1 and 5 map to 1; 2 maps to 5 for
                // mpoint, else 1; 3 maps to 7 for discount, 8 for signing mode "4", else 4. Any
                // other type stays 0.
                switch (mpayMethodItem.getmType()) {
                    case 1:
                    case 5:
                        paymethod = 1;
                        break;
                    case 2:
                        if (mpayMethodItem.getmCode().equals("mpoint")) {
                            paymethod = 5;
                        } else {
                            paymethod = 1;
                        }
                        break;
                    case 3:
                        if (mpayMethodItem.getmCode().equals("discount")) {
                            paymethod = 7;
                        }
                        else {
                            if(app.mTmpMpayBean.getSigningBean().getMode().equals("4"))
                                paymethod = 8;
                            else
                                paymethod = 4;
                        }
                        break;
                }
            }
            // 1 is the card pay method
            if (paymethod == 1) {
                PayCardBean card = app.mTmpMpayBean.getCardBean();
                // Third-party wallets store the wallet name as the binding card. Real cards store
                // their encoded number instead.
                if ("ThirdPay".equals(card.getCardType())) {
                    bindingCard = card.getCardNum();
                } else {
                    encodeCardNo = card.getEncodeNum();
                }
            }
            work.getPayState().setPaymethod(paymethod, bindingCard);
            work.getPayState().setState(1);
            work.getPayState().setCard(encodeCardNo, false);
            // Persists the updated pay state, makes this work the focused one, and clears the
            // selected ticket so it is not reused on the next payment.
            WorkDb db = new WorkDb(this);
            db.open();
            db.updatePaymethod(work.getWorkId(), work.getPayState().getPaymethod(),
                    work.getPayState().getPaymethodV2(), work.getPayState().getEncodeCardNo(),
                    work.getPayState().isBonus());
            db.close();
            app.setFocusWork(work);
            app.setSelectedTicketId("");
        }
    }

    private void getWidEcidList(final String wid, int price, String payInfo) {
        // A one-element array, so the anonymous callback can replace the price captured by this
        // method.
        final int[] amt = {price};
        GetWidEcidList getWidEcidList = new GetWidEcidList(new OnTaskCompleted<WidEcid>() {
            @Override
            public void onTaskCompleted(WidEcid result) {
                // The server's total replaces the local price only when it is positive. For
                // example, a local 250 with a server total of 270 stores 270, while a total of 0
                // keeps 250. The history row is written again with this value after the
                // provisional write in showSuccessDialog.
                if(result != null && result.getPay_detail() != null && result.getPay_detail().getTotal() > 0){
                    amt[0] = result.getPay_detail().getTotal();
                }
                HistoryDb db = new HistoryDb(PayMpayConfirmV2.this);
                db.open();
                db.updatePay(wid, amt[0], payInfo);
                db.close();
            }
        });
        getWidEcidList.executeOnExecutor(Executors.newSingleThreadExecutor(),
                getWidEcidList.new Request(wid)
        );
    }

    private void showFailDialog(String errorMsg) {
        // Clears loading, plays the failure sound, marks the transaction ended and drops its saved
        // snapshot, so onResume will not resume polling.
        JDialog.cancelLoading();
        showPayFailureSound();
        isStartTrans = false;
        if (app.mTmpMpayBean != null && app.mTmpMpayBean.getEcid() != null)
            delTransProcess(app.mTmpMpayBean.getEcid());
        // An already visible result dialog is kept, so a second failure does not stack another
        // dialog.
        if (!payResultDialog.isShowing())
            payResultDialog = JDialog.showDialog(PayMpayConfirmV2.this, app.getString(R.string.mpay_confirm_transact_fail), errorMsg, -1,
                    app.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After a 3D check, dismissing also drops the bean. Every path closes
                            // the screen with RESULT_OK.
                            if (isDoCardTrans3dCheck)
                                app.mTmpMpayBean = null;
                            dialog.dismiss();
                            setResult(RESULT_OK, null);
                            finish();
                        }
                    });
        mask.setVisibility(View.GONE);
        btnGooglePay.setEnabled(true);
        btnPayFare.setEnabled(true);
    }

    private void showPayFailureSound() {
        AssetFileDescriptor afd = null;
        try {
            afd = app.getResources().openRawResourceFd(R.raw.pay_failure);
        } catch (Exception e) {

        }
        if (afd != null) {
            try {
                payFailureMediaPlayer = new MediaPlayer();
                payFailureMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                payFailureMediaPlayer.setAudioAttributes(
                        new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build()
                );
                // ln 40 / ln 50 is about 3.689 / 3.912, which gives a volume of roughly 0.943 for
                // both channels.
                float volume = (float) (Math.log(40) / Math.log(50));
                payFailureMediaPlayer.setVolume(volume, volume);
                payFailureMediaPlayer.setOnCompletionListener(mp -> mp.release());
                payFailureMediaPlayer.prepare();
                payFailureMediaPlayer.start();
                // The descriptor is closed after the player has prepared, or when a failing setup
                // prints the error and releases the player.
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
                payFailureMediaPlayer.release();
                try {
                    afd.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void addTransProcess(String ecid) {
        // Remembers the running ecid and snapshots the bean under that ecid, then marks the
        // transaction as started so onResume and the timer treat it as pending.
        mPickTeam.edit().
                putString("transProcess", ecid).
                apply();
        saveInstance(ecid);
        isStartTrans = true;
    }

    private void delTransProcess(String ecid) {
        // Removes both the marker and the snapshot for the ecid. This runs on success, on failure
        // and before wallet binding checks.
        mPickTeam.edit().
                remove("transProcess").
                remove(ecid).
                apply();
    }

    private void saveInstance(String ecid) {
        JSONObject snapshot = new JSONObject();
        try {
            // Uses the same "mTmpMpayBean" key that init reads from the "instance" extra.
            snapshot.put("mTmpMpayBean", app.mTmpMpayBean.toString());
            mPickTeam.edit().putString(ecid, snapshot.toString()).apply();
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
    }

    @Override
    public void resumePayState() {
        // Locks the screen and restarts the poll window. isPolling marks this as a resumed poll,
        // so doGetPayState does not report an empty reply as a failure.
        if (isStartTrans) {
            mask.setVisibility(View.VISIBLE);
            btnGooglePay.setEnabled(false);
            btnPayFare.setEnabled(false);
            isPolling = true;
            payResultTimer.cancel();
            payResultTimer.start();
        }
    }

    private void doGetThirdPayFare() {
        JDialog.showLoading(this, app.getString(R.string.waiting));
        GetWorkPayFare getWorkPayFare = new GetWorkPayFare(app, new OnTaskCompleted<HashMap<String, String>>() {
            @Override
            public void onTaskCompleted(HashMap<String, String> result) {
                // A null reply means no response, and the screen closes once the user confirms.
                JDialog.cancelLoading();
                if (result == null) {
                    JDialog.showDialog(PayMpayConfirmV2.this, app.getString(R.string.note), app.getString(R.string.no_resp),
                            -1, app.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    dialog.dismiss();
                                }
                            });
                } else {
                    // The sid, amount and mid are all copied only when the returned "amt" is
                    // non-empty. The summary is then rebuilt from the updated bean.
                    if (!result.get("amt").equals("")) {
                        app.mTmpMpayBean.setSid(result.get("mvpn"));
                    }
                    if (!result.get("amt").equals("")) {
                        app.mTmpMpayBean.setAmt(result.get("amt"));
                    }
                    if (!result.get("amt").equals("")) {
                        app.mTmpMpayBean.setMid(result.get("mid"));
                    }
                    setPayInfoView();
                }
            }
        });

        getWorkPayFare.executeOnExecutor(Executors.newSingleThreadExecutor(), app.mTmpMpayBean.getDphwid());
    }

    private void initGooglePay() {
        // Sets up TapPay against the production server with the app id and key from resources.
        // This must run before tpdGooglepay is used by the Google Pay button or by
        // onActivityResult.
        TPDSetup.initInstance(this, Integer.valueOf(app.getString(R.string.tappay_app_id)), app.getString(R.string.tappay_app_key), TPDServerType.Production);
        TPDMerchant merchant = new TPDMerchant();
        merchant.setSupportedNetworks(allowedNetworks);
        merchant.setSupportedAuthMethods(allowedAuthMethods);
        merchant.setMerchantName(app.getString(R.string.mpay_confirm_fare_title));
        TPDConsumer consumer = new TPDConsumer();
        consumer.setPhoneNumberRequired(false);
        consumer.setShippingAddressRequired(false);
        consumer.setEmailRequired(false);
        tpdGooglepay = new TPDGooglePay(this, merchant, consumer);
        tpdGooglepay.isGooglePayAvailable((isGooglePayAvailable, error) ->
                String.format("isGooglePayAvailable: %s    %s", isGooglePayAvailable ? "true" : "false", error));
    }

    private void showThirdPayBindingInfoAlert(String mode) {
        // Unlocks the screen and deletes the stored binding for the wallet, so the user has to
        // bind again.
        isStartTrans = false;
        mask.setVisibility(View.GONE);
        btnGooglePay.setEnabled(true);
        btnPayFare.setEnabled(true);
        ThirdPay.removeThirdPayInfo(this, mode);
        String bindingMsg = "";
        if (mode.equals("ezpay")) {
            bindingMsg = app.getString(R.string.mpay_ez_pay_binding_expired);
        } else if (mode.equals("icashpay")) {
            bindingMsg = app.getString(R.string.mpay_icash_pay_binding_expired);
        } else if (mode.equals(app.getString(R.string.mpay_px_pay))) {
            bindingMsg = app.getString(R.string.mpay_px_pay_binding_msg);
        }

        JDialog.showDialog(PayMpayConfirmV2.this, app.getString(R.string.note), bindingMsg, app.getString(R.string.iknow),
                app.getString(R.string.to_edit), (dialog, id) -> dialog.dismiss(), true,
                (dialog, which) -> {
                    dialog.dismiss();
                    Intent bindingIntent;
                    // Any mode other than "ezpay" or "icashpay" opens the PxPay binding screen.
                    // The extras let that screen return to this payment with its mvpn and amount.
                    if (mode.equals("ezpay")) {
                        bindingIntent = new Intent(this, PayNewEZPay.class);
                    }
                    else if (mode.equals("icashpay")) {
                        bindingIntent = new Intent(this, PayNewICashPay.class);
                    }
                    else{
                        bindingIntent = new Intent(this, PayNewPxPay.class);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("page", "payconfirm");
                    bundle.putString("mvpn", app.mTmpMpayBean.getSid());
                    bundle.putString("amt", app.mTmpMpayBean.getAmt());
                    bindingIntent.putExtras(bundle);
                    startActivity(bindingIntent);

                },
                -1);
    }

    private void showEZPayBindingAlert() {
        // The "mode" key is removed after it is read, so the binding success note appears once per
        // scheme result.
        if (app.getSchemeData() != null && app.getSchemeData().getString("mode") != null &&
                app.getString(R.string.mpay_ez_pay).equals(app.getSchemeData().getString("mode"))) {
            app.getSchemeData().remove("mode");
            JDialog.showDialog(PayMpayConfirmV2.this, app.getString(R.string.note), app.
                            getString(R.string.mpay_ez_pay_binding_success), -1, app.
                            getString(R.string.iknow),
                    (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss());
        }
    }

    private void showCheckSigningTaskAlert(String msg) {
        JDialog.showDialog(PayMpayConfirmV2.this, app.getString(R.string.note), msg, -1,
                app.getString(R.string.iknow),
                (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss());
    }


    /**
     * Dims the pay button to 30% and makes it unclickable, or restores it to full opacity and
     * clickable.
     */
    private void setNextEnable(boolean enable) {
        if (enable) {
            btnPayFare.setAlpha(1.0f);
            btnPayFare.setClickable(true);
        } else {
            btnPayFare.setAlpha(0.30f);
            btnPayFare.setClickable(false);
        }
    }

    private void checkSigning() {
        // A fare multiple above 1.05 opens the surcharge notice for signing and reimbursement
        // bills. For example, "1.2" opens it and "1.05" does not. The value must parse as a
        // number.
        if ((app.mTmpMpayBean.getMpayMethod().getmCode().equals("signing") ||
                app.mTmpMpayBean.getMpayMethod().getmCode().equals("reimburse")) &&
                app.mTmpMpayBean.getSigningBean() != null &&
                app.mTmpMpayBean.getPreFare() != null &&
                app.mTmpMpayBean.getPreFare().getFareMultiple() != null &&
                app.mTmpMpayBean.getPreFare().getFareMultiple().length() > 0 &&
                Double.valueOf(app.mTmpMpayBean.getPreFare().getFareMultiple()) > 1.05) {
            Fragment fragment = new PreFareAddFareFragment();
            Bundle bundle = new Bundle();
            bundle.putString("addFarePercent", app.mTmpMpayBean.getPreFare().getFareMultiple());
            bundle.putBoolean("isSigning", true);
            bundle.putBoolean("isMpay", true);
            fragment.setArguments(bundle);
            startFragment(fragment, "preFareAddFareFragment", true);
        }
        // Only the first missing requirement is reported, in this order: project, task, memo,
        // pick-up, drop-off. Each dialog closes the screen when confirmed.
        if (app.mTmpMpayBean.getMpayMethod().getmCode().equals("signing") && app.mTmpMpayBean.getSigningBean() != null && //必填欄位
                EditSigningFragment.requiredProjectList.contains(app.mTmpMpayBean.getSigningBean().getCompanyId()) &&
                app.mTmpMpayBean.getSigningBean().getProjectId().length() == 0) {
            JDialog.cancelLoading();
            JDialog.showDialog(PayMpayConfirmV2.this, app.getString(R.string.note),
                    app.getString(R.string.esigning_need_project_msg), -1,
                    app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            dialog.dismiss();
                        }
                    });
        } else if (app.mTmpMpayBean.getMpayMethod().getmCode().equals("signing") && app.mTmpMpayBean.getSigningBean() != null && //必填任務
                app.mTmpMpayBean.getSigningBean().getCompanyId().equals("16446274") &&
                app.mTmpMpayBean.getSigningBean().getSigningTask() == null) {
            JDialog.showDialog(PayMpayConfirmV2.this, app.getString(R.string.note),
                    app.getString(R.string.esigning_need_memo_task_msg), -1,
                    app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            dialog.dismiss();
                        }
                    });
        } else if (app.mTmpMpayBean.getMpayMethod().getmCode().equals("signing") && app.mTmpMpayBean.getSigningBean() != null && //必填備註
                (app.mTmpMpayBean.getSigningBean().isNewVersion() && app.mTmpMpayBean.getSigningBean().isMemoFlag() ||
                        !app.mTmpMpayBean.getSigningBean().isNewVersion() && app.mTmpMpayBean.getSigningBean().getCompanyId().equals("16446274")) &&
                app.mTmpMpayBean.getSigningBean().getMemo().length() == 0) {
            JDialog.showDialog(PayMpayConfirmV2.this, app.getString(R.string.note),
                    app.getString(R.string.esigning_need_memo_msg), -1,
                    app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            dialog.dismiss();
                        }
                    });
        } else if (app.mTmpMpayBean.getMpayMethod().getmCode().equals("signing") && app.mTmpMpayBean.getSigningBean() != null &&
                app.mTmpMpayBean.getSigningBean().isAddrMust() && app.mTmpMpayBean.getOrigin() == null) { //必填上車
            JDialog.cancelLoading();
            JDialog.showDialog(PayMpayConfirmV2.this, app.getString(R.string.note),
                    app.getString(R.string.esigning_bill_origin_call_car_hint), -1,
                    app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            dialog.dismiss();
                        }
                    });
        } else if (app.mTmpMpayBean.getMpayMethod().getmCode().equals("signing") && app.mTmpMpayBean.getSigningBean() != null &&
                app.mTmpMpayBean.getSigningBean().isAddrMust() && app.mTmpMpayBean.getDestination() == null) { //必填下車
            JDialog.cancelLoading();
            JDialog.showDialog(PayMpayConfirmV2.this, app.getString(R.string.note),
                    app.getString(R.string.esigning_bill_destination_call_car_hint), -1,
                    app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            dialog.dismiss();
                        }
                    });
        }
    }

    private CreditCardRecord creditCardRecord;
    private void checkCreditCardRecord() {
        // Used only for card payments (type 1). A lookup that is still running is cancelled, so
        // just one result can reach the dialogs.
        if (app.mTmpMpayBean != null && app.mTmpMpayBean.getMpayMethod().getmType() == 1) {
            if (creditCardRecord != null && creditCardRecord.getStatus() == AsyncTask.Status.RUNNING) {
                creditCardRecord.cancel(true);
            }
            creditCardRecord = new CreditCardRecord(new OnTaskCompleted<CreditCardRecord.Result>() {
                @Override
                public void onTaskCompleted(CreditCardRecord.Result result) {
                    // Any record result ends polling. Record status 0 builds a success message
                    // with amount and last four digits; otherwise the server message, or a generic
                    // failure, is shown.
                    JDialog.cancelLoading();
                    isPolling = false;
                    payResultTimer.cancel();
                    if (result != null) {
                        // 0 means the card record succeeded
                        if (result.getRecordStatus() == 0) {
                            StringBuilder successMsg = new StringBuilder();
                            successMsg.append(getString(R.string.mpay_confirm_credit_card_amt)).
                                    append(getString(R.string.booking_price).replace("@cost",
                                            app.mTmpMpayBean.getAmt())).
                                    append("\n").
                                    append(getString(R.string.mpay_confirm_credit_card_last_four_number)).
                                    append(result.getLastFour()).
                                    append("\n").
                                    append(getString(R.string.mpay_confirm_credit_card_success));

                            showSuccessDialog(successMsg.toString());
                        } else {
                            showFailDialog(result.getMsg().length() > 0 ? result.getMsg() :
                                    app.getString(R.string.mpay_confirm_pay_state_fail));
                        }
                    } else {
                        showFailDialog(app.getString(R.string.mpay_confirm_pay_state_fail));
                    }
                }
            });
            // Queries today's record in yyyy-MM-dd form, Taiwan locale, using the ecid for both id
            // fields.
            creditCardRecord.executeOnExecutor(Executors.newSingleThreadExecutor(),
                    creditCardRecord.new Request(
                            new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).format(
                                    new Date(System.currentTimeMillis())),
                            app.mTmpMpayBean.getEcid(),
                            app.mTmpMpayBean.getEcid()
                    )
            );
        }
    }

    private void widDeduct() {
        // Card pay UI 1 goes through the 3D check unless the card is Google Pay. "ThirdPay" cards
        // also take this path. All other cases use the server-side wid deduction.
        if (app.mTmpMpayBean.getMpayMethod().getPayUi() == 1 &&
                (!"ANDROIDPAY".equals(app.mTmpMpayBean.getCardBean().getCardType()) ||
                        "ThirdPay".equals(app.mTmpMpayBean.getCardBean().getCardType()))) {
            DoCardTrans3dCheck doCardTrans3dCheck = new DoCardTrans3dCheck(app, new OnTaskCompleted<String>() {
                @Override
                public void onTaskCompleted(String result) {
                    try {
                        // Set before parsing, so a later failure dialog also drops the bean when
                        // dismissed.
                        isDoCardTrans3dCheck = true;
                        JSONObject jsonObject = new JSONObject(result);
                        // Both "Svc" and "Api_ret" must equal "1" before PaymentUrl opens in the
                        // web view. The result comes back through onActivityResult with code 11.
                        if ("1".equals(jsonObject.getString("Svc")) && "1".equals(jsonObject.getString("Api_ret"))) {
                            MWebView.open(PayMpayConfirmV2.this, CREDIT_CARD_REQUEST_CODE, "",
                                    jsonObject.getString("PaymentUrl"), false);
                        } else {
                            showFailDialog(jsonObject.getString("Msg"));
                        }
                    } catch (Exception e) {
                        showFailDialog(getString(R.string.mpay_confirm_transact_fail_msg));
                    }
                }
            });
            doCardTrans3dCheck.executeOnExecutor(Executors.newSingleThreadExecutor(),
                    app.mTmpMpayBean.getAmt(), app.mTmpMpayBean.getEcid(),
                    app.mTmpMpayBean.getCardBean().getCardKey(), app.mTmpMpayBean.getCardBean().getCardToken(),
                    app.mTmpMpayBean.isUseBonus() ? "1" : "0", app.mTmpMpayBean.getCardBean().getCardNum()
            );
        } else {
            WidDeduct widDeduct = new WidDeduct(app, new OnTaskCompleted<WidDeduct.Result>() {
                @Override
                public void onTaskCompleted(WidDeduct.Result result) {
                    if (result != null) {
                        // A non-empty message is shown to the user, the screen unlocks and polling
                        // does not start. An empty message means the deduction was accepted, so
                        // polling starts 1000 ms later. This path does not set isPolling, so an
                        // empty state reply during it reports no response.
                        if (result.getMsg() != null && result.getMsg().length() > 0) {
                            JDialog.showDialog(PayMpayConfirmV2.this, app.getString(R.string.note), result.getMsg(),
                                    app.getString(R.string.ok), null, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, false, null, -1);
                            mask.setVisibility(View.GONE);
                            btnGooglePay.setEnabled(true);
                            btnPayFare.setEnabled(true);
                        } else {
                            payResultTimer.cancel();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    payResultTimer.start();
                                }
                            }, 1000);
                        }
                    } else {
                        JDialog.showDialog(PayMpayConfirmV2.this, app.getString(R.string.note), app.getString(R.string.no_resp),
                                app.getString(R.string.ok), null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, false, null, -1);
                        mask.setVisibility(View.GONE);
                        btnGooglePay.setEnabled(true);
                        btnPayFare.setEnabled(true);
                    }
                }
            });
            widDeduct.executeOnExecutor(Executors.newSingleThreadExecutor());
        }
    }

    private void thirdPayCheck() {
        // For iCash and EZ Pay, any stored transaction is cleared, and deduction proceeds only if
        // the stored binding has both a token and a key. Otherwise the rebind alert is shown.
        // Unknown types do nothing.
        switch (app.mTmpMpayBean.getThirdPayType()) {
            case "icashpay":
                delTransProcess(app.mTmpMpayBean.getEcid());
                PayCardBean icashBean = ThirdPay.getICashBeanFromDB(this);
                if (icashBean.getCardToken().length() > 0 && icashBean.getCardKey().length() > 0) {
                    widDeduct();
                } else {
                    showThirdPayBindingInfoAlert("icashpay");
                }
                break;
            case "ezpay":
                delTransProcess(app.mTmpMpayBean.getEcid());
                PayCardBean ezpayBean = ThirdPay.getEZPayBeanFromDB(this);
                if (ezpayBean.getCardToken().length() > 0 && ezpayBean.getCardKey().length() > 0) {
                    widDeduct();
                } else {
                    showThirdPayBindingInfoAlert("ezpay");
                }
                break;
            case "pxpay2":
                // pxpay 特殊流程
                SharedPreferences bankSet = getSharedPreferences("BankSetting", MODE_PRIVATE);
                // PxPay binding is kept as a token in the "BankSetting" preferences. An empty
                // token asks the user to bind. Otherwise, the binding status is checked first, and
                // a null reply leaves the screen locked without deducting.
                String bindingMemo = bankSet.getString("PxPayToken", "");
                if (bindingMemo.length() > 0) {
                    PxPayGetBindingStatus pxPayGetBindingStatus = new PxPayGetBindingStatus(app, new OnTaskCompleted<PxPayGetBindingStatus.Response>() {
                        @Override
                        public void onTaskCompleted(PxPayGetBindingStatus.Response result) {
                            if(result != null){
                                widDeduct();
                            }
                        }
                    });
                    pxPayGetBindingStatus.executeOnExecutor(
                            Executors.newSingleThreadExecutor(),
                            pxPayGetBindingStatus.new Request(bankSet.getString("PxPayToken", ""))
                    );
                } else {
                    showThirdPayBindingInfoAlert(app.getString(R.string.mpay_px_pay));
                }
                break;
        }
    }

    private void thirdDeductWithoutWidDeduct() {
        // Marks the transaction as started and snapshots the bean before leaving for another app,
        // so onResume can resume polling when the user returns.
        addTransProcess(app.mTmpMpayBean.getEcid());
        EcidPayStart ecidPayStart = new EcidPayStart(app);
        ecidPayStart.executeOnExecutor(Executors.newSingleThreadExecutor());

        PayCardBean cardBean = app.mTmpMpayBean.getCardBean();
        if (cardBean != null) {
            switch (cardBean.getCardType()) {
                case "ANDROIDPAY":
                    // Reuses googlePayPrime from the last getPrime callback; it is null if no
                    // Google Pay sheet has completed.
                    new DoGooglePay(app, googlePayHandler).executeOnExecutor(Executors.newSingleThreadExecutor(),
                            app.mTmpMpayBean.getMid(), app.mTmpMpayBean.getAmt(), app.mTmpMpayBean.getEcid(),
                            app.mTmpMpayBean.getEcid(), googlePayPrime);
                    break;
                case "ThirdPay":
                    // Wallet names are compared in lower case. jkos and pluspay open the returned
                    // URL with ACTION_VIEW, while linepay sets only the data on an empty intent. A
                    // null URL reports no response.
                    switch (cardBean.getCardNum().toLowerCase()) {
                        case "jkos":
                            DoJkoPay doJkoPay = new DoJkoPay(app, new OnTaskCompleted<String>() {
                                @Override
                                public void onTaskCompleted(String result) {

                                    if (result != null) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
                                        startActivity(intent);
                                    } else {
                                        showFailDialog(app.getString(R.string.no_resp));
                                    }
                                    mask.setVisibility(View.GONE);
                                    btnGooglePay.setEnabled(true);
                                    btnPayFare.setEnabled(true);
                                }
                            });
                            doJkoPay.executeOnExecutor(Executors.newSingleThreadExecutor(),
                                    app.mTmpMpayBean.getAmt(), app.mTmpMpayBean.getEcid());
                            break;
                        case "linepay":
                            DoLinePay doLinePay = new DoLinePay(app, new OnTaskCompleted<String>() {
                                @Override
                                public void onTaskCompleted(String result) {

                                    if (result != null) {
                                        Intent intent = new Intent();
                                        intent.setData(Uri.parse(result));
                                        startActivity(intent);
                                    } else {
                                        showFailDialog(app.getString(R.string.no_resp));
                                    }
                                    mask.setVisibility(View.GONE);
                                    btnGooglePay.setEnabled(true);
                                    btnPayFare.setEnabled(true);
                                }
                            });
                            doLinePay.executeOnExecutor(Executors.newSingleThreadExecutor(), app.mTmpMpayBean.getAmt(), app.mTmpMpayBean.getEcid());
                            break;

                        case "pluspay":
                            DoPlusPay doPlusPay = new DoPlusPay(app, new OnTaskCompleted<String>() {
                                @Override
                                public void onTaskCompleted(String result) {

                                    // Unlike the other two wallets, this callback does not unlock
                                    // the mask or buttons itself.
                                    if (result != null) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
                                        startActivity(intent);
                                    } else {
                                        showFailDialog(app.getString(R.string.no_resp));
                                    }
                                }
                            });
                            doPlusPay.executeOnExecutor(Executors.newSingleThreadExecutor(), app.mTmpMpayBean.getAmt(), app.mTmpMpayBean.getEcid());
                            break;
                    }
                    break;
            }
        }
    }

    private void doGetPayState() {
        if(app.mTmpMpayBean != null){
            new GetEcidState(app, new OnTaskCompleted<GetEcidState.Result>() {
                @Override
                public void onTaskCompleted(GetEcidState.Result result) {
                    if (result != null) {
                        // "OK" records the signing address when points, a signing bean and a mode
                        // other than "5" are present, then reports success. "POLLING" waits for
                        // the next timer tick. "ERR" reports the server message. Other statuses
                        // are ignored.
                        switch (result.getStatus()) {
                            case "OK":
                                if (app.mTmpMpayBean != null && app.mTmpMpayBean.getPoints() != null && app.mTmpMpayBean.getSigningBean() != null &&
                                        app.mTmpMpayBean.getSigningBean().getMode() != null && !app.mTmpMpayBean.getSigningBean().getMode().equals("5")) {
                                    // A returned PpeId replaces the signing number before
                                    // signingCusEditAddr sends it.
                                    if (result.getPpeId() != null && result.getPpeId().length() > 0) {
                                        app.mTmpMpayBean.getSigningBean().setSigningNo(result.getPpeId());
                                    }
                                    signingCusEditAddr();
                                }
                                mask.setVisibility(View.GONE);
                                isPolling = false;
                                payResultTimer.cancel();
                                showSuccessDialog(result.getMsg());

                                break;
                            case "POLLING":
                                break;
                            case "ERR":
                                showFailDialog(result.getMsg());
                                mask.setVisibility(View.GONE);
                                isPolling = false;
                                payResultTimer.cancel();
                                break;
                        }
                    } else {
                        // An empty reply during a resumed poll ends polling silently; otherwise it
                        // is reported as no response.
                        if(!isPolling)
                            showFailDialog(app.getString(R.string.no_resp));
                        isPolling = false;
                        payResultTimer.cancel();
                    }
                }
            }).executeOnExecutor(Executors.newSingleThreadExecutor());
        }
    }

    private void signingCheckLmtTask() {
        SigningCheckLmtTask signingCheckLmtTask = new SigningCheckLmtTask(app, new OnTaskCompleted<String>() {
            @Override
            public void onTaskCompleted(String result) {
                // A non-null reply is a limit message, so the payment stops and the screen
                // unlocks. A null reply means the bill passed the check and deduction continues.
                if (result != null) {
                    showCheckSigningTaskAlert(result);
                    mask.setVisibility(View.GONE);
                    btnGooglePay.setEnabled(true);
                    btnPayFare.setEnabled(true);
                } else {
                    widDeduct();
                }
            }
        });
        signingCheckLmtTask.executeOnExecutor(Executors.newSingleThreadExecutor(), signingCheckLmtTask.new
                Request(app.mTmpMpayBean.getSigningBean().getSigningNo(),
                        app.mTmpMpayBean.getSigningBean().getSigningTask() != null ? app.mTmpMpayBean.getSigningBean().getSigningTask().getTaskId() : 0,
                        app.mTmpMpayBean.getSigningBean().getCompanyId()));
    }

    private void signingCusEditAddr() {
        // Sends the ecid, the possibly updated signing number and the bean's points. The result is
        // not observed.
        SigningCusEditAddr signingCusEditAddr = new SigningCusEditAddr();
        signingCusEditAddr.executeOnExecutor(Executors.newSingleThreadExecutor(),
                signingCusEditAddr.new Request(app.mTmpMpayBean.getEcid(),
                        app.mTmpMpayBean.getSigningBean().getSigningNo(), app.mTmpMpayBean.getPoints()));
    }
}
