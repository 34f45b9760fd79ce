/*
 * Lets a rider on a trip choose why the payment method must change, then sends each choice to the
 * matching payment screen. onCreateView inflates the layout, binds views, wires clicks and then
 * reads the arguments, so the work, amount and optional fare and tip fields are filled before any
 * click runs. The driver-side button opens a separate activity directly. The customer-side button
 * first asks the server through PayChangeMidChk whether a change is allowed and, if so, switches
 * the host activity to PAGE_MPAY with a bundle built from the work.
 */
package com.obtetec.gettaxi.callcar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.PayChangeMidChk;
import com.obtetec.gettaxi.bean.TmpMpayBean;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.data.PreFare;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.pay.PayMpayDriverRefused;
import com.obtetec.gettaxi.pay.PayMpayPaperSigning;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Change payment method.
 */
public class ChangePayMethodFragment extends BaseFragment {
    private static final ExecutorService PAY_CHANGE_CHECK_EXECUTOR = Executors.newSingleThreadExecutor();

    public interface CallBackData{
    }

    public View root;
    public MtaxiButton btnClose;
    public MtaxiButton btnCustomerReason;
    public MtaxiButton btnDriverReason;
    public TextView textDriverReasonMsg;

    /**
     * Filled in init from the arguments. work is required and old defaults to an empty string,
     * while preFare and tip stay null unless their keys are present.
     */
    public Work work;
    public String amt;
    public String old;
    public PreFare preFare;
    public String tip;
    
    /**
     * init must run after findView because it may relabel the driver button and its message.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_change_paymethod, container, false);
        findView();
        setListener();
        init();
        return root;
    }

    private void findView() {
        btnClose = root.findViewById(R.id.btn_close);
        btnCustomerReason = root.findViewById(R.id.btn_customer_reason);
        btnDriverReason = root.findViewById(R.id.btn_driver_reason);
        textDriverReasonMsg = root.findViewById(R.id.text_driver_reason_msg);
    }

    private void setListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnDriverReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment closes before the next screen starts, so it is not left behind in
                // either branch.
                finish();
                // Payment method 3 goes to paper signing, which needs storage permission first. If
                // permission is not yet granted, it is requested and the screen is not opened on
                // this click.
                if (work.getPayState().getPaymethod() == 3) {
                    if (checkStoragePermission()) {
                        Intent intent = new Intent(activity , PayMpayPaperSigning.class);
                        startActivity(intent);
                    } else {
                        requestStoragePermission();
                    }
                } else {
                    // A fresh TmpMpayBean replaces any earlier one on the app before the
                    // driver-refused screen starts. Only workId is always passed; prefare and a
                    // non-empty tip are added only when present.
                    app.mTmpMpayBean = new TmpMpayBean();
                    Intent intent = new Intent(activity, PayMpayDriverRefused.class);
                    Bundle bt = new Bundle();
                    bt.putString("workId", work.getWorkId());
                    if (preFare != null) {
                        bt.putSerializable("prefare", preFare);
                    }
                    if (tip != null && tip.length() > 0) {
                        bt.putString("tip", tip);
                    }
                    intent.putExtras(bt);
                    startActivity(intent);
                }
            }
        });

        btnCustomerReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog stays up until the server check returns, and every tap runs
                // its check on one shared single-thread executor.
                JDialog.showLoading(activity);
                new PayChangeMidChk(app, new OnTaskCompleted<PayChangeMidChk.Result>() {
                    @Override
                    public void onTaskCompleted(PayChangeMidChk.Result result) {
                        JDialog.cancelLoading();

                        // The change goes ahead only when the result exists, reports ok and allows
                        // a pay change. Every other case ends in the alert below.
                        if (result != null && result.isOk() && result.getAllowPayChange()) {
                            finish();
                            app.mTmpMpayBean = new TmpMpayBean();
                            Bundle bt = new Bundle();
                            // sid and mvpn both carry the car's getCarNo5 value, and qrid and
                            // dphwid below both carry the work ID.
                            bt.putString("sid", work.getCarInfo().getCarNo5());
                            bt.putString("mvpn", work.getCarInfo().getCarNo5());
                            bt.putString("mid", work.getCarInfo().getMid());
                            bt.putBoolean("isMeterCallCar", work.getDispatchState().isMeterCallCar());
                            bt.putString("encode", "3");
                            bt.putString("amt", amt);

                            // A non-empty old value is passed on. Otherwise the lock-discount flag
                            // is read from the host, which must be an OnCar activity for this cast
                            // to succeed.
                            if (old.length() > 0) {
                                bt.putString("old", old);
                            } else {
                                bt.putBoolean("isLockDiscountPay", ((OnCar) activity).isLockDiscountPay());
                            }

                            bt.putString("qrid", work.getWorkId());
                            bt.putString("dphwid", work.getWorkId());
                            bt.putBoolean("showChangeCashMsg", true);
                            bt.putBoolean("isOnCarChangePay", true);
                            if (tip != null && tip.length() > 0) {
                                bt.putString("tip", tip);
                            }
                            if (preFare != null) {
                                bt.putSerializable("prefare", preFare);
                            }

                            activity.changePage(Page.PAGE_MPAY, bt, null);
                        } else {
                            finish();
                            String msg;
                            // The message prefers the server's alert text, then its general
                            // message, and falls back to the local no-response string when there
                            // is no result.
                            if (result != null && result.getAlertMsg().length() > 0) {
                                msg = result.getAlertMsg();
                            } else if (result != null && result.getMsg().length() > 0) {
                                msg = result.getMsg();
                            } else {
                                msg = getString(R.string.no_resp);
                            }
                            JDialog.showDialog(activity, getString(R.string.note), msg, -1,
                                    getString(R.string.understand), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                }).executeOnExecutor(PAY_CHANGE_CHECK_EXECUTOR,
                        new PayChangeMidChk.Request(work.getCarInfo().getMid(), work.getWorkId()));
            }
        });
    }

    private void init() {
        Bundle bt = getArguments();
        // getArguments must be non-null and contain "work"; the keys read here are what whoever
        // opens this fragment must supply.
        work = (Work) bt.getSerializable("work");
        amt = bt.getString("amt");
        old = bt.getString("old", "");
        if (bt.containsKey("prefare")) {
            preFare = (PreFare) bt.getSerializable("prefare");
        }
        if (bt.containsKey("tip")) {
            tip = bt.getString("tip");
        }

        // For payment method 3 the driver button is relabeled for paper signing, matching the
        // branch its click handler takes.
        if (work.getPayState().getPaymethod() == 3) {
            btnDriverReason.setText(app.getString(R.string.mpay_customer_service_paper_signing_bill));
            textDriverReasonMsg.setText(app.getString(R.string.mpay_customer_service_paper_signing_bill_comment));
        }
    }
}
