/*
 * Runs a three-step payment screen: choose a payment method, fill in what that method needs
 * (company signing bill, reimbursement bill and card, discount balance or ticket, point balance,
 * or credit card with bonus), then request payment. onCreate looks up views, wires listeners, then
 * calls init, which copies intent extras into the shared app.mTmpMpayBean, picks a method through
 * setPaymethod and loads signing data. Background tasks report through OnTaskCompleted handlers
 * that fill the step views and switch steps 2 and 3 on or off with setStep2Enable and
 * setStep3Enable. The pay button fills app.mTmpMpayBean and calls GetEcid. Results from the
 * selection screen, discount screen, signing editor and confirmation screen all come back through
 * onActivityResult, keyed by request codes 1 to 5.
 */
package com.obtetec.gettaxi.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.Signing.EditSigningFragment;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.asynctask.BonusValidate;
import com.obtetec.gettaxi.asynctask.EcidCancel;
import com.obtetec.gettaxi.asynctask.GetDiscountBalance;
import com.obtetec.gettaxi.asynctask.GetDiscountTicketByID;
import com.obtetec.gettaxi.asynctask.GetEcid;
import com.obtetec.gettaxi.asynctask.GetMPointBalance;
import com.obtetec.gettaxi.asynctask.GetMidAmtEcid;
import com.obtetec.gettaxi.asynctask.GetPaymentRedirection;
import com.obtetec.gettaxi.asynctask.SigningListGetV3;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.bean.PpeNegoMsgBean;
import com.obtetec.gettaxi.bean.PrePayBalanceP2;
import com.obtetec.gettaxi.data.MPayMethodItem;
import com.obtetec.gettaxi.data.MPointBalance;
import com.obtetec.gettaxi.data.PreFare;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.database.WorkDb;
import com.obtetec.gettaxi.pay.select.PaySelectActivity;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.gettaxi.view.PayMethodView;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * 付款方式選擇及付款流程頁面
 */
public class PayMpayDriverRefused extends ModuleActivity {
    /**
     * Set after setSigning has opened the signing selector for the user, so that automatic
     * performClick happens at most once for this activity.
     */
    public boolean checkedSigning;
    /**
     * Null until setPaymethod runs. Most listeners and handlers call getmCode() on it without a
     * null check, so setPaymethod must run before any of them fire.
     */
    public MPayMethodItem selectedMpaymethod; //已選付款
    /**
     * Set only by setSpecificPayMethod, for dispatchPayUi 4 or 7. For other values it stays null
     * and the current method is kept.
     */
    public String selectedPay;         //由dispatchPayUi直接選付款
    /**
     * Derived from selectedMpaymethod by setSelectedPayTabPosition and passed to toPaySelect, so
     * the selection screen opens on the tab that matches the current method.
     */
    public int selectedPayTabPosition; //轉換付款方式頁面所選付款方式

    /**
     * "BankSetting" preferences. They hold signing_company_id, the last chosen company, and
     * selected_reimburse_card_Id, which setCreditCardList reads.
     */
    public SharedPreferences settings;
    /**
     * "BusSetting" preferences. They hold MPayUi, the payUi of the method last returned by the
     * selection screen, which setPaymethod uses to restore that choice.
     */
    public SharedPreferences busSetting;
    public LinearLayout viewSigning, viewStep2, viewStep3;
    /**
     * Overlay shown while the amount is being polled. It is hidden on success, on failure, on
     * cancel and before the confirmation screen opens.
     */
    public RelativeLayout mask;
    public PayMethodView viewPaymethod;
    public MtaxiButton btnBack;
    public MtaxiButton btnCancel;
    public MtaxiButton btnCallCS;
    public MtaxiButton btnPayFare;
    public TextView textSigning;
    public CheckBox cbBonus;
    public LinearLayout viewBonus, viewBalance, layoutDiscount, layoutDiscountPending;
    public TextView textBalance, textDiscountTitle, textDiscountBalance, textDiscountPendingBalance;
    /**
     * Card chosen in PayMethodView. Its presence alone switches steps 2 and 3. The bonus checkbox
     * reads the first six digits of its number, so it must be set before the box is checked.
     */
    public PayCardBean selectedCreditCard;
    /**
     * Card used for reimbursement. It is set from the request code 1 extra or restored by
     * setCreditCardList. The pay button refuses it when its type is ThirdPay.
     */
    public PayCardBean selectedReimburseCard;
    /**
     * True only after BonusValidate returns a valid response. It is copied into the payment bean
     * for mType 1 methods only.
     */
    public boolean useBonus;
    /**
     * init always sets this to true, so a successful GetEcid goes straight to the confirmation
     * screen. The countdown and doGetAmt polling run only while it is false.
     */
    public boolean hasAmt;
    public CountDownTimer timer;
    /**
     * 1 while the 30-second countdown runs, 0 once it ends or the activity pauses, and -1 after
     * the user cancels. doGetAmt reads it on each failed result to choose between retrying,
     * showing an error, or stopping silently.
     */
    public int timerStatus = 0;
    /**
     * Carries the 2-second retry posts from doGetAmt. It is cleared on destroy, on cancel and on
     * success so that no stale retry runs afterwards.
     */
    public Handler handler = new Handler();
    /**
     * Latest amount-query task. It is kept so it can be cancelled in onPause or before doGetAmt
     * starts a new one, which keeps at most one query in flight.
     */
    public GetMidAmtEcid getMidAmtEcid;
    /**
     * Taken from the intent. When present, it is forwarded to PayMpayConfirmV2, and the signing
     * bean already in the payment bean is reused.
     */
    public String workId;
    public PaySigningBean selectedSigning; //已選公司行號簽單
    public PpeNegoMsgBean selectedNego;    //已選領據
    /**
     * Raw intent extra. 4 selects signing and 7 selects discount; other values change nothing.
     */
    public int dispatchPayUi;
    /**
     * Result of the last signing query. setSigning reads it only after isQuerySigningComplete is
     * true.
     */
    public ArrayList<PaySigningBean> signingList;
    /**
     * Stays false until getSigningListHandler stores a non-empty list while signing is selected.
     * Until then setSigning shows only the default prompt.
     */
    public boolean isQuerySigningComplete;
    /**
     * Reimbursement bill. It is set to the first item of the mode "4" query, or replaced by the
     * editor result through request code 5. The pay button refuses to continue while it is null.
     */
    public PaySigningBean selectedReimburse;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Saves the chosen payUi so that setPaymethod, called below, selects it. A missing
                // extra stores 0, and setPaymethod then falls back to the first item unless some
                // item has payUi 0.
                busSetting.edit().putInt("MPayUi", data.getIntExtra("paymethod", 0)).apply();
                if (data.hasExtra("selectedTicketId")) {
                    String selectedTicketId = data.getStringExtra("selectedTicketId");
                    app.setSelectedTicketId(selectedTicketId);
                }

