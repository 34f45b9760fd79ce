/*
 * Drives a phone-number login screen. The number is read from one of two fields, a domestic one or
 * an international one, picked by the SIM-country check used throughout. The register button
 * either starts a polling login or, in TMC call-car mode, asks the server to send a password SMS.
 * An incoming password SMS is decoded automatically, and the password is registered before login
 * starts. In the login loop, doLogin() fills loginDur with retry delays and posts runnable, which
 * starts a DoLogin task. Its JSON result reaches loginHandler, which finishes, shows a dialog, or
 * reposts runnable with the next delay until the list is empty. stopLogin() ends the loop, and
 * loginOnResume restarts it when the user comes back from dialing the service line.
 */
package com.obtetec.gettaxi.login;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obtetec.gdt.GdtCoder;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.Controller;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.SmsRegisterBroadcastReceiver;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.asynctask.CallCarFilterGet;
import com.obtetec.gettaxi.asynctask.CallCarSmsPwd;
import com.obtetec.gettaxi.asynctask.CallcarPasswordRegister;
import com.obtetec.gettaxi.asynctask.DeleteLoginBlack;
import com.obtetec.gettaxi.asynctask.DoLogin;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;
import com.obtetec.util.PermissionTool;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ActivityPhoneRegister extends BaseActivity {

    public TextView textTitle, textPhone, textHelp, textRegisterSmsMsg, textEditPhoneHint;
    public MtaxiButton btnBack, btnReg;
    public EditText editPhone, editPhoneNoTw;

    public ConstraintLayout layoutEditPhone;
    public ConstraintLayout loopening;
    /**
     * password is sent with every login attempt and is reset to empty by stopLogin() and before a
     * fresh login; callcarPassword is used for call-car password registration and for the filter
     * request after a successful login.
     */
    public String password = "", callcarPassword = "";
    /**
     * Remaining retry delays in seconds; each retry removes the head, and an empty list ends the
     * loop.
     */
    public ArrayList<Integer> loginDur = new ArrayList<>();

    public Handler handler = new Handler();
    /**
     * One login attempt, using whichever phone field init() made visible, together with the
     * current password.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            doLogin(app.isSimCountryTW() && !checkSimCountryNone() ? editPhone.getText().toString() : editPhoneNoTw.getText().toString(), password);
        }
    };

    public Dialog loginDialog, loginRespDialog;
    public boolean loginOnResume;
    public DoLogin doLogin;
    /**
     * Handles each DoLogin result by switching on the code returned by DoLogin.initParameters.
     * Branches that return skip the retry tail at the bottom, while the default branch and a null
     * response fall through to it.
     */
    public OnTaskCompleted<JSONObject> loginHandler = new OnTaskCompleted<JSONObject>() {
        @Override
        public void onTaskCompleted(JSONObject json) {
            if (json != null) {
                String resp = DoLogin.initParameters(ActivityPhoneRegister.this, json);
                switch (resp) {
                    case "success":
                        // The raw login JSON is stored under "loginJson" before the success flow
                        // runs and the loop is stopped.
                        getSharedPreferences("loginJson", MODE_PRIVATE)
                                .edit().putString("loginJson", json.toString()).apply();
                        onLoginSuccess();
                        stopLogin(false);
                        return;
                    // Code "198" asks for a password in a search dialog and then starts a new
                    // login loop with that password.
                    case "198":
                        loginRespDialog = JDialog.showSearchDialog(
                                ActivityPhoneRegister.this,
                                app.getString(R.string.note),
                                app.getLoginSettings().getDesc(),
                                app.getString(R.string.login_register_phone_again),
                                app.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 1001 is the id under which the dialog's input view is
                                        // found; its trimmed text becomes the password for the new
                                        // loop.
                                        EditText editPwd = loginRespDialog.findViewById(1001);
                                        password = editPwd.getText().toString().trim();
                                        doLogin();
                                        dialog.dismiss();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loopening.setVisibility(View.GONE);
                                        dialog.dismiss();
                                    }
                                }
                        );
                        loginRespDialog.findViewById(1001).requestFocus();
                        // Stopping here clears password, but the confirm click sets it again
                        // afterwards, so the new loop still gets the typed value.
                        stopLogin(false);
                        return;
                    // Code "199": after returning from the dialer (loginOnResume), polling goes on
                    // silently with the next delay and gives up quietly once the list is empty.
                    // Otherwise an error dialog is shown with the entered number and the service
                    // number filled in.
                    case "199":
                        if (loginOnResume) {
                            if (loginDur.size() > 0) {
                                // Delays are stored in seconds; for example, a head value of 5
                                // reposts runnable after 5000 ms.
                                handler.postDelayed(runnable, loginDur.remove(0) * 1000);
                            } else {
                                stopLogin(false);
                                loopening.setVisibility(View.GONE);
                                loginOnResume = false;
                            }
                            return;
                        }
                        String msg = app.getString(R.string.login_register_phone_code_error)
                                .replace("@phone", editPhone.getText().toString())
                                .replace("@servicePhone", app.getLoginSettings().getRegPhone());
                        // The message uses the number from whichever field is visible, so
                        // international users see their own input.
                        String msgNoTw = (app.isSimCountryTW() && !checkSimCountryNone()) ? msg : app.getString(R.string.login_register_phone_code_error)
                                .replace("@phone", editPhoneNoTw.getText().toString())
                                .replace("@servicePhone", app.getLoginSettings().getRegPhone());
                        JDialog.showDialog(ActivityPhoneRegister.this,
                                app.getString(R.string.note),
                                msgNoTw,
                                -1,
                                app.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                },
                                app.getString(R.string.login_register_phone_call),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Without call permission only the request is made;
                                        // dialing happens later in onRequestPermissionsResult
                                        // under request code 910 once it is granted.
                                        if (!checkPhonePermission()) {
                                            requestPhonePermission();
                                            dialog.dismiss();
                                        } else {
                                            callPhoneRegister();
                                            dialog.dismiss();
                                        }
                                    }
                                }
                        );
                        stopLogin(false);
                        loopening.setVisibility(View.GONE);
                        return;
                    // Code "stop": a black_info status of "RELOGIN" clears the block through
                    // DeleteLoginBlack and logs out, and any other status closes this screen. A
                    // non-empty alert_msg replaces the default text in both cases.
                    case "stop":
                        String livingMsg;
                        JSONObject blackInfo = json.optJSONObject("black_info");
                        if ("RELOGIN".equals(blackInfo != null ? blackInfo.optString("status", "") : "")) {
                            livingMsg = json.has("alert_msg") && json.optString("alert_msg").length() > 0 ? json.optString("alert_msg") : getString(R.string.login_re_login_msg);
                            JDialog.showDialog(ActivityPhoneRegister.this, getString(R.string.note), livingMsg, -1,
                                    app.getString(R.string.understand),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            new DeleteLoginBlack(app, new OnTaskCompleted() {
                                                @Override
                                                public void onTaskCompleted(Object result) {

                                                }
                                            }).executeOnExecutor(Executors.newSingleThreadExecutor());
                                            UiHelper.logout(ActivityPhoneRegister.this, true);
                                            dialog.dismiss();
                                        }
                                    }
                            );
                        } else {
                            livingMsg = json.has("alert_msg") && json.optString("alert_msg").length() > 0 ? json.optString("alert_msg") : getString(R.string.login_stop_msg);
                            JDialog.showDialog(ActivityPhoneRegister.this, getString(R.string.note), livingMsg, -1,
                                    app.getString(R.string.understand),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                            dialog.dismiss();
                                        }
                                    }
                            );
                        }
                        return;
                    // Shows the failure dialog through stopLogin(true). loginDur is now empty, so
                    // the tail below reaches stopLogin(false) and hides the loopening overlay.
                    default:
                        stopLogin(true);
                        break;
                }
            } else {
                // A null result means no response. Outside resume mode this shows a notice and
                // stops the loop; in resume mode nothing is shown and the tail below simply
                // retries.
                if (!loginOnResume) {
                    JDialog.showDialog(ActivityPhoneRegister.this,
                            app.getString(R.string.note),
                            app.getString(R.string.no_resp),
                            -1,
                            app.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    stopLogin(false);
                    loopening.setVisibility(View.GONE);
                }
            }
            // Shared retry tail for the default and null cases: the next delay is scheduled while
            // any remain, otherwise the loop stops and the overlay is hidden.
            if (loginDur.size() > 0) {
                handler.postDelayed(runnable, loginDur.remove(0) * 1000);
            } else {
                stopLogin(false);
                loopening.setVisibility(View.GONE);
            }
        }
    };

    public CallCarFilterGet.Response callCarFilter;

    /**
     * Its listener is set and the receiver is registered only in the call-car branch of the
     * register button.
     */
    public SmsRegisterBroadcastReceiver smsRegisterBroadcastReceiver = new SmsRegisterBroadcastReceiver();

    /**
     * Because the interval equals the total time, the useful callback is onFinish, 30 s after
     * start(). start() runs only when the password SMS request reports success, and onFinish shows
     * a notice that the password SMS has not arrived yet.
     */
    public CountDownTimer smsTimer = new CountDownTimer(30000, 30000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            JDialog.showDialog(ActivityPhoneRegister.this, null, "尚未收到密碼簡訊，請確認後台設定是否正確，或門號是否啟用簡訊接收功能。", -1);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register);
        // Any setup failure is swallowed, so the screen can stay up with listeners or initial text
        // missing.
        try {
            findView();
            setListener();
            init();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // loginOnResume is set only by callPhoneRegister(), so every resume after dialing restarts
        // the login loop with an empty password.
        if (loginOnResume) {
            password = "";
            doLogin();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from opening a dialog on a destroyed activity.
        smsTimer.cancel();
    }

    private void findView() {
        textTitle = findViewById(R.id.title);
        btnBack = findViewById(R.id.btn_back);
        textPhone = findViewById(R.id.text_phone);
        btnReg = findViewById(R.id.btn_phone_register);
        editPhone = findViewById(R.id.edit_phone_number);
        editPhoneNoTw = findViewById(R.id.edit_phone_number_no_tw);
        loopening = findViewById(R.id.loopening);
        textHelp = findViewById(R.id.text_phone_register_msg);
        textRegisterSmsMsg = findViewById(R.id.text_register_sms_msg);
        layoutEditPhone = findViewById(R.id.layout_edit_phone);
        textEditPhoneHint = findViewById(R.id.text_edit_phone_hint);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the number from the visible field; an invalid number only shows the
                // format hint.
                if (verifyPhone(app.isSimCountryTW() && !checkSimCountryNone() ? editPhone.getText().toString() : editPhoneNoTw.getText().toString())) {
                    // TMC call-car builds take the SMS password path; other builds log in directly
                    // with an empty password.
                    if (TaxiApp.isTmcCallCar()) {
                        if (!PermissionTool.checkPermission(ActivityPhoneRegister.this, Manifest.permission.RECEIVE_SMS)) {
                            // Request code 915; when it is granted, onRequestPermissionsResult
                            // clicks this button again and re-enters this branch.
                            PermissionTool.requestSMSPermission(ActivityPhoneRegister.this, 915);
                        } else {
                            // The same confirm action serves both the dialog's login button and
                            // the automatic submit after a decoded SMS.
                            final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    EditText editPwd = loginRespDialog.findViewById(1001);
                                    callcarPassword = editPwd.getText().toString().trim();
                                    doCallcarRegister();
                                    dialog.dismiss();
                                }
                            };
                            loginRespDialog = JDialog.showSearchDialog(
                                    ActivityPhoneRegister.this,
                                    app.getString(R.string.note),
                                    "請輸入密碼。",
                                    "登入",
                                    app.getString(R.string.cancel),
                                    onClickListener,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loopening.setVisibility(View.GONE);
                                            dialog.dismiss();
                                        }
                                    }
                            );
                            EditText editPwd = loginRespDialog.findViewById(1001);
                            editPwd.requestFocus();

                            SharedPreferences prefs = getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
                            // Prefills the password saved by doCallcarRegister() after a previous
                            // successful registration.
                            editPwd.setText(prefs.getString("callcar_password", null));

                            // A received password SMS is decoded with the phone number and submitted automatically
                            smsRegisterBroadcastReceiver.listener = code -> {
                                try {
                                    // Only messages starting with "tmcCC*" are handled; the
                                    // 6-character prefix is stripped and the rest goes to GdtCoder
                                    // together with the visible phone number.
                                    if (code != null && code.startsWith("tmcCC*")) {
                                        code = code.substring(6);
                                        byte[] tmpData = GdtCoder.StringToByte(code), outData = GdtCoder.Decode(tmpData, app.isSimCountryTW() && !checkSimCountryNone() ? editPhone.getText().toString() : editPhoneNoTw.getText().toString());
                                        editPwd.setText(GdtCoder.CByteToString(outData, 0, outData.length));
                                        Toast.makeText(ActivityPhoneRegister.this, "已帶入密碼！", Toast.LENGTH_LONG).show();
                                        // Submits as if the login button had been pressed, passing
                                        // the dialog so it gets dismissed.
                                        onClickListener.onClick(loginRespDialog, 0);
                                    }
                                } catch (Exception e) {

                                }
                            };

                            // The receiver is registered each time this branch runs; the dismiss
                            // listener below only detaches its callback.
                            registerReceiver(smsRegisterBroadcastReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));

                            // After the dialog closes, later SMS messages no longer reach the
                            // password field.
                            loginRespDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    smsRegisterBroadcastReceiver.listener = null;
                                }
                            });

                            // Asks the server to send the password SMS for the visible number and
                            // the app UUID; only a true result starts the 30 s timer.
                            new CallCarSmsPwd(new OnTaskCompleted<Boolean>() {
                                @Override
                                public void onTaskCompleted(Boolean result) {
                                    if (result) {
                                        smsTimer.start();
                                    }
                                }
                            }).executeOnExecutor(Executors.newSingleThreadExecutor(), app.isSimCountryTW() && !checkSimCountryNone() ? editPhone.getText().toString() : editPhoneNoTw.getText().toString(), app.getUuid());
                        }
                    } else {
                        // Plain login starts with an empty password.
                        password = "";
                        doLogin();
                    }
                } else {
                    JDialog.showDialog(ActivityPhoneRegister.this, app.getString(R.string.note), app.getString(R.string.login_register_phone_format_hint), -1, app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The hint is shown only when the text is exactly two characters starting with
                // "09". Any other length hides it, and a two-character text other than "09" leaves
                // it as it was.
                if (s.length() == 2 && s.toString().startsWith("09")) {
                    textEditPhoneHint.setVisibility(View.VISIBLE);
                } else if (s.length() > 2 || s.length() < 2) {
                    textEditPhoneHint.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sets the default texts, turns the help word into a link, prefills saved numbers, focuses the
     * phone fields, and picks which one is visible.
     */
    private void init() {
        setDefaultText();
        textHelp.setHighlightColor(getResources().getColor(R.color.White));
        SpannableString text = new SpannableString(textHelp.getText());
        // The help string is used as a regex; only its first match in the message becomes a
        // clickable span that opens the login-help page.
        Matcher matcher = Pattern.compile(app.getString(R.string.help)).matcher(text);
        if (matcher.find()) {
            ClickableSpan helpSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    MWebView.open(ActivityPhoneRegister.this, app.getString(R.string.help), app.getLoginSettings().getLoginHelp());
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.BLACK);
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            text.setSpan(helpSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textHelp.setText(text);
        textHelp.setMovementMethod(LinkMovementMethod.getInstance());
        editPhone.setFilters(UiHelper.getPhoneFilters());
        // Non-guest members get their stored phone; an empty or null phone leaves the domestic
        // field blank.
        if (!app.getMemberProfile().isGuest()) {
            if (app.getPhone() != null && app.getPhone().length() > 0)
                editPhone.setText(app.getPhone());
        }
        editPhone.requestFocus();

        // Shows the keyboard once after the first layout pass, when the view can take input; the
        // listener then removes itself so later layouts don't reopen it.
        editPhone.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(editPhone, InputMethodManager.SHOW_IMPLICIT);
                editPhone.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        editPhoneNoTw.setFilters(UiHelper.getPhoneFilters());
        if (!app.getMemberProfile().isGuest()) {
            editPhoneNoTw.setText(app.getPhone());
        }
        editPhoneNoTw.requestFocus();
        editPhoneNoTw.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(editPhoneNoTw, InputMethodManager.SHOW_IMPLICIT);
                editPhoneNoTw.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // The same SIM check chooses the field read by every later step, so the visible field is
        // always the one submitted.
        if (app.isSimCountryTW() && !checkSimCountryNone()) {
            layoutEditPhone.setVisibility(View.VISIBLE);
            editPhoneNoTw.setVisibility(View.GONE);
        } else {
            layoutEditPhone.setVisibility(View.GONE);
            editPhoneNoTw.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Accepts exactly 10 characters starting with "09", or any input longer than 10 characters.
     * For example, "0912345678" passes, "0812345678" fails, and an 11-character international
     * number passes without any prefix check.
     */
    private boolean verifyPhone(String phoneNum) {
        return ((phoneNum.length() > 0 && phoneNum.length() == 10 && phoneNum.substring(0, 2).equals("09")) || phoneNum.length() > 10);
    }

    /**
     * 登入驗證中對話框
     */
    public final void showLoginDialog() {
        // Prevents a second progress dialog while one is showing, and raises the loopening
        // overlay.
        if (loginDialog != null && loginDialog.isShowing()) return;
        loopening.setVisibility(View.VISIBLE);
        loginDialog = JDialog.showDialog(ActivityPhoneRegister.this,
                app.getString(R.string.note),
                app.getLoginSettings().getPrompt(),
                -1,
                app.getLoginSettings().getAbortBtn(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The abort button ends the login loop and hides the overlay.
                        stopLogin(false);
                        loopening.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fills loginDur with getSmsRegMaxTimes() copies of getPhoneRegDur() and posts the first
     * attempt at once. For example, values 3 and 5 give [5,5,5]: one immediate attempt and up to
     * three retries spaced 5 s apart. It also saves the phone under "PickTeam" with an empty
     * stored password.
     */
    public final void doLogin() {
        showLoginDialog();
        loginDur = new ArrayList<>(app.getLoginSettings().getPhoneRegMaxTimes());
        for (int i = 0; i < app.getLoginSettings().getSmsRegMaxTimes(); i++) {
            loginDur.add(app.getLoginSettings().getPhoneRegDur());
        }
        handler.post(runnable);
        SharedPreferences prefs = getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("phone", app.isSimCountryTW() && !checkSimCountryNone() ? editPhone.getText().toString() : editPhoneNoTw.getText().toString()).putString("password", "").apply();
    }

    /**
     * Each attempt runs on a new single-thread executor; the field keeps the latest task so
     * stopLogin() can cancel it.
     */
    private void doLogin(String phone, String pass) {
        doLogin = new DoLogin(app, loginHandler);
        doLogin.executeOnExecutor(Executors.newSingleThreadExecutor(), phone, pass);
    }

    /**
     * 撥打客服專線
     */
    public final void callPhoneRegister() {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in; the domestic or
            // international service number is chosen by the same SIM check.
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + (app.isSimCountryTW() && !checkSimCountryNone() ? app.getLoginSettings().getRegPhone() : app.getLoginSettings().getRegPhoneIntl())));
            startActivity(intent);
            // Set only after the dialer has opened, so returning to this screen restarts login in
            // silent polling mode.
            loginOnResume = true;
        } catch (Exception e) {
        }
    }

    public final void stopLogin(boolean fail) {
        // Removes the pending runnable, cancels the running task, and clears password and delays,
        // so no retry survives. The order matters because the retry tail checks loginDur.
        handler.removeCallbacksAndMessages(null);
        doLogin.cancel(true);
        password = "";
        loginDur.clear();
        try {
            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
        } catch (Exception e) {
        }
        if (fail) showLoginFailDialog();
    }

    public final void showLoginFailDialog() {
        // The failure text comes from getNoSimPrompt() in the login settings.
        JDialog.showMessage(ActivityPhoneRegister.this, app.getString(R.string.note), app.getLoginSettings().getNoSimPrompt());
    }

    public final void onLoginSuccess() {
        // Call-car builds must first fetch a filter with callcarPassword. A null filter logs the
        // user out and shows a non-member message whose OK button closes this screen; other builds
        // continue straight to actionLogin().
        if (TaxiApp.isCallCar()) {
            new CallCarFilterGet(app, new OnTaskCompleted<CallCarFilterGet.Response>() {
                @Override
                public void onTaskCompleted(CallCarFilterGet.Response callCarFilter) {
                    if (callCarFilter != null) {
                        ActivityPhoneRegister.this.callCarFilter = callCarFilter;
                        actionLogin();
                    } else {
                        UiHelper.logout(ActivityPhoneRegister.this, false);
                        JDialog.showDialog(ActivityPhoneRegister.this, null, "您不是合作會員。", -1, app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }
                }
            }).executeOnExecutor(Executors.newSingleThreadExecutor(), callcarPassword);
        } else {
            actionLogin();
        }
    }

    public final void actionLogin() {
        // Passes the fetched filter (null outside call-car builds) to DoLogin.onLoginSuccess, then
        // opens Controller and closes this screen.
        DoLogin.onLoginSuccess(app, this, callCarFilter);
        Intent intent = new Intent(this, Controller.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 910 dials the service line once for each granted entry in the result.
            case 910:
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        callPhoneRegister();
                    }
                }
                break;
            case 915:
                // Code 915 is the SMS permission requested by the register button; each granted
                // entry replays the button click.
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        btnReg.performClick();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Registers callcarPassword for the visible number. On success the password is saved under
     * "PickTeam" and the login loop starts; a null response shows the no-response notice, and a
     * failure shows the server's message. Both error paths close the loading indicator.
     */
    public final void doCallcarRegister() {
        new CallcarPasswordRegister(app, new OnTaskCompleted<CallcarPasswordRegister.Response>() {
            @Override
            public void onTaskCompleted(CallcarPasswordRegister.Response response) {
                if (response == null) {
                    JDialog.showDialog(ActivityPhoneRegister.this, app.getString(R.string.note), app.getString(R.string.no_resp), -1, app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    JDialog.cancelLoading();
                } else if (response.isSuccess()) {
                    SharedPreferences prefs = getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putString("callcar_password", callcarPassword).apply();
                    doLogin();
                } else {
                    JDialog.showDialog(ActivityPhoneRegister.this, app.getString(R.string.note), response.getMsg(), -1, app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    JDialog.cancelLoading();
                }
            }
        }).executeOnExecutor(Executors.newSingleThreadExecutor(), app.isSimCountryTW() && !checkSimCountryNone() ? editPhone.getText().toString() : editPhoneNoTw.getText().toString(), callcarPassword);
        // The loading indicator is shown after the task has been started.
        JDialog.showLoading(this);
    }

    private void setDefaultText() {
        textTitle.setText(app.getString(R.string.login_register_phone));
        // The phone label depends only on isSimCountryTW(), without the empty-SIM-country check
        // used to choose the field.
        textPhone.setText(app.isSimCountryTW() ? app.getString(R.string.login_register_phone_title) : app.getString(R.string.login_register_phone_title_sim_not_tw));
        textHelp.setText(app.getString(R.string.login_register_phone_msg));
        btnReg.setText(app.getString(R.string.login_register_phone_agree));
        textRegisterSmsMsg.setText(app.getString(R.string.login_register_phone_detail));
    }

    /**
     * Returns true only when phone-number permission is granted and the SIM country ISO is empty;
     * without that permission it returns false, so the domestic field is used whenever
     * isSimCountryTW() is true.
     */
    public final boolean checkSimCountryNone() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return checkPhoneNumberPermission() && tm.getSimCountryIso().equals("");
    }
}
