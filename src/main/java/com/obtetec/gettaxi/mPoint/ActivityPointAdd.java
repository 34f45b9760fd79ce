/*
 * Tops up one of three balances, chosen by the "mode" extra: "0" is an MPoint balance, "2" is a
 * prepaid balance held per signing company, and "5" is a discount balance keyed by the user's
 * phone. onCreate finds the views, wires the listeners, then runs init, which sets titles,
 * visibility, billType and payMvpnPurse for the mode and starts the first balance or signing-list
 * fetch. Fetches run as tasks and report to the OnTaskCompleted handler fields, which close the
 * loading dialog and write textBalance. Typing an amount unlocks the pay buttons: one opens
 * PayMpayMainPage for a result, the other opens a web pay page. A RESULT_OK from the pay page or
 * the company picker refreshes the balance.
 */
package com.obtetec.gettaxi.mPoint;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.Signing.SelectSigningCompany;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.asynctask.GetDiscountBalance;
import com.obtetec.gettaxi.asynctask.GetMPointBalance;
import com.obtetec.gettaxi.asynctask.GetPrePayBalanceP2;
import com.obtetec.gettaxi.asynctask.SigningListGetV3;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.bean.PrePayBalanceP2;
import com.obtetec.gettaxi.bean.TmpMpayBean;
import com.obtetec.gettaxi.data.MPayMethodItem;
import com.obtetec.gettaxi.data.MPointBalance;
import com.obtetec.gettaxi.discount.DiscountMainRecordActivity;
import com.obtetec.gettaxi.pay.PayMpayMainPage;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;

/**
 * mode is read once in init and every later switch branches on it. The public fields are filled by
 * findView, init and the task handlers rather than by the constructor.
 */
public class ActivityPointAdd extends BaseActivity {

    public MtaxiButton btnBack, btnDefaultThirdPay, btnOtherThirdPay, btnMPointRecord, btnSigning, btnHelp;

    public TextView textTitle, textBalance, textNoActiveBalance, textDesc;
    public EditText editPrice;

    public LinearLayout btnCallTaxi, btnCallPrePayTaxi, layoutDiscountRecord;
    public ConstraintLayout layoutCallTaxi;

    public MPointBalance mPointBalance;

    /**
     * billType is "" for mode "0", "2" for mode "2" and "5" for mode "5". payMvpnPurse holds the
     * recommendation value that toPayConfirm and toWebPayUrl both send.
     */
    public String mode, webPayUrl, billType, payMvpnPurse;
    /**
     * Request code for SelectSigningCompany. It is kept apart from the 0 that toPayConfirm uses,
     * so onActivityResult can tell the two results apart.
     */
    public final int REQUEST_COMPANY = 3;
    /**
     * Stays null until it is set from the "signing" extra or by setSigning. The mode "2" paths
     * read its company id without a null check.
     */
    public PaySigningBean selectedSigning;
    public ArrayList<PaySigningBean> signingList;
    public SharedPreferences bankSetting;

    /**
     * When non-empty, both pay buttons first show this text in a confirm dialog, and payment
     * proceeds only through that dialog's continue button.
     */
    public String msg = "";

