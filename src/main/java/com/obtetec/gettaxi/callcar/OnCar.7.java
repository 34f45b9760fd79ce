/*
 * Runs the flow after a car has been called: it asks whether the passenger got on, records the
 * answer locally and on the server, then follows up with a helper survey and records how the trip
 * was paid. showOnCarDialog is the entry point. A Yes answer posts the confirmation and moves
 * through showOnCarHelpDialog and showHelpfulDialog to showOnCarCouponDialog. A confirmed No can
 * end in onNoOnCar, which clears the focused work and changes view. State is shared through the
 * fields and through app: the cached helper response in app.webService is used once, and
 * app.mTmpMpayBean holds pending card data. Every server call is an async task on its own new
 * single-thread executor, so its result arrives later through a callback.
 */
package com.obtetec.gettaxi.callcar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.GetEcidState;
import com.obtetec.gettaxi.asynctask.OnCarHelpSave;
import com.obtetec.gettaxi.asynctask.OnCarPressCheckFCC07_1;
import com.obtetec.gettaxi.asynctask.SigningCusEditAddr;
import com.obtetec.gettaxi.asynctask.WorkIdOnCarStateUp;
import com.obtetec.gettaxi.bean.OnCarPromptBean;
import com.obtetec.gettaxi.bean.TmpMpayBean;
import com.obtetec.gettaxi.data.DispatchState;
import com.obtetec.gettaxi.data.PayState;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.database.WorkDb;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.ws.GetOnCarHelperResp;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.JDialog;
import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * Activity built on DispatchActivity, from which it inherits app, changeView, autoMsgChatRoom,
 * cancelPay, closeOnCarDialog and showOnCarCouponDialog as used below; it also declares itself a
 * camera-move listener for the map.
 */
public class OnCar extends DispatchActivity implements GoogleMap.OnCameraMoveStartedListener {

    /**
     * Map that moveCamera drives; it may be null, and moveCamera then does nothing.
     */
    public GoogleMap mapView;

    /**
     * The order this screen works on; its work id keys every database row and server request
     * below.
     */
    public Work work;

    /**
     * Refreshed from WorkDb on each showOnCarDialog call; a non-empty value means the question was
     * already asked, so the dialog is not shown again.
     */
    public String onCarAskTime;

    /**
     * Its visible text is the payment label saved to history, unless payState carries a welfare
     * name.
     */
    public TextView textPaymethod;
    
    /**
     * Kept so showOnCarDialog can see that the question is already on screen and skip opening a
     * second copy.
     */
    public Dialog onCallRequest;

    /**
     * Held in a field because the feedback handler must look up the typed text inside this dialog
     * after it is shown.
     */
    public Dialog mHelpDialog;

    /**
     * Preference store where onNoOnCar writes the isCallMoreCarVerify flag.
     */
    public SharedPreferences pickTeamSetting;

    /**
     * When true, showOnCarDialog still refreshes onCarAskTime but never shows the question.
     */
    public boolean readOnly;

    /**
     * Both are read only by savePaySuccessInfo; dispatchState supplies the point sent with the
     * signing update.
     */
    public DispatchState dispatchState;
    public PayState payState;
    