                // Both extras must be present. The company id is saved so that a later automatic
                // pick in setSigning prefers the same company.
                if(data.hasExtra("signing") && data.hasExtra("nego")) {
                    selectedSigning = (PaySigningBean) data.getSerializableExtra("signing");
                    selectedNego = (PpeNegoMsgBean) data.getSerializableExtra("nego");

                    settings.edit().putString("signing_company_id", selectedSigning.getCompanyId()).apply();
                }

                // Re-derives the method from MPayUi and refreshes every step view. The
                // dispatchPayUi extra is dropped first, so the user's choice is the one applied.
                getIntent().removeExtra("dispatchPayUi");
                setPaymethod();

                // selectedMpaymethod now holds the new choice. Step 2 is enabled only if a
                // reimbursement bill is already loaded.
                if(selectedMpaymethod.getmCode().equals("reimburse") && data.hasExtra("selectReimbursedCard")) {
                    selectedReimburseCard = (PayCardBean) data.getSerializableExtra("selectReimbursedCard");
                    viewPaymethod.setPaymethod(selectedMpaymethod, false, selectedReimburseCard, app);
                    if(selectedReimburse != null) {
                        setStep2Enable(true);
                    }
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("signing") && data.hasExtra("nego")) {
                    selectedSigning = (PaySigningBean) data.getSerializableExtra("signing");
                    selectedNego = (PpeNegoMsgBean) data.getSerializableExtra("nego");

                    settings.edit().putString("signing_company_id", selectedSigning.getCompanyId()).apply();
                    setPaymethod();
                }
            }
        } else if(requestCode == 3) {
            // Request code 3 ignores resultCode. A non-empty ticket id on app shows that ticket's
            // balance; an empty one shows the general discount balance.
            if(app.getSelectedTicketId().length() > 0) {
                layoutDiscount.setVisibility(View.VISIBLE);
                textDiscountTitle.setText(app.getString(R.string.call_car_discount_ticket_title));
                textDiscountTitle.setTextColor(getResources().getColor(R.color.teal));
                getDiscountTicketByID();
            } else {
                textDiscountTitle.setText(app.getString(R.string.call_car_discount_title));
                textDiscountTitle.setTextColor(getResources().getColor(R.color.light_blue));
                getDiscountBalance();
            }
        } else if(requestCode == 4) {
            if(resultCode == RESULT_OK) {
                // The confirmation screen returned OK, so this screen passes OK on to its own
                // caller and closes.
                setResult(RESULT_OK);
                finish();
            }
        } else if(requestCode == 5) {
            // With no bill yet, the mode "4" list is queried again. Otherwise an OK result
            // replaces the bill with the edited one, and the old bill is kept when the extra is
            // missing.
            if(selectedMpaymethod.getmCode().equals("reimburse")) {
                if (selectedReimburse == null) {
                    getSigningListV3("4");
                } else {
                    if(resultCode == RESULT_OK) {
                        PaySigningBean signingBean = (PaySigningBean) data.getSerializableExtra("signing");
                        if(signingBean != null) {
                            selectedReimburse = signingBean;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler != null ) {
            handler.removeCallbacksAndMessages(null);
        }
        if(timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_mpay_driver_refused);

        findView();
        setListener();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(app.mTmpMpayBean == null) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        timerStatus = 0;
        if(getMidAmtEcid != null && getMidAmtEcid.getStatus() == AsyncTask.Status.RUNNING) {
            getMidAmtEcid.cancel(true);
        }
    }

    /**
     * Looks up the views and registers the PayMethodView callbacks. Those callbacks run later and
     * read selectedMpaymethod, which init sets.
     */
    private void findView() {
        mask = (RelativeLayout) findViewById(R.id.mask);


        viewPaymethod = (PayMethodView) findViewById(R.id.view_paymethod);
        // Choosing a card or clearing it switches steps 2 and 3 at once.
        viewPaymethod.setCreditCardAction(new PayMethodView.CreditCardAction() {
            @Override
            public void setCreditCard(PayCardBean selectedCreditCard) {
                PayMpayDriverRefused.this.selectedCreditCard = selectedCreditCard;
                if(PayMpayDriverRefused.this.selectedCreditCard != null) {
                    setStep2Enable(true);
                } else {
                    setStep2Enable(false);
                }
            }
        });

        // Refreshes the signing row, then enables the next steps only for a selected signing whose
        // mode is neither "5" nor "4". setSigning uses the same check.
        viewPaymethod.seteSigningAction(new PayMethodView.ESigningAction() {
            @Override
            public void setESigningBill() {
                setSigning();
                if(selectedSigning != null && !selectedSigning.getMode().equals("5") && !selectedSigning.getMode().equals("4")) {
                    setStep2Enable(true);
                } else {
                    setStep2Enable(false);
                }
            }
        });


        viewBonus = (LinearLayout) findViewById(R.id.view_bonus);
        viewSigning = (LinearLayout) findViewById(R.id.view_signing);
        viewStep2 = (LinearLayout) findViewById(R.id.view_step2);
        viewStep3 = (LinearLayout) findViewById(R.id.view_step3);
        btnBack = (MtaxiButton) findViewById(R.id.btn_back);
        btnCancel = (MtaxiButton) findViewById(R.id.btn_cancel);
        btnCallCS = (MtaxiButton) findViewById(R.id.btn_call_cs);
        btnPayFare = (MtaxiButton) findViewById(R.id.btn_pay_fare);
        textSigning = (TextView) findViewById(R.id.text_signing);
        cbBonus = (CheckBox) findViewById(R.id.cb_bonus);
        viewBalance = (LinearLayout) findViewById(R.id.view_balance);
        textBalance = (TextView) findViewById(R.id.text_balance);

        layoutDiscount = (LinearLayout) findViewById(R.id.layout_discount);
        textDiscountTitle = (TextView) findViewById(R.id.text_discount_title);
        textDiscountBalance = (TextView) findViewById(R.id.text_discount_balance);
        layoutDiscountPending = (LinearLayout) findViewById(R.id.layout_discount_pending);
        textDiscountPendingBalance = (TextView) findViewById(R.id.text_discount_pending_balance);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server to cancel the pending payment. Only on true are the countdown
                // and retries stopped. Setting timerStatus to -1 makes an in-flight doGetAmt
                // failure end without a dialog.
                new EcidCancel(app, new OnTaskCompleted<Boolean>() {
                    @Override
                    public void onTaskCompleted(Boolean result) {
                        if(result) {
                            if(timer!=null) {
                                timer.cancel();
                            }
                            if(handler != null ) {
                                handler.removeCallbacksAndMessages(null);
                            }
                            timerStatus = -1;
                            mask.setVisibility(View.GONE);
                        }
                    }
                }).executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        });

        viewPaymethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes every current selection to the selection screen so it can show them. The
                // last argument is false, unlike the signing row.
                toPaySelect(PayMpayDriverRefused.this, app.mMpayMethod.mMPayMethodItem, selectedMpaymethod, selectedCreditCard, selectedSigning, selectedNego, selectedPayTabPosition, false);
            }
        });

        cbBonus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton mButtonView, boolean isChecked) {
                // Validation uses the first six digits of the selected card. The loading dialog
                // opens after the task is started and closes in the callback. An invalid or
                // missing response unchecks the box, which calls this listener again with false
                // and clears useBonus.
                if(isChecked) {
                    new BonusValidate(app, new OnTaskCompleted<BonusValidate.Response>() {
                        @Override
                        public void onTaskCompleted(BonusValidate.Response result) {
                            if (result != null && result.isValid()) {
                                useBonus = true;
                            } else {
                                useBonus = false;
                                cbBonus.setChecked(false);
                                JDialog.showMessage(PayMpayDriverRefused.this, app.getString(R.string.note), app.getString(R.string.call_car_no_bonus));
                            }
                            JDialog.cancelLoading();
                        }
                    }).executeOnExecutor(Executors.newSingleThreadExecutor(), selectedCreditCard.getCardNum().substring(0,6));
                    JDialog.showLoading(PayMpayDriverRefused.this, app.getString(R.string.waiting));
                } else {
                    useBonus = false;
                }
            }
        });

        viewSigning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For signing, this opens the same selection screen with the last argument true.
                // For reimburse, it opens the editor when a mode "4" bill with a signing number
                // exists. Otherwise it opens the member's reimbursement URL, which
                // getPaymentRedirectionHandler may have filled.
                if(selectedMpaymethod.getmCode().equals("signing")) {
                    toPaySelect(PayMpayDriverRefused.this, app.mMpayMethod.mMPayMethodItem, selectedMpaymethod, selectedCreditCard, selectedSigning, selectedNego, selectedPayTabPosition, true);
                } else if(selectedMpaymethod.getmCode().equals("reimburse")) {
                    if(selectedReimburse != null && selectedReimburse.getMode().equals("4") && selectedReimburse.getSigningNo().length() > 0) {
                        //已有簽單, 進入編輯頁
                        EditSigningFragment fragment = new EditSigningFragment();
                        Bundle args = new Bundle();
                        args.putSerializable("signing", selectedReimburse);
                        args.putSerializable("nego", DispatchActivity.dispatchInfo.getNego());
                        args.putInt("carpool_mode", 0);
                        args.putBoolean("isShowTitleBar", true);    //顯示標題列
                        fragment.setArguments(args);
                        startFragment(fragment, "editSigningFragment", true);
                        // The editor's result is fed into onActivityResult with request code 5, so
                        // it follows the same path as a returned activity result.
                        fragment.setCallback(new EditSigningFragment.Callback() {
                            @Override
                            public void callback(Bundle bundle) {
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                onActivityResult(5, RESULT_OK, intent);
                            }
                        });
                    } else {
                        if(app.getMemberProfile().getReimburseUrl() != null && app.getMemberProfile().getReimburseUrl().length() > 0) {
                            MWebView.open(PayMpayDriverRefused.this, "", app.getMemberProfile().getReimburseUrl());
                        }
                    }
                }
            }
        });

        btnCallCS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before dialing customer service, the pending work's payment is reset by
                // epayCancel. The work id is then cleared so the reset happens only once.
                if (app.mTmpPayBean.mWorkId != null) {
                    epayCancel(app.mTmpPayBean.mWorkId);
                    app.mTmpPayBean.mWorkId = null;
                }
                // Without phone permission this press only requests it, and no dial intent starts.
                if(checkPhonePermission()) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + app.getPaySettings().getmPayCsPhone()));
                    startActivity(intent);
                } else {
                    requestPhonePermission();
                }
            }
        });

        btnPayFare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reimbursement needs both a bill and a card whose type is not ThirdPay. Each
                // missing piece shows its own alert and stops the payment.
                if(selectedMpaymethod.getmCode().equals("reimburse") && selectedReimburse == null) {
                    showReimburseErrorAlert(app.getString(R.string.reimburse_signing_bill_none));
                    return;
                }
                if(selectedMpaymethod.getmCode().equals("reimburse") && selectedReimburse != null && (selectedReimburseCard == null || (selectedReimburseCard != null && selectedReimburseCard.getCardType().equals("ThirdPay")))) {
                    showReimburseErrorAlert(app.getString(R.string.reimburse_call_car_credit_card_not_selected_msg));
                    return;
                }
                // mType 1 pays by card: the card and bonus flag go into the bean and signing data
                // is cleared. Within mType 3, the bean is filled according to mCode: signing,
                // discount or reimburse.
                if (selectedMpaymethod.getmType() == 1) {
                    app.mTmpMpayBean.setCardBean(selectedCreditCard);
                    app.mTmpMpayBean.setUseBonus(useBonus);

                    app.mTmpMpayBean.setSigningBean(null);
                    app.mTmpMpayBean.setNegoBean(null);
                } else if(selectedMpaymethod.getmType() == 3) {
                    if(selectedMpaymethod.getmCode().equals("signing")) {
                        // With no signing chosen yet, pressing pay starts the signing lookup
                        // instead of paying.
                        if(selectedSigning == null) {
                            getSigning();
                            return;
                        } else {
                            if(!selectedSigning.isRideTime()) {
                                JDialog.showDialog(PayMpayDriverRefused.this, null, selectedSigning.getRideTimeMsg(), -1);
                                return;
                            }

                            // A mode "3" signing also needs a credit card. Without one, a dialog
                            // offers to edit the signing. Only mode "3" attaches the card to the
                            // bean.
                            if("3".equals(selectedSigning.getMode()) && selectedCreditCard == null) {
                                mask.setVisibility(View.GONE);
                                showCreditSigningNoCreditCardDialog();
                                return;
                            } else {
                                app.mTmpMpayBean.setCardBean("3".equals(selectedSigning.getMode()) ? selectedCreditCard : null);
                                app.mTmpMpayBean.setUseBonus(false);

                                app.mTmpMpayBean.setSigningBean(selectedSigning);
                                app.mTmpMpayBean.setNegoBean(selectedNego);
                            }
                        }
                    } else if(selectedMpaymethod.getmCode().equals("discount")) {
                        app.mTmpMpayBean.setCardBean(null);
                        app.mTmpMpayBean.setSigningBean(null);
                        app.mTmpMpayBean.setNegoBean(null);
                    } else if(selectedMpaymethod.getmCode().equals("reimburse")) {
                        app.mTmpMpayBean.setCardBean(selectedReimburseCard);
                        app.mTmpMpayBean.setSigningBean(selectedReimburse);
                        app.mTmpMpayBean.setNegoBean(null);
                    }
                }

                // These fields are set for every method, after the method-specific branches have
                // filled the bean.
                app.mTmpMpayBean.setMpayMethod(selectedMpaymethod);
                app.mTmpMpayBean.setSid(app.getPaySettings().getmPayCsMvpn());

                // Encode
                app.mTmpMpayBean.setEncode("2");
                app.mTmpMpayBean.setQrId(app.getPaySettings().getmPayCsMvpn());

                // CheckValue
                String checkValue = "";
                // Mapping: mType 3 gives "8"; mType 1 with an ANDROIDPAY card gives "androidpay";
                // mType 1 with a ThirdPay card gives the card number; code mpoint gives "point";
                // anything else gives "credit".
                if(app.mTmpMpayBean.getMpayMethod().getmType() == 3) {
                    checkValue = "8";
                } else if(app.mTmpMpayBean.getMpayMethod().getmType() == 1 && "ANDROIDPAY".equals(app.mTmpMpayBean.getCardBean().getCardType())) {
                    checkValue = "androidpay";
                } else if(app.mTmpMpayBean.getMpayMethod().getmType() == 1 && "ThirdPay".equals(app.mTmpMpayBean.getCardBean().getCardType())) {
                    checkValue = app.mTmpMpayBean.getCardBean().getCardNum();
                } else if(selectedMpaymethod.getmCode().equals("mpoint")) {
                    checkValue = "point";
                } else {
                    checkValue = "credit";
                }

                if(selectedMpaymethod.getmCode().equals("discount")) {
                    checkValue.equals("8");
                }

                // A new-version signing or reimbursement bean with no signing task adopts the
                // first entry of its task list, so the bean sent for payment carries a task when
                // one exists.
                if((app.mTmpMpayBean.getMpayMethod().getmCode().equals("signing") || app.mTmpMpayBean.getMpayMethod().getmCode().equals("reimburse")) && app.mTmpMpayBean.getSigningBean().isNewVersion()) { //公司行號(新版)
                    if(app.mTmpMpayBean.getSigningBean().getSigningTask() == null) {
                        if(app.mTmpMpayBean.getSigningBean().getTask() != null && app.mTmpMpayBean.getSigningBean().getTask().size() > 0) {
                            app.mTmpMpayBean.getSigningBean().setSigningTask(app.mTmpMpayBean.getSigningBean().getTask(0));
                        }
                    }
                }

                // A non-empty message in the result is shown and ends the flow. A null result
                // shows the no-response dialog. Only an empty message continues.
                new GetEcid(app, new OnTaskCompleted<GetEcid.Result>() {
                    @Override
                    public void onTaskCompleted(GetEcid.Result result) {
                        if (result != null) {
                            if (result.getMsg() != null && result.getMsg().length() > 0) {
                                JDialog.showDialog(PayMpayDriverRefused.this, app.getString(R.string.note), result.getMsg(), app.getString(R.string.ok), null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, false, null, -1);
                            } else {
                                // When hasAmt is false, this shows the mask, starts a 30-second
                                // countdown and begins polling. doGetAmt retries every 2 seconds
                                // only while timerStatus is 1, so polling stops about 30 seconds
                                // after it starts.
                                if (!hasAmt) {
                                    mask.setVisibility(View.VISIBLE);
                                    timerStatus = 1;
                                    timer = new CountDownTimer(1000 * 30, 1000) {
                                        public void onTick(long millisUntilFinished) {
                                            timerStatus = 1;
                                        }

                                        public void onFinish() {
                                            timerStatus = 0;
                                        }
                                    };
                                    timer.start();
                                    doGetAmt();
                                } else {
                                    // Opens confirmation with request code 4. Its OK result makes
                                    // this screen finish as well.
                                    Intent intent = new Intent(PayMpayDriverRefused.this, PayMpayConfirmV2.class);

                                    Bundle bundle = new Bundle();
                                    if (workId != null && workId.length() > 0) {
                                        bundle.putString("workId", workId);
                                    }
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 4);
                                    mask.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            JDialog.showDialog(PayMpayDriverRefused.this, app.getString(R.string.note), app.getString(R.string.no_resp), app.getString(R.string.ok), null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false, null, -1);
                        }
                    }
                }).executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        });

        // Tapping the discount row opens the same selection screen as the method row does.
        layoutDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPaySelect(PayMpayDriverRefused.this, app.mMpayMethod.mMPayMethodItem, selectedMpaymethod, selectedCreditCard, selectedSigning, selectedNego, selectedPayTabPosition, false);
            }
        });
    }

    /**
     * Loads preferences and copies intent extras (workId, prefare, tip) into the shared bean. It
     * then picks a method and loads signing data. Steps start disabled, and the loaders' handlers
     * enable them. Without a method list the screen closes.
     */
    private void init() {
        isQuerySigningComplete = false;
        app = (TaxiApp)getApplicationContext();
        settings = getSharedPreferences("BankSetting", MODE_PRIVATE);
        busSetting = getSharedPreferences("BusSetting", MODE_PRIVATE);
        if (app.mTmpMpayBean != null && app.mTmpMpayBean.getAmt() != null) {
            "".equals(app.mTmpMpayBean.getAmt());
        }
        // Always true after init, so a successful GetEcid never takes the polling path from here.
        hasAmt = true;

        if(getIntent().hasExtra("workId")) {
            workId = getIntent().getStringExtra("workId");

            // Only with a workId is the bean's existing signing reused, so getSigning shows it
            // instead of querying the list.
            if(app.mTmpMpayBean != null && app.mTmpMpayBean.getSigningBean() != null) {
                selectedSigning = app.mTmpMpayBean.getSigningBean();
            }
        }

        if (app.mTmpMpayBean != null && getIntent().hasExtra("prefare")) {
            app.mTmpMpayBean.setPreFare((PreFare) getIntent().getSerializableExtra("prefare"));
        }

        if (app.mTmpMpayBean != null && getIntent().hasExtra("tip")) {
            app.mTmpMpayBean.setTip(getIntent().getStringExtra("tip"));
        }

        if(app.mMpayMethod != null) {
            // Order matters: steps are disabled first, then setPaymethod sets selectedMpaymethod,
            // which getSigning reads.
            setStep2Enable(false);
            setPaymethod();
            getSigning();
        } else {
            finish();
        }
    }

    /**
     * Resets a work's payment to method 0 in memory, writes it to WorkDb, and records method 0
     * with label "現金" in HistoryDb. A work id not in the list does nothing.
     */
    public final void epayCancel(String workId) {
        Work work = app.getWorkList().get(workId);

        if (work != null) {
            //儲存付款資料
            work.getPayState().setPaymethod(0, "");
            WorkDb workdb = new WorkDb(this);
            workdb.open();
            workdb.updatePaymethod(work.getWorkId(), work.getPayState().getPaymethod(), work.getPayState().getPaymethodV2(), work.getPayState().getEncodeCardNo(), work.getPayState().isBonus());
            workdb.close();
            HistoryDb historydb = new HistoryDb(this);
            historydb.open();
            historydb.updatePay(work.getWorkId(), 0, "現金");
            historydb.close();
        }
    }

    /**
     * Picks selectedMpaymethod from the dispatchPayUi extra when present. Without the extra, or
     * when no method is chosen yet, it takes the
     * item whose payUi matches the saved MPayUi, defaulting to the first item. Example: saved 7
     * with payUis [1, 4, 7] gives the third item; saved 9 gives the first. It then rebuilds the
     * rows for that method.
     */
    private void setPaymethod() {
        if(getIntent().hasExtra("dispatchPayUi")) {
            setSpecificPayMethod();
        }
        if(!getIntent().hasExtra("dispatchPayUi") || selectedMpaymethod == null) {
            int reservedPayUi = busSetting.getInt("MPayUi", app.mMpayMethod.mMPayMethodItem.get(0).getPayUi());
            selectedMpaymethod = app.mMpayMethod.mMPayMethodItem.get(0);
            for(MPayMethodItem item : app.mMpayMethod.mMPayMethodItem) {
                if(item.getPayUi() == reservedPayUi) {
                    selectedMpaymethod = item;
                    break;
                }
            }
        }

        setSelectedPayTabPosition();

        // Every optional row is hidden first, so after a change only the current method's rows are
        // shown.
        viewBonus.setVisibility(View.GONE);
        viewSigning.setVisibility(View.GONE);
        viewBalance.setVisibility(View.GONE);
        layoutDiscount.setVisibility(View.GONE);

        // Only reimburse passes its card to the view; all other methods pass null.
        if(selectedMpaymethod.getmCode().equals("reimburse")) {
            viewPaymethod.setPaymethod(selectedMpaymethod, false, selectedReimburseCard, app);
        } else {
            viewPaymethod.setPaymethod(selectedMpaymethod, false, null, app);
        }
        if(selectedMpaymethod != null && selectedMpaymethod.getmCode().equals("mpoint")) {
            getMPointBalance();
        }

        if (selectedMpaymethod != null && selectedMpaymethod.getmCode().equals("discount")) {
            layoutDiscount.setVisibility(View.VISIBLE);

            // A non-empty ticket id shows that ticket's balance and hides the pending line
            // (INVISIBLE keeps its space). Otherwise the general balance and pending points are
            // shown.
            if(app.getSelectedTicketId().length() > 0) {
                textDiscountTitle.setText(app.getString(R.string.call_car_discount_ticket_title));
                textDiscountTitle.setTextColor(getResources().getColor(R.color.teal));
                layoutDiscountPending.setVisibility(View.INVISIBLE);
                getDiscountTicketByID();
            } else {
                textDiscountTitle.setText(app.getString(R.string.call_car_discount_title));
                textDiscountTitle.setTextColor(getResources().getColor(R.color.light_blue));
                layoutDiscountPending.setVisibility(View.VISIBLE);
                getDiscountBalance();
            }
        }
    }

    /**
     * For signing and ebillqr, this shows the existing selection or queries every mode (empty mode
     * argument). For reimburse, it always queries mode "4". Other methods do nothing.
     */
    public final void getSigning() {
        if (selectedMpaymethod != null && selectedMpaymethod.getmCode() != null) {
            if (selectedMpaymethod.getmCode().equals("signing") || selectedMpaymethod.getmCode().equals("ebillqr")) {
                if(selectedSigning != null ) {
                    setSigning();
                } else {
                    getSigningListV3("");
                }
            } else if(selectedMpaymethod.getmCode().equals("reimburse")) {
                getSigningListV3("4");
            }
        }
    }

    /**
     * Renders the signing row. When nothing is selected and the list has loaded, it picks an
     * eligible item: quota null or get(-1) non-null, within ride time, and not returning rider
     * info. An item matching the saved company id wins and ends the loop; otherwise the first
     * eligible item is kept. Example: eligible A (company X) and B (company Y) with saved Y gives
     * B; with saved Z it gives A.
     */
    private void setSigning() {
        viewSigning.setVisibility(View.VISIBLE);

        if(!selectedMpaymethod.getmCode().equals("reimburse")) {
            if (selectedSigning != null) {
                if(selectedSigning.isRideTime()) {
                    // Joins department, project id, reason, memo and the last three characters of
                    // the signing number. In brackets it adds the nego address and price, or the
                    // meter text. The signing number needs at least three characters.
                    textSigning.setText(String.format("%s%s%s%s %s(%s)",
                            selectedSigning.getDepartment(),
                            selectedSigning.getProjectId(),
                            selectedSigning.getReason(),
                            selectedSigning.getMemo(),
                            selectedSigning.getSigningNo().substring(selectedSigning.getSigningNo().length() - 3),
                            selectedNego != null ? String.format("%s$%s",selectedNego.getOf_addr(), selectedNego.getPrice()) : app.getString(R.string.call_car_esigning_bill_text_nego_meter)));
                } else {
                   textSigning.setText(String.format("%s: %s", selectedSigning.getDepartment(), selectedSigning.getRideTimeMsg()));
                }
            } else {
                if(isQuerySigningComplete) {
                    if (signingList.size() > 0) {
                        String companyId = settings.getString("signing_company_id", "");
                        for (PaySigningBean item : signingList) {
                            if ((item.getQuota() == null || item.getQuota().get(-1) != null) && item.isRideTime() && !item.isReturnRiderInfo()) {
                                if(companyId.equals(item.getCompanyId())) {
                                    selectedSigning = item;
                                    selectedNego = null;
                                    break;
                                } else if(selectedSigning == null) {
                                    selectedSigning = item;
                                    selectedNego = null;
                                }
                            }
                        }
                        // If the pick is empty or has mode "5" or "4", the row shows the default
                        // prompt and the selector opens once. Otherwise the recursive call renders
                        // the now non-null pick and the steps are enabled.
                        if (selectedSigning == null || (selectedSigning != null && (selectedSigning.getMode().equals("5") || selectedSigning.getMode().equals("4")))) {
                            textSigning.setText(app.getString(R.string.slide_call_car_esigning_bill_text_default));
                            if (!checkedSigning) {
                                viewSigning.performClick();
                                checkedSigning = true;
                            }
                        } else {
                            setSigning();
                            setStep2Enable(true);
                        }
                    } else {
                        textSigning.setText(app.getString(R.string.call_car_esigning_none));
                    }
                } else {
                    textSigning.setText(app.getString(R.string.slide_call_car_esigning_bill_text_default));
                }
            }
        } else if(selectedMpaymethod.getmCode().equals("reimburse")) {
            // The saved card is restored first so the step-2 check below can see it. A company
            // name of four or more characters is cut to four and put into the template at @cname;
            // a shorter name is used as the whole text. The last three characters of the signing
            // number then replace @no.
            setCreditCardList();
            if(selectedReimburse != null && selectedReimburse.getMode().equals("4") && selectedReimburse.getSigningNo().length() > 0) {
                String companyLength = "";
                if(selectedReimburse.getCompanyName().length() >= 4) {
                    companyLength = app.getString(R.string.reimburse_slide_msg).replace("@cname", selectedReimburse.getCompanyName().substring(0,4));
                } else {
                    companyLength = selectedReimburse.getCompanyName();
                }
                String signingNo = selectedReimburse.getSigningNo().substring(selectedReimburse.getSigningNo().length() - 3);
                String content = companyLength.replace("@no", signingNo);
                textSigning.setText(content);

                if(selectedReimburseCard != null) {
                    setStep2Enable(true);
                }
            } else {
                // Without a bill, this fetches the redirection URL that the reimbursement row
                // opens as a web page.
                getPaymentRedirection();
                textSigning.setText(app.getString(R.string.reimburse_signing_bill_none));
            }
        }
    }

    /**
     * Dims step 2 to 0.3 alpha and blocks its customer-service button, or restores both. Step 3
     * always gets the same state, so enabling step 2 also enables paying.
     */
    public final void setStep2Enable(boolean isEnable) {
        if(isEnable) {
            viewStep2.setAlpha(1);
            btnCallCS.setClickable(true);
        } else {
            viewStep2.setAlpha(0.3f);
            btnCallCS.setClickable(false);
        }

        setStep3Enable(isEnable);
    }

    /**
     * Controls only the pay button and its row. Balance handlers call it after setStep2Enable,
     * which has already applied the same value.
     */
    public final void setStep3Enable(boolean isEnable) {
        if(isEnable) {
            viewStep3.setAlpha(1);
            btnPayFare.setClickable(true);
        } else {
            viewStep3.setAlpha(0.3f);
            btnPayFare.setClickable(false);
        }
    }

    /**
     * The loading dialog is skipped if the activity is finishing. Results go to
     * getSigningListHandler. Mode "" queries every signing and "4" queries reimbursement bills.
     */
    private void getSigningListV3(String mode) {
        if(!isDestroy() && !isFinishing()) {
            JDialog.showLoading(this);
        }
        SigningListGetV3 task = new SigningListGetV3(app, getSigningListHandler);
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), task.new Request(mode, ""));
    }

    /**
     * Applies the result according to the method selected when it arrives, not when it was
     * requested. For signing, only a non-empty list is stored. For reimburse, setSigning runs even
     * on an empty or null result, showing "no bill" and fetching the redirection URL.
     */
    public final OnTaskCompleted<ArrayList<PaySigningBean>> getSigningListHandler = new OnTaskCompleted<ArrayList<PaySigningBean>>() {
        @Override
        public void onTaskCompleted(ArrayList<PaySigningBean> result) {
            JDialog.cancelLoading();
            if (result != null && result.size() > 0) {
                if (selectedMpaymethod.getmCode().equals("signing")) {
                    isQuerySigningComplete = true;
                    signingList = result;
                    setSigning();
                }
            }

            if(selectedMpaymethod.getmCode().equals("reimburse")) {
                if (result != null && result.size() > 0) {
                    selectedReimburse = result.get(0);
                }
                setSigning();
            }
        }
    };

    /**
     * The loading dialog is closed by getMPointBalanceHandler.
     */
    private void getMPointBalance() {
        JDialog.showLoading(this);
        new GetMPointBalance(app, getMPointBalanceHandler).executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * A positive balance enables steps 2 and 3; zero or less disables them. The result is ignored
     * if the method is no longer mpoint.
     */
    public final OnTaskCompleted<MPointBalance> getMPointBalanceHandler = new OnTaskCompleted<MPointBalance>() {
        @Override
        public void onTaskCompleted(MPointBalance result) {
            JDialog.cancelLoading();
            if (result != null && selectedMpaymethod.getmCode().equals("mpoint")) {
                viewBalance.setVisibility(View.VISIBLE);
                textBalance.setText(app.getString(R.string.mpoint_balance_note).replace("@balance", String.valueOf(result.getBalance())));

                if(result.getBalance() > 0) {
                    setStep2Enable(true);
                    setStep3Enable(true);
                } else {
                    setStep2Enable(false);
                    setStep3Enable(false);
                }
            }
        }
    };

    /**
     * Balance is looked up by the member's phone. Results go to getDiscountBalanceHandler, which
     * leaves the views unchanged on null.
     */
    private void getDiscountBalance() {
        new GetDiscountBalance(app, getDiscountBalanceHandler).executeOnExecutor(Executors.newSingleThreadExecutor(), app.getPhone());
    }

    public OnTaskCompleted<PrePayBalanceP2> getDiscountBalanceHandler = new OnTaskCompleted<PrePayBalanceP2>() {
        @Override
        public void onTaskCompleted(PrePayBalanceP2 result) {
            if (result != null) {
                textDiscountBalance.setText(app.getString(R.string.call_car_discount_balance).replace("@balance", String.valueOf(result.getBalance())));
                textDiscountPendingBalance.setText(app.getString(R.string.discount_unimplemented_point_msg).replace("@point", String.valueOf(result.getPendingBalance())));

                if(result.getBalance() > 0) {
                    setStep2Enable(true);
                    setStep3Enable(true);
                } else {
                    setStep2Enable(false);
                    setStep3Enable(false);
                }
            }
        }
    };

    private void getDiscountTicketByID() {
        GetDiscountTicketByID task = new GetDiscountTicketByID(app, getDiscountTicketByIDHandler);
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), task.new Request(app.getSelectedTicketId()));
    }

    /**
     * A null result means the ticket could not be loaded. The code falls back to the general
     * balance and clears the ticket id so later refreshes also use the balance.
     */
    public OnTaskCompleted<PrePayBalanceP2> getDiscountTicketByIDHandler = new OnTaskCompleted<PrePayBalanceP2>() {
        @Override
        public void onTaskCompleted(PrePayBalanceP2 result) {
            if (result != null) {
                textDiscountBalance.setText(app.getString(R.string.call_car_discount_balance).replace("@balance", String.valueOf(result.getBalance())));

                if(result.getBalance() > 0) {
                    setStep2Enable(true);
                    setStep3Enable(true);
                } else {
                    setStep2Enable(false);
                    setStep3Enable(false);
                }
            } else {
                textDiscountTitle.setText(app.getString(R.string.call_car_discount_title));
                textDiscountTitle.setTextColor(getResources().getColor(R.color.light_blue));
                getDiscountBalance();
                app.setSelectedTicketId("");
            }
        }
    };

    /**
     * Polls for the payment amount. A running query is cancelled first. On success it stops the
     * countdown and retries, then opens confirmation with request code 6. On failure timerStatus
     * decides: -1 resets to 0 quietly, 0 shows the failure dialog, and 1 retries after 2000 ms.
     * Example: a 30-second countdown allows about 15 tries if each request returns at once.
     */
    public final void doGetAmt() {
        if(getMidAmtEcid != null && getMidAmtEcid.getStatus() == AsyncTask.Status.RUNNING) {
            getMidAmtEcid.cancel(true);
        }
        getMidAmtEcid = new GetMidAmtEcid(app, new OnTaskCompleted<GetMidAmtEcid.Result>() {
            @Override
            public void onTaskCompleted(GetMidAmtEcid.Result result) {
                if(result != null && result.getResult()) {
                    if(timer!=null){
                        timer.cancel();
                    }
                    if(handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    Intent intent = new Intent(PayMpayDriverRefused.this, PayMpayConfirmV2.class);
                    startActivityForResult(intent, 6);
                    mask.setVisibility(View.GONE);
                } else {
                    if(timerStatus == -1) {
                        timerStatus = 0;
                    } else if(timerStatus == 0) {
                        JDialog.showDialog(PayMpayDriverRefused.this, app.getString(R.string.mpay_confirm_get_price_fail_title), app.getString(R.string.mpay_confirm_get_price_fail_msg), app.getString(R.string.iknow), null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the failure dialog also asks the server to cancel the
                                // pending payment; its result is ignored.
                                new EcidCancel(app, new OnTaskCompleted<Boolean>() {
                                    @Override
                                    public void onTaskCompleted(Boolean result) {

                                    }
                                }).executeOnExecutor(Executors.newSingleThreadExecutor());
                                dialog.dismiss();
                            }
                        }, false, null, -1);
                        mask.setVisibility(View.GONE);
                    } else {
                        // handler is recreated if it is null, so the retry can always be posted.
                        if(handler == null) {
                            handler = new Handler();
                        }
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                doGetAmt();
                            }
                        }, 2000);
                    }
                }
            }
        });
        getMidAmtEcid.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * dispatchPayUi 4 selects signing and 7 selects discount. Case 7 falls into default, which
     * only breaks. When the code is not in the list, the first item is used. Other values leave
     * selectedPay null and selectedMpaymethod unchanged.
     */
    public final void setSpecificPayMethod() {
        dispatchPayUi = getIntent().getIntExtra("dispatchPayUi", 0);
        if(app.mMpayMethod != null && app.mMpayMethod.mMPayMethodItem != null && app.mMpayMethod.mMPayMethodItem.size() > 0) {
            switch (dispatchPayUi) {
                case 4:
                    selectedPay = "signing";
                    break;
                case 7:
                    selectedPay = "discount";
                default:
                    break;
            }

            if (selectedPay != null) {
                selectedMpaymethod = app.mMpayMethod.mMPayMethodItem.get(0);
                for(MPayMethodItem payMethod : app.mMpayMethod.mMPayMethodItem) {
                    if(selectedPay.equals(payMethod.getmCode())) {
                        selectedMpaymethod = payMethod;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Maps the method code to a selection-screen tab. Any code other than signing, discount or
     * reimburse maps to the person tab.
     */
    public final void setSelectedPayTabPosition() {
        switch (selectedMpaymethod.getmCode()) {
            case "signing":
                selectedPayTabPosition = PaySelectActivity.PAY_SELECT_COMPANY;
                break;
            case "discount":
                selectedPayTabPosition = PaySelectActivity.PAY_SELECT_DISCOUNT;
                break;
            case "reimburse":
                selectedPayTabPosition = PaySelectActivity.PAY_SELECT_REIMBURSE;
                break;
            default:
                selectedPayTabPosition = PaySelectActivity.PAY_SELECT_PERSON;
                break;
        }
    }

    /**
     * Offers two buttons: dismiss, or open the signing editor. The editor's result goes through
     * onActivityResult with request code 2, which stores the signing and nego and refreshes the
     * method.
     */
    private void showCreditSigningNoCreditCardDialog() {
        JDialog.showDialog(PayMpayDriverRefused.this, app.getString(R.string.note), app.getString(R.string.esigning_creditpay_not_selected), -1, new Object[]{app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, app.getString(R.string.esigning_creditpay_selected_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditSigningFragment fragment = new EditSigningFragment();
                Bundle args = new Bundle();
                args.putSerializable("signing", selectedSigning);
                args.putSerializable("nego", selectedNego);
                args.putInt("carpool_mode", 0);
                args.putBoolean("isShowTitleBar", true);    //顯示標題列
                fragment.setArguments(args);
                startFragment(fragment, "editSigningFragment", true);
                fragment.setCallback(new EditSigningFragment.Callback() {
                    @Override
                    public void callback(Bundle signingInfo) {
                        Intent intent = new Intent();
                        intent.putExtras(signingInfo);
                        onActivityResult(2, RESULT_OK, intent);
                    }
                });
            }}});
    }

    /**
     * Requests the redirection with argument 8. Its handler stores the URL only while reimburse is
     * selected and no signing is selected.
     */
    private void getPaymentRedirection() {
        JDialog.showLoading(this);
        GetPaymentRedirection task = new GetPaymentRedirection(app, getPaymentRedirectionHandler);
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), task.new Request(8));
    }

    public final OnTaskCompleted<String> getPaymentRedirectionHandler =  new OnTaskCompleted<String>() {
        @Override
        public void onTaskCompleted(String result) {
            JDialog.cancelLoading();
            if (result != null && result.length() > 0) {
                if(selectedMpaymethod.getmCode().equals("reimburse")) {
                    if(selectedSigning == null) {
                        app.getMemberProfile().setReimburseUrl(result);
                    }
                }
            }
        }
    };

    /**
     * Shows a single-button alert that only dismisses, used by the pay button's reimbursement
     * checks.
     */
    public final void showReimburseErrorAlert(String reimburseErrorMsg) {
        JDialog.showDialog(this, app.getString(R.string.note), reimburseErrorMsg, -1 ,new Object[]{app.getString(R.string.understand), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }});
    }

    /**
     * Loads cards of type "creditcard" from PayDB and picks the one whose id equals the saved
     * selected_reimburse_card_Id, then refreshes the method view when reimburse is selected. With
     * no match, selectedReimburseCard keeps its previous value.
     */
    public final void setCreditCardList() {
        ArrayList<String> cardListIndexList = new ArrayList<>();
        cardListIndexList.add("creditcard");
        PayDB payDB = new PayDB(this);
        payDB.open();
        ArrayList<PayCardBean> creditCardList = payDB.getCreditCardListByTypes(cardListIndexList);
        payDB.close();
        SharedPreferences settings = getSharedPreferences("BankSetting", MODE_PRIVATE);
        String selectedCardId = settings.getString("selected_reimburse_card_Id", "");
        if (creditCardList != null && creditCardList.size() > 0) {
            for (PayCardBean item : creditCardList) {
                if (item.getId().equals(selectedCardId)) {
                    selectedReimburseCard = item;
                    if(selectedMpaymethod.getmCode().equals("reimburse")) {
                        viewPaymethod.setPaymethod(selectedMpaymethod, false, selectedReimburseCard, app);
                    }
                    break;
                }
            }
        }
    }
}