    @Override
    public void onResume() {
        super.onResume();
        // mode is still null when init returned early for a guest, so no fetch is attempted then.
        if (mode != null) {
            switch (mode) {
                case "0":
                    getMPointsBalance();
                    break;
                case "2":
                    // With no company chosen in mode "2", the signing list is reloaded instead.
                    // Its handler selects the first entry, and setSigning then fetches the
                    // balance.
                    if (selectedSigning != null) {
                        getPrePayBalance();
                    } else {
                        getSigningListV3("2");
                    }
                    break;
                case "5":
                    getDiscountBalance();
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the pay page opened by toPayConfirm. A successful top-up refreshes the
        // balance for the current mode; mode "2" relies on selectedSigning already being set.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    switch (mode) {
                        case "0":
                            getMPointsBalance();
                            break;
                        case "2":
                            getPrePayBalance();
                            break;
                        case "5":
                            getDiscountBalance();
                            break;
                    }
                }
                break;
            case REQUEST_COMPANY:
                if (resultCode == RESULT_OK) {
                    // The picker returns the chosen bean under "signing". setSigning stores it,
                    // relabels the button and fetches that company's balance.
                    setSigning((PaySigningBean) data.getSerializableExtra("signing"));
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_add);

        // The order matters: setListener attaches to the fields findView fills. init runs last
        // because it may call setSigning or toPayConfirm, which touch those views.
        findView();
        setListener();
        init();
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        textTitle = findViewById(R.id.title);
        textDesc = findViewById(R.id.text_desc);
        textBalance = findViewById(R.id.text_balance);
        btnSigning = findViewById(R.id.btn_signing);
        btnDefaultThirdPay = findViewById(R.id.btn_default_third_pay);
        btnOtherThirdPay = findViewById(R.id.btn_other_third_pay);
        editPrice = findViewById(R.id.edit_price);
        btnMPointRecord = findViewById(R.id.btn_mpoint_record);
        btnCallTaxi = findViewById(R.id.btn_call_taxi);
        btnCallPrePayTaxi = findViewById(R.id.btn_call_prepay_taxi);
        btnHelp = findViewById(R.id.btn_help);
        layoutDiscountRecord = findViewById(R.id.layout_discount_record);
        layoutCallTaxi = findViewById(R.id.layout_call_taxi);
        textNoActiveBalance = findViewById(R.id.text_no_active_balance);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnDefaultThirdPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to login only after the limit check passes. A failed check shows
                // the limit dialog even for a guest.
                if (checkMPointAddPrice()) {
                    if (app.getMemberProfile().isGuest()) {
                        UiHelper.loginLaterAct(ActivityPointAdd.this, false);
                        return;
                    }

                    if (msg.length() > 0) {
                        JDialog.showDialog(ActivityPointAdd.this, app.getString(R.string.note), msg,
                                app.getString(R.string.cancel),
                                app.getString(R.string.mpoint_continue_add), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, true, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        toPayConfirm();
                                    }
                                }, -1);
                        return;
                    }