  /**
   * Saves the paid method to history, then for paymethod 4 with a signing and a dispatch state
   * sends the signing number and point to the server. The saved label is the payment text unless
   * welfare is non-empty: text "Cash" with welfare "W" stores "W". Any exception ends the method
   * without a report.
   */
  public final void savePaySuccessInfo(int paymethod) {
        try {
            String strPayMethod = textPaymethod.getText().toString();
            if (payState.getWelfare() != null && payState.getWelfare().length() > 0) {
                strPayMethod = payState.getWelfare();
            }

            // HistoryDb must be opened before updatePay and closed afterwards; the same open,
            // update, close order is used for every database below.
            HistoryDb task = new HistoryDb(OnCar.this);
            task.open();
            task.updatePay(work.getWorkId(), paymethod, strPayMethod);
            task.close();

            if (payState != null) {
                // Only paymethod 4 goes on to the signing update; every other method stops after
                // the history write.
                if (payState.getPaymethod() == 4)
                {
                    if (payState.getSigning() != null && dispatchState != null) {
                        // 判斷是否為Virtual Card，若是，則須多做一個動作，call getEcidState取得ppeId，當作最新一筆allpass_signing_no
                        if (payState.getSigning().getSigningNo().startsWith("VR") && payState.getEcid() != null && payState.getEcid().length() > 0) {
                            // 是Virtual Card
                            // 準備TmpMpay資料
                            app.mTmpMpayBean = new TmpMpayBean();
                            app.mTmpMpayBean.setEcid(payState.getEcid());
                            app.mTmpMpayBean.setDphwid(work.getWorkId());
                            app.mTmpMpayBean.setSigningBean(payState.getSigning());

                            // GetEcidState result handling: a null result drops the bean, while a
                            // result whose ppeId is empty keeps the bean and sends nothing.
                            new GetEcidState(app, new OnTaskCompleted<GetEcidState.Result>() {
                                @Override
                                public void onTaskCompleted(GetEcidState.Result result) {
                                    if (result != null) {
                                        String ppeId = result.getPpeId();
                                        if (ppeId != null && ppeId.length() > 0) {
                                            // The bean's signing now carries ppeId instead of the
                                            // number it started with.
                                            app.mTmpMpayBean.getSigningBean().setSigningNo(ppeId);

                                            // ppeId is the signing number sent in the address
                                            // update.
                                            String allpassSigningNo = ppeId;
                                            if (allpassSigningNo.length() <= 0) {
                                                allpassSigningNo = payState.getSigning().getSigningNo();
                                            }

                                            // A true result keeps app.mTmpMpayBean for later use;
                                            // false or null discards it.
                                            SigningCusEditAddr signingCusEditAddrTask = new SigningCusEditAddr(new OnTaskCompleted<Boolean>() {
                                                @Override
                                                public void onTaskCompleted(Boolean result) {
                                                    if (result != null && result.booleanValue()) {
                                                        return;
                                                    }
                                                    app.mTmpMpayBean = null;
                                                }
                                            });

                                            // Request is an inner class, so it is built through
                                            // the task instance with this "task.new" form.
                                            SigningCusEditAddr.Request request = signingCusEditAddrTask.new Request(work.getWorkId(), allpassSigningNo, dispatchState.getPoint());
                                            signingCusEditAddrTask.executeOnExecutor(Executors.newSingleThreadExecutor(), request);
                                        }
                                    } else {
                                        app.mTmpMpayBean = null;
                                    }
                                }
                            }).executeOnExecutor(Executors.newSingleThreadExecutor());

                            // Returning here stops the plain update below from also running for a
                            // virtual card.
                            return;
                        }

                        // Plain path: sends the signing's own number with no callback, and
                        // app.mTmpMpayBean is left as it was.
                        SigningCusEditAddr signingCusEditAddrTask = new SigningCusEditAddr();
                        SigningCusEditAddr.Request request = signingCusEditAddrTask.new Request(work.getWorkId(), payState.getSigning().getSigningNo(), dispatchState.getPoint());
                        signingCusEditAddrTask.executeOnExecutor(Executors.newSingleThreadExecutor(), request);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Marks the order as not boarded and leaves for a new call. It resets paymethod to 0 with an
     * empty label, saves that to WorkDb, and writes 0 with the missed-car text to history. It then
     * opens the next view with this order's origin and destination. autoNext true adds "auto_next"
     * = "1" to the bundle; false leaves the key out.
     */
    public final void onNoOnCar(boolean autoNext) {
        work.getPayState().setPaymethod(0, "");
        WorkDb work_task = new WorkDb(OnCar.this);
        work_task.open();
        work_task.updatePaymethod(work.getWorkId(), work.getPayState().getPaymethod(), work.getPayState().getPaymethodV2(), work.getPayState().getEncodeCardNo(), work.getPayState().isBonus());
        work_task.close();
        HistoryDb task = new HistoryDb(OnCar.this);
        task.open();
        task.updatePay(work.getWorkId(), 0, app.getString(R.string.on_car_missed_car));
        task.close();

        // Reads the order's own dispatch state, not the dispatchState field. This must happen
        // before setFocusWork replaces the focused work.
        DispatchState dispatchState = work.getDispatchState();
        Bundle data = new Bundle();
        if (autoNext) {
            data.putString("auto_next", "1");
        }
        data.putSerializable("origin_address", dispatchState.getOrigin());
        data.putSerializable("destination_address", dispatchState.getDestination());

        // The focused work becomes an empty Work before changeView gets the bundle.
        app.setFocusWork(new Work());
        changeView(data);

        // The flag is stored in preferences and mirrored on app, so both read true afterwards.
        pickTeamSetting.edit().putBoolean("isCallMoreCarVerify", true).apply();
        app.isCallMoreCarVerify = true;
    }

    /**
     * Shows the boarding question once per order. It returns without a dialog when readOnly is
     * set, when the dialog is already showing, or when WorkDb has a stored ask time. It also shows
     * nothing when PayDB returns no prompt.
     */
    public void showOnCarDialog() {

        WorkDb workTask = new WorkDb(this);
        workTask.open();
        // The ask time is read before the readOnly check, so the field is current even when
        // nothing is shown.
        onCarAskTime = workTask.getOnCarAskTimeByWorkId(work.getWorkId());
        workTask.close();

        if (readOnly) {
            return;
        }
        if (onCallRequest != null && onCallRequest.isShowing()) {
            return;
        }

        if (onCarAskTime != null && onCarAskTime.length() > 0) {
            return;
        }

        PayDB task = new PayDB(this);
        task.open();
        ArrayList<OnCarPromptBean> list = task.getPromptByPaymethod();
        task.close();
        if (list != null && list.size() > 0) {
            // The last prompt in the list is used: with three rows the one at index 2 is taken.
            final OnCarPromptBean prompt = list.get(list.size() - 1);
            // The button captions come from app strings. key1val "Yes" and key3val "No" are the
            // answer values sent with the check request.
            prompt.setKey1(app.getString(R.string.on_car_dialog_key1));
            prompt.setKey1val("Yes");

            prompt.setKey3(app.getString(R.string.on_car_dialog_key3));
            prompt.setKey3val("No");

            // Any locale other than "zh" gets the app's own title and message; "zh" keeps the text
            // stored with the prompt.
            if (!app.getLocaleStr().equals("zh")) {
                prompt.setTitle(app.getString(R.string.on_car_dialog_title));

                prompt.setMsgremid(app.getString(R.string.on_car_dialog_msg));
            }

            // The returned dialog is stored so the isShowing guard above can block a repeat.
            onCallRequest = JDialog.showDialog(this,
                    prompt.getTitle(),
                    prompt.getMsgremid(), -1,
                    prompt.getKey1(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes path, in order: post a chat message, set the answer flag,
                            // dismiss, post "oncar_cfm", close the on-car dialog, send the check
                            // with key1val and the prompt's pay method, then open the helper
                            // dialog. The check's result is ignored here.
                            autoMsgChatRoom(prompt.getKey1());

                            app.setAnswerOnCar(true);

                            dialog.dismiss();
                            // 更新上車狀況
                            WorkIdOnCarStateUp workIdOnCarStateUp = new WorkIdOnCarStateUp(app);
                            WorkIdOnCarStateUp.Request request = workIdOnCarStateUp.new Request(work.getWorkId(), "oncar_cfm");
                            workIdOnCarStateUp.executeOnExecutor(Executors.newSingleThreadExecutor(), request);
                            closeOnCarDialog();
                            OnCarPressCheckFCC07_1 checkFCC07_1 = new OnCarPressCheckFCC07_1(app, new OnTaskCompleted<OnCarPressCheckFCC07_1.Response>() {
                                @Override
                                public void onTaskCompleted(OnCarPressCheckFCC07_1.Response result) {
                                }
                            });
                            checkFCC07_1.executeOnExecutor(Executors.newSingleThreadExecutor(), checkFCC07_1.new Request(work.getWorkId(), prompt.getKey1val(),
                                    String.valueOf(prompt.getPayMethodUI())));

                            showOnCarHelpDialog();// 秀出叫車後回覆對話窗
                        }
                    }, prompt.getKey3(), new DialogInterface.OnClickListener() { // No
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The No button does not record anything yet; it opens a second dialog
                            // asking the passenger to confirm the missed car.
                            dialog.dismiss();
                            JDialog.showDialog(OnCar.this, app.getString(R.string.note),
                                    app.getString(R.string.on_car_no_on_car_confirm), -1,
                                    app.getString(R.string.on_car_dialog_confirm_missed_car), new DialogInterface.OnClickListener() { // 沒有上車
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirmed miss: post "oncar_fail" and send the check
                                            // with key3val. The callback always calls
                                            // cancelPay(true), whatever the result.
                                            autoMsgChatRoom(app.getString(R.string.on_car_dialog_confirm_missed_car));

                                            // 更新上車狀況
                                            WorkIdOnCarStateUp workIdOnCarStateUp = new WorkIdOnCarStateUp(app);
                                            WorkIdOnCarStateUp.Request request = workIdOnCarStateUp.new Request(work.getWorkId(), "oncar_fail");
                                            workIdOnCarStateUp.executeOnExecutor(Executors.newSingleThreadExecutor(), request);
                                            OnCarPressCheckFCC07_1 checkFCC07_1 = new OnCarPressCheckFCC07_1(app, new OnTaskCompleted<OnCarPressCheckFCC07_1.Response>() {
                                                @Override
                                                public void onTaskCompleted(OnCarPressCheckFCC07_1.Response result) {
                                                    cancelPay(true);
                                                    // On a true status the passenger picks between
                                                    // calling again, which calls onNoOnCar(true), or
                                                    // giving up, which calls onNoOnCar(false). Any other
                                                    // result only shows a message.
                                                    if (result != null && result.isStatus()) {
                                                        JDialog.showDialog(OnCar.this, app.getString(R.string.note),
                                                                app.getString(R.string.on_car_dialog_missing), -1,
                                                                app.getString(R.string.on_car_dialog_missing_redo), new DialogInterface.OnClickListener() {//重新準備要搭車
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        onNoOnCar(true);
                                                                        dialog.dismiss();
                                                                    }
                                                                }, app.getString(R.string.on_car_dialog_missing_no_need), new DialogInterface.OnClickListener() {// 不想要搭車了
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        onNoOnCar(false);
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                    } else {
                                                        // The server message is used when present. A null
                                                        // result, or a result with an empty message, shows
                                                        // the no_resp string instead.
                                                        String msg = (result != null && result.getMsg().length() > 0) ? result.getMsg() : app.getString(R.string.no_resp);
                                                        JDialog.showDialog(OnCar.this, app.getString(R.string.note),
                                                                msg, -1,
                                                                app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                    }
                                                }
                                            });
                                            checkFCC07_1.executeOnExecutor(Executors.newSingleThreadExecutor(), checkFCC07_1.new Request(work.getWorkId(), prompt.getKey3val(),
                                                    String.valueOf(prompt.getPayMethodUI())));
                                        }
                                    }, prompt.getKey1(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Choosing Yes in the confirmation dialog posts the
                                            // same confirmation as the first Yes. It differs in
                                            // reporting a failed check to the passenger and in not
                                            // opening the helper dialog.
                                            app.setAnswerOnCar(true);
                                            autoMsgChatRoom(prompt.getKey1());
                                            // 更新上車狀況
                                            WorkIdOnCarStateUp workIdOnCarStateUp = new WorkIdOnCarStateUp(app);
                                            WorkIdOnCarStateUp.Request request = workIdOnCarStateUp.new Request(work.getWorkId(), "oncar_cfm");
                                            workIdOnCarStateUp.executeOnExecutor(Executors.newSingleThreadExecutor(), request);
                                            closeOnCarDialog();
                                            OnCarPressCheckFCC07_1 checkFCC07_1 = new OnCarPressCheckFCC07_1(app, new OnTaskCompleted<OnCarPressCheckFCC07_1.Response>() {
                                                @Override
                                                public void onTaskCompleted(OnCarPressCheckFCC07_1.Response result) {
                                                    // A successful check needs no further action.
                                                    if (result != null && result.isStatus()) {
                                                    } else {
                                                        String msg = (result != null && result.getMsg().length() > 0) ? result.getMsg() : app.getString(R.string.no_resp);
                                                        JDialog.showDialog(OnCar.this, app.getString(R.string.note),
                                                                msg, -1,
                                                                app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                    }
                                                }
                                            });
                                            checkFCC07_1.executeOnExecutor(Executors.newSingleThreadExecutor(), checkFCC07_1.new Request(work.getWorkId(), prompt.getKey1val(),
                                                    String.valueOf(prompt.getPayMethodUI())));
                                        }
                                    });
                        }
                    });
        }

    }

    /**
     * Shows the helper question if a response is cached on app.webService. The first key leads to
     * the not-helpful branch and the second to the helpful branch. With no cached response it goes
     * straight to the coupon dialog, so every branch ends there.
     */
    public final void showOnCarHelpDialog() {

        final GetOnCarHelperResp mGetOnCarHelperResp = app.webService.mGetOnCarHelperResp;

        if (mGetOnCarHelperResp != null) {

            JDialog.showDialog(OnCar.this, app.getString(R.string.note), mGetOnCarHelperResp.getmMessageOne(), -1,
                    mGetOnCarHelperResp.getMkeyOne(), new DialogInterface.OnClickListener() { // 沒有幫助
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showHelpfulDialog(false);
                        }
                    }, mGetOnCarHelperResp.getMkeyTwo(), new DialogInterface.OnClickListener() {// 有幫助
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showHelpfulDialog(true);
                        }
                    });


        } else {
            showOnCarCouponDialog(work.getWorkId());
        }

    }


    /**
     * Shows the follow-up for the helper answer, taken from the same cached response. Each button
     * posts one tag through OnCarHelpSave ("Dislike", "CSR", "Later" or "Rate") and then opens the
     * coupon dialog. If the cache is null nothing is shown, not even the coupon dialog.
     */
    public final void showHelpfulDialog(boolean helpFul) {

        final GetOnCarHelperResp mGetOnCarHelperResp = app.webService.mGetOnCarHelperResp;

        if (mGetOnCarHelperResp != null) {
            if (!helpFul) {

                // Not-helpful branch: an option dialog whose first handler only records "Dislike".
                // The second handler records "CSR" and opens an email draft.
                mHelpDialog = JDialog.showOpionDialog(OnCar.this, app.getString(R.string.note), mGetOnCarHelperResp.getmMessageTwo(), mGetOnCarHelperResp.getMkeyThree(), mGetOnCarHelperResp.getMkeyFour(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        OnCarHelpSave helpSave = new OnCarHelpSave(OnCar.this);
                        helpSave.executeOnExecutor(Executors.newSingleThreadExecutor(), "Dislike");
                        dialog.dismiss();
                        showOnCarCouponDialog(work.getWorkId());
                    }
                }, true, new DialogInterface.OnClickListener() {// 反應意見
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        OnCarHelpSave helpSave = new OnCarHelpSave(OnCar.this);
                        helpSave.executeOnExecutor(Executors.newSingleThreadExecutor(), "CSR");
                        // The typed text is read from the view with id 1001 in mHelpDialog. The
                        // click runs after the assignment above, so the field is set by then.
                        EditText editText = (EditText) mHelpDialog.findViewById(1001);
                        String msg = editText.getText().toString().trim();
                        // The email goes to the service address. Its body is the trimmed text, a
                        // blank line, then a tab-separated line of "android", device model,
                        // "Android OS", OS release and app version code.
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_SENDTO);
                        i.setData(Uri.parse("mailto:" + app.getString(R.string.call_car_service_email)));
                        i.putExtra(Intent.EXTRA_SUBJECT, app.getString(R.string.on_car_advice));

                        i.putExtra(Intent.EXTRA_TEXT, msg +
                                "\n\n" +
                                String.format("android\t%s\t%s\t%s\t%s",
                                        android.os.Build.MODEL, "Android OS", android.os.Build.VERSION.RELEASE,
                                        app.getVersionCode()));
                        startActivity(i);
                        dialog.dismiss();
                        showOnCarCouponDialog(work.getWorkId());
                    }
                }, -1);


            } else {


                // Helpful branch: "Later" only records the choice, while "Rate" also opens the URL
                // in R.string.service_googleplay.
                mHelpDialog = JDialog.showDialog(OnCar.this, app.getString(R.string.note), mGetOnCarHelperResp.getmMessageThree(), mGetOnCarHelperResp.getMkeyFive(), mGetOnCarHelperResp.getMkeySix(), new DialogInterface.OnClickListener() {// 之後在評價
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OnCarHelpSave helpSave = new OnCarHelpSave(OnCar.this);
                        helpSave.executeOnExecutor(Executors.newSingleThreadExecutor(), "Later");
                        dialog.dismiss();
                        showOnCarCouponDialog(work.getWorkId());
                    }
                }, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        OnCarHelpSave helpSave = new OnCarHelpSave(OnCar.this);
                        helpSave.executeOnExecutor(Executors.newSingleThreadExecutor(), "Rate");

                        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.service_googleplay)));
                        startActivity(it);
                        dialog.dismiss();
                        showOnCarCouponDialog(work.getWorkId());
                    }
                }, -1);

            }
            // The cache is cleared once the dialog is built, not when a button is pressed. A later
            // showOnCarHelpDialog call therefore goes straight to the coupon dialog.
            app.webService.mGetOnCarHelperResp = null;
        }

    }


    /**
     * Moves the map camera. It does nothing when mapView is null, and any exception thrown by
     * moveCamera is logged through CrashUtil instead of being passed on.
     */
    private void moveCamera(CameraUpdate cu) {
        if (mapView != null) {
            try {
                mapView.moveCamera(cu);
            } catch (Exception e) {
                CrashUtil.logException(e);
            }
        }
    }
}