                    toPayConfirm();
                } else {
                    // mPointBalance is non-null here, because the check can only fail when it is
                    // loaded and negative. Example: with a balance of -30, @point becomes -30 and
                    // @addpoint becomes 30, the least top-up that brings the balance back to zero.
                    String limitNumMsg = app.getString(R.string.mpoint_add_limit)
                            .replace("@point", String.valueOf(mPointBalance.getBalance()))
                            .replace("@addpoint", String.valueOf(0 - mPointBalance.getBalance()));

                    showInvalidDialog(limitNumMsg);
                }
            }
        });

        // Unlike the default button, this one opens the web pay page without first checking the
        // top-up limit.
        btnOtherThirdPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.getMemberProfile().isGuest()) {
                    UiHelper.loginLaterAct(ActivityPointAdd.this, false);
                    return;
                }

                if (msg.length() > 0) {
                    JDialog.showDialog(ActivityPointAdd.this, app.getString(R.string.note), msg,
                            app.getString(R.string.cancel),
                            app.getString(R.string.mpoint_continue_add), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    toWebPayUrl();
                                }
                            }, -1);
                    return;
                }

                toWebPayUrl();
                checkMPointAddPrice();
            }
        });

        editPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The buttons unlock only when the text is non-empty and its first character is
                // not '0'. For example, "50" unlocks them, while "", "0" or "05" lock them.
                if (s.length() > 0 && !"0".equals(String.valueOf(s.charAt(0)))) {
                    setBtnThirdPayUnLocked();
                } else {
                    setBtnThirdPayLocked();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Opens the record screen for the current mode, passing the selected signing so mode "2"
        // records belong to that company.
        textBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.getMemberProfile().isGuest()) {
                    UiHelper.loginLaterAct(ActivityPointAdd.this, false);
                    return;
                }
                Intent intent = new Intent(ActivityPointAdd.this, ActivityPointRecord.class);
                Bundle bundle = new Bundle();
                bundle.putString("mode", mode);
                bundle.putSerializable("signing", selectedSigning);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        btnMPointRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.getMemberProfile().isGuest()) {
                    UiHelper.loginLaterAct(ActivityPointAdd.this, false);
                    return;
                }

                // Mode "5" opens the discount record tab. The other modes open the point record
                // screen with isAddLocked set.
                if (mode.equals("5")) {
                    Intent intent = new Intent(ActivityPointAdd.this, DiscountMainRecordActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_RECORD);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ActivityPointAdd.this, ActivityPointRecord.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mode", mode);
                    bundle.putSerializable("signing", selectedSigning);
                    bundle.putBoolean("isAddLocked", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        btnSigning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no company selected, the alert offers either to leave the screen or to
                // apply for a signing.
                if (selectedSigning == null) {
                    showNotSelectedSigningAlert();
                } else {
                    Intent intent = new Intent(ActivityPointAdd.this, SelectSigningCompany.class);
                    Bundle bundle = new Bundle();
                    // Passes the whole list and the current company id to the picker. Its choice
                    // comes back through onActivityResult with REQUEST_COMPANY.
                    bundle.putSerializable("company_list", signingList);
                    bundle.putString("selected_company", selectedSigning.getCompanyId());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_COMPANY);
                }

            }
        });

        btnCallTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.getMemberProfile().isGuest()) {
                    UiHelper.loginLaterAct(ActivityPointAdd.this, false);
                    return;
                }
                if (mode.equals("5")) {
                    Intent intent = new Intent(ActivityPointAdd.this, DiscountMainRecordActivity.class);//跳轉至可用點數
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_USABLE_POINT);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // from is 5 for mode "0" and 4 for mode "2"; the default of 5 covers any other
                    // value. In mode "2" the selected company id is saved in BankSetting before
                    // toCallCar runs.
                    int from = 5;
                    switch (mode) {
                        case "0":
                            from = 5;
                            break;
                        case "2":
                            from = 4;

                            if (selectedSigning != null) {
                                bankSetting.edit().putString("call_car_signing_company_id", selectedSigning.getCompanyId()).apply();
                            }
                            break;
                    }
                    // The third argument is false here and true in btnCallPrePayTaxi. Apart from
                    // that, the two handlers are identical.
                    toCallCar(ActivityPointAdd.this, null, false, from, null);
                }
            }
        });

        btnCallPrePayTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.getMemberProfile().isGuest()) {
                    UiHelper.loginLaterAct(ActivityPointAdd.this, false);
                    return;
                }
                if (mode.equals("5")) {
                    Intent intent = new Intent(ActivityPointAdd.this, DiscountMainRecordActivity.class);//跳轉至可用點數
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_USABLE_POINT);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    int from = 5;
                    switch (mode) {
                        case "0":
                            from = 5;
                            break;
                        case "2":
                            from = 4;

                            if (selectedSigning != null) {
                                bankSetting.edit().putString("call_car_signing_company_id", selectedSigning.getCompanyId()).apply();
                            }
                            break;
                    }
                    toCallCar(ActivityPointAdd.this, null, true, from, null);
                }

            }
        });

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.getMemberProfile().isGuest()) {
                    UiHelper.loginLaterAct(ActivityPointAdd.this, false);
                    return;
                }
                // Only modes "0" and "5" open a help page, and mode "0" does so only when its URL
                // resource is non-empty. In mode "2" the button does nothing.
                switch (mode) {
                    case "0":
                        if (app.getString(R.string.mpoint_help_url).length() > 0) {
                            MWebView.open(ActivityPointAdd.this, app.getString(R.string.help), app.getString(R.string.mpoint_help_url));
                        }
                        break;
                    case "5":
                        MWebView.open(ActivityPointAdd.this, app.getString(R.string.help), app.getString(R.string.point_add_help_discount_url));
                        break;
                }
            }
        });

        // This layout is shown only in mode "5", where init also hides layoutCallTaxi.
        layoutDiscountRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityPointAdd.this, DiscountMainRecordActivity.class);//跳轉至可用點數
                Bundle bundle = new Bundle();
                bundle.putInt("type", DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_USABLE_POINT);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void init() {
        // Set before the guest check, so bankSetting is never null for the call-taxi handlers.
        bankSetting = getSharedPreferences("BankSetting", MODE_PRIVATE);

        if (app.getMemberProfile().isGuest()) {
            UiHelper.loginLaterAct(this, false);
            return;
        }

        Bundle bundle = getIntent().getExtras();
        // getExtras is assumed non-null; the mode extra selects everything below.
        mode = bundle.getString("mode");

        // For this app type, the balance text and the record button are recolored to the text_btn
        // color.
        if ("173".equals(app.getString(R.string.appTypeNew))) {
            int greenColor = getResources().getColor(R.color.text_btn);
            textBalance.setTextColor(greenColor);
            btnMPointRecord.setTextColor(greenColor);
            btnMPointRecord.setBackground(getResources().getDrawable(R.drawable.background_white_stroke_green_round_corner));
        }

        webPayUrl = app.getRecommend().getWebPayUrl();

        switch (mode) {
            case "0":
                billType = "";
                payMvpnPurse = app.getRecommend().getPayMvpnPurse();
                textTitle.setText(app.getString(R.string.mpoint_third_pay_add));
                btnSigning.setVisibility(View.GONE);
                layoutDiscountRecord.setVisibility(View.GONE);
                layoutCallTaxi.setVisibility(View.VISIBLE);
                btnHelp.setVisibility(View.VISIBLE);

                if (app.getRecommend().getQrDesc() != null && app.getRecommend().getQrDesc().length() > 0) {
                    textDesc.setVisibility(View.VISIBLE);
                    // The regex matches a literal backslash followed by 'n'. For example, the text
                    // A\nB with a real backslash becomes two lines, A and B.
                    textDesc.setText(app.getRecommend().getQrDesc().replaceAll("\\\\n", "\n"));//將字串中的\n轉成換行
                } else {
                    textDesc.setVisibility(View.GONE);
                }
                break;
            case "2":
                billType = "2";
                payMvpnPurse = app.getRecommend().getPrepayMvpn();
                textTitle.setText(app.getRecommend().getEpurseName());
                btnSigning.setVisibility(View.VISIBLE);
                layoutDiscountRecord.setVisibility(View.GONE);
                layoutCallTaxi.setVisibility(View.VISIBLE);

                if (app.getRecommend().getEpurseDesc() != null && app.getRecommend().getEpurseDesc().length() > 0) {
                    textDesc.setVisibility(View.VISIBLE);
                    textDesc.setText(app.getRecommend().getEpurseDesc().replaceAll("\\\\n", "\n"));//將字串中的\n轉成換行
                }

                // The signing and the list arrive as serialized extras from the calling screen.
                // Either may be null.
                selectedSigning = (PaySigningBean) getIntent().getSerializableExtra("signing");

                signingList = (ArrayList<PaySigningBean>) getIntent().getSerializableExtra("signingList");

                // Drops entries whose mode is not "2", editing the list in place. A null or empty
                // list is left as is.
                filterPrePaySigning(signingList);
                if (selectedSigning != null) {
                    setSigning(selectedSigning);
                } else {
                    // When no list was passed, the fetch starts and init returns here. The button
                    // lock and the "amt" handling below are then skipped.
                    if (signingList == null || signingList.size() == 0) {
                        getSigningListV3("2");
                        return;
                    } else {
                        filterPrePaySigning(signingList);
                        if (signingList.size() > 0) {
                            setSigning(signingList.get(0));
                        }
                    }

                }
                break;
            case "5":
                if (app.getRecommend().getDiscount_desc() != null && app.getRecommend().getDiscount_desc().length() > 0) {
                    textDesc.setVisibility(View.VISIBLE);
                    textDesc.setText(app.getRecommend().getDiscount_desc().replaceAll("\\\\n", "\n"));//將字串中的\n轉成換行
                }
                // The fetch is asynchronous, and billType and payMvpnPurse are set right after it
                // is started.
                getDiscountBalance();
                billType = "5";
                payMvpnPurse = app.getRecommend().getPrepayMvpn();
                textTitle.setText(app.getString(R.string.discount_pay_add));
                btnSigning.setVisibility(View.GONE);
                btnHelp.setVisibility(View.VISIBLE);
                layoutDiscountRecord.setVisibility(View.VISIBLE);
                layoutCallTaxi.setVisibility(View.GONE);
                break;
        }

        // The pay buttons stay disabled until the TextWatcher sees an acceptable amount.
        setBtnThirdPayLocked();

        // A caller-supplied amount fills the field and goes straight to the confirm page. setText
        // also fires the TextWatcher, which unlocks the buttons if the text is acceptable.
        String amount = bundle.getString("amt");
        if (amount != null) {
            editPrice.setText(amount);
            toPayConfirm();
        }
    }

    public final void setBtnThirdPayLocked() {
        // Disabled buttons are also dimmed to half opacity; setBtnThirdPayUnLocked restores full
        // opacity.
        btnDefaultThirdPay.setEnabled(false);
        btnDefaultThirdPay.setAlpha(0.5f);
        btnOtherThirdPay.setEnabled(false);
        btnOtherThirdPay.setAlpha(0.5f);
    }

    public final void setBtnThirdPayUnLocked() {
        btnDefaultThirdPay.setEnabled(true);
        btnDefaultThirdPay.setAlpha(1f);
        btnOtherThirdPay.setEnabled(true);
        btnOtherThirdPay.setAlpha(1f);
    }

    public final void getMPointsBalance() {
        // Every fetch shows the loading dialog, and its handler cancels it when the task
        // completes.
        JDialog.showLoading(this);

        GetMPointBalance task = new GetMPointBalance(app, getMPointBalanceHandler);
        // Each call creates a new single-thread executor to run the task.
        task.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    private void getSigningListV3(String type) {
        JDialog.showLoading(this);

        SigningListGetV3 task = new SigningListGetV3(app, getSigningListHandler);
        // The second Request argument is always an empty string here.
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), task.new Request(type, ""));
    }

    public final void setSigning(PaySigningBean signingBean) {
        // The bean is stored in every mode, but only mode "2" relabels the button as "name - id"
        // and fetches that company's prepaid balance.
        this.selectedSigning = signingBean;

        if (mode.equals("2")) {
            btnSigning.setText(String.format("%s - %s", selectedSigning.getCompanyName(), selectedSigning.getCompanyId()));
            getPrePayBalance();
        }
    }

    /**
     * 取得預付車資(適用P2)
     */
    public final void getPrePayBalance() {
        JDialog.showLoading(this);

        GetPrePayBalanceP2 task = new GetPrePayBalanceP2(app, getPrePayBalanceP2Handler);
        // selectedSigning must be non-null, because its company id keys the request.
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), task.new Request(selectedSigning.getCompanyId()));
    }

    public final void getDiscountBalance() {
        JDialog.showLoading(this);

        GetDiscountBalance task = new GetDiscountBalance(app, getDiscountBalanceHandler);
        // The discount balance is looked up by the user's phone number.
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), app.getPhone());
    }

    public final void filterPrePaySigning(ArrayList<PaySigningBean> list) {
        if (list != null && list.size() > 0) {
            Iterator<PaySigningBean> iterator = list.iterator();
            // Removing through the iterator allows deletion during the loop without a
            // ConcurrentModificationException. Every entry whose mode is not "2" is removed.
            while (iterator.hasNext()) {
                PaySigningBean signingBean = iterator.next();

                if (!signingBean.getMode().equals("2")) {
                    iterator.remove();
                }
            }
        }
    }

    public final void toPayConfirm() {
        Intent intent = new Intent(ActivityPointAdd.this, PayMpayMainPage.class);

        // Replaces the shared app.mTmpMpayBean each time, so the pay page sees only this top-up's
        // data.
        app.mTmpMpayBean = new TmpMpayBean();

        String cmd = TmpMpayBean.PAY_CMD_ADD;
        String addPointType = "";
        String payMode = "";
        // Each mode chooses its own addPointType, payMode and ppeComid. The ppeComid is the
        // company id in mode "2", the phone in mode "5", and unset in mode "0".
        switch (mode) {
            case "0":
                addPointType = "point";
                payMode = "point_add";
                break;
            case "2":
                app.mTmpMpayBean.setPpeComid(selectedSigning.getCompanyId());
                addPointType = "dpoint_voucher";
                payMode = "voucher_add";
                break;
            case "5":
                app.mTmpMpayBean.setPpeComid(app.getPhone());
                addPointType = "dpoint";
                payMode = "dpoint_add";
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);
        bundle.putSerializable("mpaymethod", MPayMethodItem.tmpThirdPayMPayMethodItem());
        bundle.putString("encode", "2");
        // qrid, sid and mvpn all carry the same payMvpnPurse value for this mode.
        bundle.putString("qrid", payMvpnPurse);
        bundle.putString("sid", payMvpnPurse);
        bundle.putString("mvpn", payMvpnPurse);
        bundle.putString("cmd", cmd);
        bundle.putString("addPointType", addPointType);
        bundle.putString("addPointPayMode", payMode);
        if (mode.equals("2")) {
            bundle.putString("ppeComid", selectedSigning.getCompanyId());
        }
        // The amount is sent as the raw field text. Request code 0 brings the outcome back to
        // onActivityResult.
        bundle.putString("amt", editPrice.getText().toString());
        bundle.putBoolean("isAddPoint", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    public final void toWebPayUrl() {
        String compId = "";

        // compid is empty for mode "0", the selected company id for mode "2", and the phone for
        // mode "5". In mode "2", selectedSigning must be set.
        switch (mode) {
            case "0":
                compId = "";
                break;
            case "2":
                compId = selectedSigning.getCompanyId();
                break;
            case "5":
                compId = app.getPhone();
                break;
        }

        // When webPayUrl is null or empty, nothing is opened. Otherwise Uri.Builder appends and
        // encodes each parameter onto the configured URL.
        if (webPayUrl != null && webPayUrl.length() > 0) {
            Uri.Builder builder = Uri.parse(webPayUrl).buildUpon();
            builder.appendQueryParameter("xa", payMvpnPurse);
            builder.appendQueryParameter("xb", "2");
            builder.appendQueryParameter("xc", payMvpnPurse);
            builder.appendQueryParameter("xd", editPrice.getText().toString());
            builder.appendQueryParameter("apid", app.getString(R.string.appTypeNew));
            builder.appendQueryParameter("refid", app.getRecommend().getCode());
            builder.appendQueryParameter("compid", compId);
            builder.appendQueryParameter("ppe_prepaid_bill_type", billType);
            // The ver_e-wallet value is shared by modes "0" and "2"; mode "5" sends its own value.
            if (mode.equals("0") || mode.equals("2")) {
                builder.appendQueryParameter("ver_e-wallet", "20220411");
            } else if (mode.equals("5")) {
                builder.appendQueryParameter("ver_e-wallet", "dpointP2");
            }

            MWebView.open(this, app.getString(R.string.mpoint_paymethod), builder.toString());
        }
    }

    public final void showNotSelectedSigningAlert() {
        // The first button closes this screen. The second opens ActivityPointApply and leaves this
        // screen open.
        JDialog.showDialog(this, app.getString(R.string.note), app.getString(R.string.prepay_signing_not_selected),
                -1, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityPointAdd.this.finish();
                    }
                }, app.getString(R.string.prepay_signing_join_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(ActivityPointAdd.this, ActivityPointApply.class);
                        startActivity(intent);
                    }
                });
    }

    private void showInvalidDialog(String msg) {
        // A single OK button only dismisses the dialog; it is used for errors and for the limit
        // message.
        JDialog.showDialog(this, app.getString(R.string.note),
                msg, -1, app.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public OnTaskCompleted<MPointBalance> getMPointBalanceHandler = new OnTaskCompleted<MPointBalance>() {
        @Override
        public void onTaskCompleted(MPointBalance result) {
            JDialog.cancelLoading();

            // A null result leaves the previous balance in place. A non-empty error message is
            // shown, yet the result is still stored and its balance still displayed.
            if (result != null) {
                if (result.getErrMsg().length() > 0) {
                    showInvalidDialog(result.getErrMsg());
                }

                mPointBalance = result;
                textBalance.setText(app.getString(R.string.discount_balance).replace("@point", String.valueOf(mPointBalance.getBalance())));
            }
        }
    };

    public final OnTaskCompleted<ArrayList<PaySigningBean>> getSigningListHandler = new OnTaskCompleted<ArrayList<PaySigningBean>>() {
        @Override
        public void onTaskCompleted(ArrayList<PaySigningBean> result) {
            JDialog.cancelLoading();
            // The fetched list becomes signingList as returned and its first entry is selected. A
            // null or empty result shows the not-selected alert instead.
            if (result != null && result.size() > 0) {
                signingList = result;
                setSigning(signingList.get(0));
            } else {
                showNotSelectedSigningAlert();
            }
        }
    };

    public OnTaskCompleted<PrePayBalanceP2> getPrePayBalanceP2Handler = new OnTaskCompleted<PrePayBalanceP2>() {
        @Override
        public void onTaskCompleted(PrePayBalanceP2 result) {
            JDialog.cancelLoading();
            // The balance is reset to 0 first, so a failed lookup leaves 0 on screen. A failure
            // with an empty message falls through and shows result.getBalance().
            textBalance.setText(app.getString(R.string.discount_balance).replace("@point", String.valueOf(0)));

            if (result != null) {
                if (!result.isSuccess() && result.getStatusMessage().length() > 0) {
                    //查詢失敗顯示0點並提示訊息
                    showInvalidDialog(result.getStatusMessage());
                    return;
                }

                textBalance.setText(app.getString(R.string.discount_balance).replace("@point", String.valueOf(result.getBalance())));
            }
        }
    };

    public OnTaskCompleted<PrePayBalanceP2> getDiscountBalanceHandler = new OnTaskCompleted<PrePayBalanceP2>() {
        @Override
        public void onTaskCompleted(PrePayBalanceP2 result) {
            JDialog.cancelLoading();
            // Works like the prepaid handler, but a successful result also reveals
            // textNoActiveBalance with the pending balance.
            textBalance.setText(app.getString(R.string.discount_balance).replace("@point", String.valueOf(0)));

            if (result != null) {
                if (!result.isSuccess() && result.getStatusMessage().length() > 0) {
                    //查詢失敗顯示0點並提示訊息
                    showInvalidDialog(result.getStatusMessage());
                    return;
                }

                textBalance.setText(app.getString(R.string.discount_balance).replace("@point", String.valueOf(result.getBalance())));
                textNoActiveBalance.setVisibility(View.VISIBLE);
                textNoActiveBalance.setText(app.getString(R.string.discount_unimplemented_point_msg).replace("@point", String.valueOf(result.getPendingBalance())));
            }
        }
    };

    public final boolean checkMPointAddPrice() {
        // Returns true in every case except mode "0" with a loaded negative balance.
        boolean res = true;

        // The buttons that call this are enabled only when the text starts with a non-zero
        // character.
        int addPrice = Integer.valueOf(editPrice.getText().toString());
        if (mode.equals("0") && mPointBalance != null && mPointBalance.getBalance() < 0) {
            // The top-up must at least cover the debt. Example: with a balance of -30, adding 20
            // gives -10, so the result is false; adding 30 gives 0, so the result is true.
            res = (addPrice + mPointBalance.getBalance()) >= 0;
        }

        return res;
    }
}
