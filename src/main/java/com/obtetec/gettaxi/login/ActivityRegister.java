/*
 * Drives the sign-in screen. It offers SMS registration, phone registration, re-login with stored
 * credentials, a skip login and help pages, and it adapts the layout to the SIM country. Logins
 * run through DoLogin tasks, and each result comes back to loginHandler. That handler either
 * finishes through onLoginSuccess and actionLogin, or retries through handler and runnable until
 * the loginDur queue is empty. SMS registration goes through doSmsSend and the messaging app, then
 * back through onActivityResult into doSmsLogin. The deadline stored in "expire_wait_bind" lets
 * init restore the waiting dialogs through showLoadingAlert. isSmsLogin and isBackgroundLogin are
 * shared flags that decide whether failures and late successes show dialogs or go to
 * SmsFailureFragment.
 */
package com.obtetec.gettaxi.login;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.obtetec.gdt.GdtCoder;
import com.obtetec.gettaxi.ActivityDebug;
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
import com.obtetec.gettaxi.asynctask.RegisterSmsSetting;
import com.obtetec.gettaxi.asynctask.SmsBackToRegisterPage;
import com.obtetec.gettaxi.asynctask.SmsEnterRegisterPage;
import com.obtetec.gettaxi.asynctask.SmsInit;
import com.obtetec.gettaxi.asynctask.SmsLoginState;
import com.obtetec.gettaxi.asynctask.SmsOpenRandomSeqNoGet;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.net.SmsFieldCoder;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.JDialog;
import com.obtetec.util.PermissionTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Screen where the user registers or logs in, by SMS, by phone registration or by re-login.
 */
public class ActivityRegister  extends BaseActivity {

    public ConstraintLayout titleBar;
    public TextView textWelcomeMg, textWelcomeComment;
    public ImageView imgLogo;
    public MtaxiButton btnClose, btnSmsReg, btnRelogin, btnSkip, btnSkipEn,
            btnPrivacyPolicy,
            btnTerm,
            btnHelp, btnDebug,
            btnSmsRegEN, btnPhoneRegEN, btnGoogle;
    public LinearLayout layoutRegisterZH, layoutRegisterEN, layoutOpenId;
    /**
     * "PickTeam" preferences. They are first assigned in init, so any code that runs before init,
     * or after init has thrown, sees null here.
     */
    public SharedPreferences pickTeamSetting;
    /**
     * Filled only on the call-car success path in onLoginSuccess. actionLogin passes it on, so it
     * is null on the other paths.
     */
    public CallCarFilterGet.Response callCarFilter;
    /**
     * Retry budget for the current login. Each failed DoLogin result removes one entry and
     * schedules one more attempt, so an empty list means the next failure is final.
     */
    public ArrayList<Integer> loginDur = new ArrayList<>();
    /**
     * loginDialog holds whichever loading or failure dialog is current. loading30SecondAlert is
     * the dialog that offers to resend the SMS or switch to phone registration.
     */
    public Dialog loginDialog, loading30SecondAlert;
    public String loginJson;
    /**
     * Timer for the SMS waiting phase. doSmsLogin and showLoadingAlert cancel it before replacing
     * it, and onDestroy cancels it too.
     */
    public CountDownTimer countDownTimer;
    /**
     * Latest DoLogin task, kept so stopLogin can cancel it while it runs.
     */
    public DoLogin doLogin;
    public SmsRegisterBroadcastReceiver smsRegisterBroadcastReceiver = new SmsRegisterBroadcastReceiver();
    /**
     * Tap counters for the hidden shortcuts: three taps on btnDebug, or three taps on imgLogo.
     */
    public int count = 0;
    public int phoneRegisterCount = 0;
    /**
     * Number of SmsInit retries used so far. smsInit allows at most two.
     */
    public int smsInitRetryCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        try {
            // Order matters here: findView must come before setListener and init, because both of
            // them use the views.
            checkNotify();
            findView();
            setListener();
            init();

            // For TMC call-car builds, the screen needs READ_SMS and then the default SMS app
            // role, both under request code 510, before it deletes SMS. Any exception during setup
            // is swallowed.
            if (TaxiApp.isTmcCallCar()) {
                if(!PermissionTool.checkPermission(this, Manifest.permission.READ_SMS))
                    PermissionTool.getPermissions(this,
                            new String[]{Manifest.permission
                                    .READ_SMS},
                            510);
                else if (!getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this)))
                    TaxiApp.changeDefaultSms(this, 510);
                else
                    TaxiApp.deleteSms();
            }
        }catch (Exception e){

        }
    }

    public final void checkNotify(){
        // On API 26 and above, POST_NOTIFICATIONS is requested with code 100 if it is not granted.
        // Below 26, a dialog is shown every time that can open the app's notification settings.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                PermissionTool.requestPostNotificationPermission(this,100);
            }
        }
        else{
            JDialog.showDialog(this,
                    app.getString(R.string.note),
                    app.getString(R.string.dispatch_push_msg),
                    -1,
                    app.getString(R.string.dispatch_push_msg_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    app.getString(R.string.dispatch_push_msg_setting),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Opens this app's notification settings page. Failures to start
                                // it are ignored.
                                Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
                                startActivity(intent);
                            } catch (Exception e) {

                            }
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int request_code, int result_code, Intent data) {
        super.onActivityResult(request_code, result_code, data);
        switch (request_code) {
            // After the default-SMS change flow, SMS are deleted only if this app really became
            // the default.
            case 511:
                if (getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this)))
                    TaxiApp.deleteSms();
                break;
            // 512 is the result of the messaging app that doSmsSend launched. The login continues
            // only if doSmsSend set "isSMSRegister" and "sms_login" was stamped less than 60000 ms
            // ago. The flag is cleared first, so a second result does not start another login.
            case 512:
                if(pickTeamSetting.getBoolean("isSMSRegister", false)
                        && (System.currentTimeMillis() - pickTeamSetting.getLong("sms_login", 0)) < 60000) {
                    pickTeamSetting.edit().putBoolean("isSMSRegister", false).apply();
                    AsyncTask asyncTask = new SmsBackToRegisterPage(app, result -> {}).executeOnExecutor(
                            Executors.newSingleThreadExecutor(), new Void[]{});
                    doSmsLogin();
                }
                break;
            case 513:
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // The tail of onCreate is repeated only when every result in grantResults is granted.
            // One denied entry returns before any action is taken.
            case 510:
                for (int i = 0; (i < permissions.length) && (i < grantResults.length); i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        for (int j = 0; j < grantResults.length; j++) {
                            if (grantResults[j] != PackageManager.PERMISSION_GRANTED)
                                return;
                        }
                        if(!getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this)))
                            TaxiApp.changeDefaultSms(this, 510);
                        else
                            TaxiApp.deleteSms();
                    }
                }
                break;
            // For each granted entry, the SIM country is checked again and init runs again, so the
            // layout picks up the new country.
            case 916:
                for (int i = 0; (i < permissions.length) && (i < grantResults.length); i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        checkSimCountry();
                        init();
                    }
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Re-login is offered only when both a phone and a password are stored. If
            // pickTeamSetting is still null, the exception is swallowed.
            btnRelogin.setVisibility(pickTeamSetting.getString("phone", "").length() > 0
                    && pickTeamSetting.getString("password", "").length() > 0 ? View.VISIBLE : View.GONE);
        }catch (Exception e){

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopLogin removes the retry runnables that are still queued, so no login fires after the
        // screen is gone.
        stopLogin(false, "");
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        smsTimer.cancel();
    }

    private void findView(){
        titleBar = findViewById(R.id.title_bar);
        textWelcomeMg = findViewById(R.id.text_welcome_msg);
        textWelcomeComment = findViewById(R.id.text_welcome_comment);
        btnClose = findViewById(R.id.btn_close);
        btnSmsReg = findViewById(R.id.btn_sms_register);
        btnRelogin = findViewById(R.id.btn_login_again);
        btnSkip = findViewById(R.id.btn_skip_register);
        btnSkipEn = findViewById(R.id.btn_skip_register_en);
        btnPrivacyPolicy = findViewById(R.id.btn_privacy_policy);
        btnTerm = findViewById(R.id.btn_term);
        btnHelp = findViewById(R.id.btn_help);
        btnDebug = findViewById(R.id.btn_debug);
        layoutRegisterZH = findViewById(R.id.layout_register_zh);
        layoutRegisterEN = findViewById(R.id.layout_register_en);
        layoutOpenId = findViewById(R.id.layout_open_id);
        btnGoogle = findViewById(R.id.btn_google);
        btnSmsRegEN = findViewById(R.id.btn_sms_register_en);
        btnPhoneRegEN = findViewById(R.id.btn_phone_register_en);
        imgLogo = findViewById(R.id.img_logo);
    }

    private void setListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSmsReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SmsActivity with request code 513. onActivityResult takes no action for
                // 513.
                Intent intent = new Intent(ActivityRegister.this, SmsActivity.class);
                startActivityForResult(intent, 513);
            }
        });

        btnSmsRegEN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks this as an SMS login, so that a later failure goes through the
                // SmsLoginState path in showLoginFailDialog, and then reuses the main SMS button.
                isSmsLogin = true;
                btnSmsReg.performClick();
            }
        });

        btnPhoneRegEN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Phone registration clears isSmsLogin, so failures show the generic dialog.
                isSmsLogin = false;
                Intent intent = new Intent(ActivityRegister.this, ActivityPhoneRegister.class);
                startActivity(intent);
            }
        });

        btnRelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = pickTeamSetting.getString("phone", "");
                String password = pickTeamSetting.getString("password", "");

                // On call-car builds, an SMS receiver waits for a password message for the stored
                // phone while CallCarSmsPwd asks for one to be sent. smsTimer starts only if that
                // request reports true.
                if (TaxiApp.isCallCar()) {
                    smsRegisterBroadcastReceiver.listener = body -> {
                        try {
                            // Messages must start with "tmcCC*". Those 6 characters are stripped,
                            // and the rest is decoded with the stored phone as key into the
                            // password that doCallcarRegister registers.
                            if (body != null && body.startsWith("tmcCC*")) {
                                body = body.substring(6);
                                byte[] bt = GdtCoder.StringToByte(body);
                                byte[] out = GdtCoder.Decode(bt, phone);
                                String newPw = GdtCoder.CByteToString(out, 0, out.length);
                                doCallcarRegister(phone, newPw);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                    // Only senders that hold BROADCAST_SMS can deliver to this receiver.
                    registerReceiver(smsRegisterBroadcastReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"),
                            Manifest.permission.BROADCAST_SMS, null);
                    AsyncTask callcarSmsPwd = new CallCarSmsPwd(result -> {
                        if (result) {
                            smsTimer.start();
                        }
                    }).executeOnExecutor(Executors.newSingleThreadExecutor(), new String[]{phone, app.getUuid()});
                }
                // An empty loginDur gives this login a single attempt with no retries.
                loginDur = new ArrayList<>();
                doLogin(phone, password);
                showLoginDialog();
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginDialog();
                loginDur = new ArrayList<>();
                // Skip login uses a fixed phone and an empty password, with no retries.
                doLogin("0900000000", "");
            }
        });

        btnSkipEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginDialog();
                loginDur = new ArrayList<>();
                doLogin("0900000000", "");
            }
        });

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help, privacy and term buttons each open a web view on a URL from the login
                // settings.
                MWebView.open(ActivityRegister.this, app.getString(R.string.help), app.getLoginSettings().getLoginHelp());
            }
        });

        btnPrivacyPolicy.setOnClickListener(view -> {
            MWebView.open(ActivityRegister.this, app.getString(R.string.login_register_privacy_policy), app.getLoginSettings().getLoginTerm());
        });

        btnTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MWebView.open(ActivityRegister.this, app.getString(R.string.login_register_term), app.getLoginSettings().getPurpose());
            }
        });

        btnDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the third tap, the counter resets and the debug screen opens.
                count++;
                if (count == 3) {
                    count = 0;
                    Intent intent = new Intent(ActivityRegister.this, ActivityDebug.class);
                    startActivity(intent);
                }
            }
        });

        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three taps on the logo act like the phone-registration button, which stays
                // hidden on TW layouts.
                phoneRegisterCount++;
                if (phoneRegisterCount == 3) {
                    phoneRegisterCount = 0;
                    btnPhoneRegEN.performClick();
                }
            }
        });
    }

    private void init() {
        pickTeamSetting = getSharedPreferences("PickTeam", MODE_PRIVATE);
        // Clears any pending SMS registration flag, so a stale flag cannot make onActivityResult
        // start a login.
        pickTeamSetting.edit().putBoolean("isSMSRegister", false).apply();
        checkSimCountry();
        setRegButtonEnable(true);

        Date currentTime = new Date();
        // Restores the SMS wait if the deadline set by doSmsLogin has not passed yet. Example: the
        // deadline is 50000 ms away, so sec is 50 and showLoadingAlert(50) runs.
        if (pickTeamSetting.getLong("expire_wait_bind", 0) > 0
                && currentTime.getTime() <= pickTeamSetting.getLong("expire_wait_bind", 0)) {
            int sec = (int) (pickTeamSetting.getLong("expire_wait_bind", 0) - currentTime.getTime()) / 1000;
            showLoadingAlert(sec);
        }

        // The title bar with the close button is shown only to guest members.
        if(!app.getMemberProfile().isGuest())
            titleBar.setVisibility(View.GONE);
        else
            titleBar.setVisibility(View.VISIBLE);
        btnPrivacyPolicy.setPaintFlags(btnPrivacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btnTerm.setPaintFlags(btnTerm.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Exactly one of the two layouts is visible, chosen by the SIM country that
        // checkSimCountry set.
        layoutRegisterZH.setVisibility(app.isSimCountryTW() ? View.VISIBLE : View.GONE);
        layoutRegisterEN.setVisibility(app.isSimCountryTW() ? View.GONE : View.VISIBLE);

        String uid = app.getPhone();
        // The open-id layout is shown only when app.getPhone() is one of these three fixed
        // numbers.
        boolean isShow = "0900000001".equals(uid) ||
                "0900000002".equals(uid) ||
                "0900000003".equals(uid);

        layoutOpenId.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if(isShow) {
            // Runs once after layout, when widths are known, and removes itself first so that
            // changing the padding does not trigger it again.
            btnGoogle.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            btnGoogle.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            Drawable d = btnGoogle.getCompoundDrawables()[0];
                            int imageW = d != null ? d.getIntrinsicWidth() : 0;
                            float textW = btnGoogle.getPaint().measureText(btnGoogle.getText().toString());
                            // Centres the icon and text as a group. Example: a 600 px button with
                            // a 48 px icon, 16 px drawable padding and 200 px of text gives
                            // iconTextW 264 and space 168. space is never less than the top
                            // padding.
                            int iconTextW = imageW
                                    + btnGoogle.getCompoundDrawablePadding()
                                    + (int) textW;
                            int space = (btnGoogle.getWidth() - iconTextW) / 2;
                            space = Math.max(btnGoogle.getPaddingTop(), space);
                            btnGoogle.setPaddingRelative(space,
                                    btnGoogle.getPaddingTop(),
                                    space,
                                    btnGoogle.getPaddingBottom());
                        }
                    }
            );
        }

        // Chinese locales get the welcome text from the server settings and a comment with the app
        // name filled in. Other locales get a fixed English string and an empty comment.
        textWelcomeMg.setText(app.getLocaleStr().contains("zh") ? app.getLoginSettings().getWelcomeMsg() : app.getString(R.string.login_register_welcome_msg_en));
        textWelcomeComment.setText(app.getLocaleStr().contains("zh") ? app.getString(R.string.login_welcome_message).replace("@appName",TaxiApp.getAppContext().getString(R.string.app_name)) : "");

        // Skip login is hidden on call-car builds and whenever a non-empty "open_coupon" value is
        // stored.
        if (TaxiApp.isCallCar() || !(getSharedPreferences("PickTeam", MODE_PRIVATE).getString("open_coupon", "").length() <= 0)) {
            btnSkip.setVisibility(View.GONE);
            btnSkipEn.setVisibility(View.GONE);
        }

        setCurrentActivity(this);
        // Reports that the register page was entered, only when a uuid exists. The result is
        // ignored.
        if (app.getUuid() != null && app.getUuid().length() > 0) {
            AsyncTask asyncTask = new SmsEnterRegisterPage(app, new OnTaskCompleted<Boolean>() {
                @Override
                public void onTaskCompleted(Boolean result) {}
            }).executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[]{});
        }
    }

    private void showLoginDialog() {
        // Creates a loading dialog only when none is showing and the activity is alive, so
        // repeated calls do not stack dialogs.
        if ((loginDialog == null || !loginDialog.isShowing()) && !isDestroy() && !isFinishing()) {
            loginDialog = JDialog.createLoadingDialog(ActivityRegister.this, app.getString(R.string.note), app.getString(R.string.login_register_sms_loading));
        }
    }

    public void doLogin(String phone, String password) {
        // Each attempt gets a new task and its own single-thread executor. The result goes to
        // loginHandler.
        doLogin = new DoLogin(app, loginHandler);
        doLogin.executeOnExecutor(Executors.newSingleThreadExecutor(), new String[]{phone, password});
    }

    /**
     * Runs once, 30 s after CallCarSmsPwd succeeds, and shows a fixed note dialog. Its only
     * interval is the whole 30 s.
     */
    public CountDownTimer smsTimer = new CountDownTimer(30000, 30000) {

        public void onTick(long millisUntilFinished) {

        }

        public void onFinish() {

            JDialog.showDialog(ActivityRegister.this, app.getString(R.string.note), "尚未收到密碼簡訊，請確認後台設定是否正確，或門號是否啟用簡訊接收功能。", -1);
        }
    };

    /**
     * When true, the login goes on in the background. Failures show no dialog, and a success first
     * shows a late-success dialog before actionLogin.
     */
    public boolean isBackgroundLogin = false;
    /**
     * Created when the activity is built, so runnable and its retries run on that thread's looper,
     * which is the UI looper.
     */
    public Handler handler = new Handler();
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Login attempt with an empty phone and an empty password. It is posted first by
            // doSmsLogin and again for each retry.
            doLogin("", "");
        }
    };

    public final void doSmsLogin(){
        if(!isBackgroundLogin)
            showLoginDialog();
        // Queues getSmsRegMaxTimes retries. Example: with max 3, there is one immediate attempt
        // plus up to 3 retries, one every getSmsRegDur seconds, so 4 attempts in all.
        int smsRegMaxTime = app.getLoginSettings().getSmsRegMaxTimes();
        loginDur = new ArrayList<>(smsRegMaxTime + 1);
        for (int i = 0; i < app.getLoginSettings().getSmsRegMaxTimes(); i++)
            loginDur.add(app.getLoginSettings().getSmsRegDur());

        handler.post(runnable);

        Date currentTime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        calendar.add(Calendar.MINUTE, 1);
        Date futureTime = calendar.getTime();
        // Stores a deadline one minute from now, so that init can restore the waiting dialogs if
        // the screen is rebuilt.
        pickTeamSetting.edit()
                .putLong("expire_wait_bind", futureTime.getTime())
                .apply();

        if(countDownTimer != null) countDownTimer.cancel();
        // After 30 s without success, the loading dialog goes away and the user may resend the SMS
        // or switch to phone registration. The retries keep running meanwhile.
        countDownTimer = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                if(loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.dismiss();
                    JDialog.cancelLoading();
                }
                cancel();
                loading30SecondAlert = JDialog.showDialog(ActivityRegister.this,
                        app.getString(R.string.note),
                        app.getString(R.string.login_register_sms_loading_30_second),
                        -1,
                        app.getString(R.string.login_register_agree),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                btnSmsReg.performClick();
                                dialog.dismiss();
                            }
                        },
                        app.getString(R.string.login_register_sms_loading_30_second_change_phone_register),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If the user switches to phone registration, the SMS login goes
                                // on in the background, and a late success is confirmed with its
                                // own dialog.
                                isBackgroundLogin = true;
                                isSmsLogin = false;
                                Intent intent = new Intent(ActivityRegister.this, ActivityPhoneRegister.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });

            }
        }.start();
    }

    public OnTaskCompleted<JSONObject> loginHandler = new OnTaskCompleted<JSONObject>() {
        @Override
        public void onTaskCompleted(JSONObject jsonObj) {

            // A null result, or any state other than "success" or "stop", falls through to the
            // retry logic below.
            if (jsonObj != null) {
                loginJson = jsonObj.toString();
                // DoLogin.initParameters turns the response into a state string.
                String state = DoLogin.initParameters(ActivityRegister.this, jsonObj);
                textWelcomeMg.setText(app.getString(R.string.login_welcome_message).replace("@appName",TaxiApp.getAppContext().getString(R.string.app_name)));
                switch (state) {
                    case "success":
                        stopLogin(false, "");
                        // The raw response is saved under "loginJson" before moving on, after
                        // stopLogin has cleared the queued retries.
                        getSharedPreferences("loginJson", MODE_PRIVATE).edit().putString("loginJson", jsonObj.toString()).apply();
                        onLoginSuccess();
                        return;
                    case "stop":
                        JSONObject blackInfo = jsonObj.optJSONObject("black_info");
                        String status = blackInfo != null ? blackInfo.optString("status", "") : "";
                        // A RELOGIN block clears the block record on the server, logs out, and
                        // then dismisses the dialog. Any other stop only closes the screen. Both
                        // use the server's alert_msg when it is non-empty.
                        if ("RELOGIN".equals(status)) {
                            JDialog.showDialog(ActivityRegister.this, getString(R.string.note),
                                    (jsonObj.has("alert_msg") && jsonObj.optString("alert_msg").length() > 0)
                                            ? jsonObj.optString("alert_msg") : getString(R.string.login_re_login_msg),
                                    -1, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            AsyncTask task = new DeleteLoginBlack(app, result -> {}).executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[]{});
                                            UiHelper.logout(ActivityRegister.this, true);
                                            dialog.dismiss();
                                        }
                                    });
                        } else {
                            JDialog.showDialog(ActivityRegister.this, getString(R.string.note),
                                    (jsonObj.has("alert_msg") && jsonObj.optString("alert_msg").length() > 0)
                                            ? jsonObj.optString("alert_msg") : getString(R.string.login_stop_msg),
                                    -1, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                            dialog.dismiss();
                                        }
                                    });
                        }
                        return;
                }
            }
            // Retry until the queued attempts in loginDur are used up
            if (loginDur.size() > 0) {
                // The delay always comes from getSmsRegDur, not from the list entry. The entry is
                // removed only so the list can be counted.
                handler.postDelayed(runnable, app.getLoginSettings().getSmsRegDur() * 1000);
                loginDur.remove(0);
                return;
            }
            if(loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
                JDialog.cancelLoading();
            }
            // Background logins fail silently. Otherwise the server's debug_msg, or an empty
            // string, is passed to the failure dialog.
            if (!isBackgroundLogin) {
                String msg = "";
                if (jsonObj != null && jsonObj.has("debug_msg")) {
                    msg = jsonObj.optString("debug_msg");
                }
                showLoginFailDialog(msg);
            }
        }
    };

    public final void stopLogin(boolean showDialog, String message) {
        // A null token removes every pending runnable on this handler, which drops all the queued
        // retries.
        handler.removeCallbacksAndMessages(null);
        if (doLogin != null && doLogin.getStatus() == AsyncTask.Status.RUNNING) doLogin.cancel(true);
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
            JDialog.cancelLoading();
        }
        if (showDialog) showLoginFailDialog(message);
    }

    public boolean isSmsLogin;
    public final void showLoginFailDialog(String message) {
        // For SMS logins with both a phone list and a message, the failure goes to SmsLoginState,
        // and a non-empty reply opens SmsFailureFragment instead of the generic dialog.
        if (isSmsLogin && app.getSmsPhoneList() != null && app.getSmsPhoneList().size() > 0 && app.getSmsMsg() != null && !app.getSmsMsg().isEmpty()) {
            SmsLoginState smsLoginState = new SmsLoginState(app, new OnTaskCompleted<String>() {
                @Override
                public void onTaskCompleted(String result) {
                    if(result != null && result.length() > 0)
                        toSmsFailureFragment(result);
                }
            });
            smsLoginState.executeOnExecutor(Executors.newSingleThreadExecutor(), smsLoginState.new Request(false, message));
            // Moves round-robin to the next SMS number for the next send. Example: with 3 numbers,
            // the index goes 0, 1, 2, then back to 0.
            app.setSelectedSmsPhoneIndex(app.getSelectedSmsPhoneIndex() < app.getSmsPhoneList().size() - 1 ? app.getSelectedSmsPhoneIndex() + 1 : 0);
            return;
        }
        if (loginDialog != null && loginDialog.isShowing()) loginDialog.dismiss();
        loginDialog = JDialog.showDialog(ActivityRegister.this, app.getString(R.string.note),
                app.getString(R.string.login_register_sms_fail),
                app.getString(R.string.ok),
                null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loginDialog.dismiss();
                    }
                }, false, null);
    }

    public final void toSmsFailureFragment(String message) {
        // The 30-second alert is closed first, so it does not sit on top of the fragment.
        if (!isDestroy() && !isFinishing() && loading30SecondAlert != null && loading30SecondAlert.isShowing())
            loading30SecondAlert.dismiss();
        SmsFailureFragment fragment = new SmsFailureFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg", message);
        fragment.setArguments(bundle);
        startFragment(fragment, "smsFailureFragment", true);
        // While the fragment is shown, the login counts as background. Its callback clears the
        // flag, stops any login, then goes to "SMS" or "Phone" registration. Other actions only
        // stop the login.
        isBackgroundLogin = true;
        fragment.setCallBack(new SmsFailureFragment.CallBackData() {
            @Override
            public void callBackData(String action) {
                isBackgroundLogin = false;
                stopLogin(false, "");
                if (action.equals("SMS")) {
                    btnSmsReg.performClick();
                } else if (action.equals("Phone")) {
                    isSmsLogin = false;
                    Intent intent = new Intent(ActivityRegister.this, ActivityPhoneRegister.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void onLoginSuccess() {
        // Call-car builds must also get a car filter. A null response means the user is logged out
        // and the screen closes after a dialog.
        if (TaxiApp.isCallCar()) {
            AsyncTask asyncTask = new CallCarFilterGet(app, new OnTaskCompleted<CallCarFilterGet.Response>() {
                @Override
                public void onTaskCompleted(CallCarFilterGet.Response resp) {
                    if (resp != null) {
                        callCarFilter = resp;
                        actionLogin();
                    } else {
                        UiHelper.logout(ActivityRegister.this, false);
                        JDialog.showDialog(ActivityRegister.this, null, "您不是合作會員。", -1, app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }
                }
            }).executeOnExecutor(Executors.newSingleThreadExecutor(), "");
            return;
        }
        // Reports the successful SMS login. Any non-null reply sets "isSmsLoginSuccess".
        SmsLoginState smsLoginState = new SmsLoginState(app, new OnTaskCompleted<String>() {
            @Override
            public void onTaskCompleted(String result) {
                if(result != null)
                    app.getSharedPreferences("PickTeam", MODE_PRIVATE).edit().putBoolean("isSmsLoginSuccess", true).apply();
            }
        });
        smsLoginState.executeOnExecutor(Executors.newSingleThreadExecutor(), smsLoginState.new Request(true, ""));

        if(isBackgroundLogin) {
            JDialog.showDialog(ActivityRegister.this, app.getString(R.string.note),
                    app.getString(R.string.login_register_sms_late_success),
                    -1, app.getString(R.string.next),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            actionLogin();
                            dialog.dismiss();
                        }
                    });
        }
        else
            actionLogin();
    }

    private void actionLogin() {
        // Finishes the login setup, opens Controller and closes this screen.
        DoLogin.onLoginSuccess(app, ActivityRegister.this, callCarFilter);

        Intent intent = new Intent(ActivityRegister.this, Controller.class);
        startActivity(intent);
        finish();
    }

    public final void doCallcarRegister(String phone, String password) {
        // The loading dialog is shown after the task starts and is cancelled only on the two
        // failure paths. On success, the password is stored as "callcar_password" and a single
        // login runs with the phone and an empty password.
        new CallcarPasswordRegister(app, resp -> {
            if (resp == null) {
                JDialog.showDialog(ActivityRegister.this, app.getString(R.string.note), app.getString(R.string.no_resp), -1, app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                JDialog.cancelLoading();
            } else {
                if (resp.isSuccess()) {
                    getSharedPreferences("PickTeam", MODE_PRIVATE).edit().putString("callcar_password", password).apply();
                    loginDur = new ArrayList<>();
                    doLogin(phone, "");
                } else {
                    JDialog.showDialog(ActivityRegister.this, app.getString(R.string.note), resp.getMsg(), -1, app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    JDialog.cancelLoading();
                }
            }
        }).executeOnExecutor(Executors.newSingleThreadExecutor(), phone, password);
        JDialog.showLoading(ActivityRegister.this);
    }

    public final void checkSimCountry() {
        // Without phone permission, this only requests it. onRequestPermissionsResult with code
        // 916 later calls this method again.
        if (checkPhoneNumberPermission()) {
            TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String simCountry = mTelephonyManager.getSimCountryIso();
            // An empty SIM country ISO counts as TW, as do "tw" and "TW".
            if (simCountry.equals("tw") || simCountry.equals("TW") || simCountry.equals("")) {
                app.setSimCountryTW(true);
            } else {
                app.setSimCountryTW(false);
            }
        } else {
            requestPhoneNumberPermission();
        }
    }

    /**
     * True only when the permission is held and the SIM country ISO is empty. doSmsSend uses this
     * to pick the international SMS number.
     */
    private boolean checkSimCountryNone(){
        if (checkPhoneNumberPermission()) {
            TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String simCountry = mTelephonyManager.getSimCountryIso();
            if (simCountry.equals(""))
                return true;
            else
                return false;
        }
        return false;
    }

    public final void setRegButtonEnable(boolean enable) {//註冊按鈕狀態
        // Disabled buttons are shown at 0.6 alpha.
        if (enable) {
            btnSmsReg.setAlpha(1f);
            btnSmsReg.setEnabled(true);
            btnSmsRegEN.setAlpha(1f);
            btnSmsRegEN.setEnabled(true);
            btnPhoneRegEN.setAlpha(1f);
            btnPhoneRegEN.setEnabled(true);
        } else {
            btnSmsReg.setAlpha(0.6f);
            btnSmsReg.setEnabled(false);
            btnSmsRegEN.setAlpha(0.6f);
            btnSmsRegEN.setEnabled(false);
            btnPhoneRegEN.setAlpha(0.6f);
            btnPhoneRegEN.setEnabled(false);
        }
    }

    public void setBackgroundLogin(boolean backgroundLogin) {
        // The flag changes only when no retries are queued, so a retry run in progress keeps its
        // mode.
        if (loginDur.isEmpty())
            this.isBackgroundLogin = backgroundLogin;
    }

    public final void registerSmsSetting(SmsOpenRandomSeqNoGet.Response result){
        AsyncTask asyncTask = new RegisterSmsSetting(app, new OnTaskCompleted<Boolean>() {
            @Override
            public void onTaskCompleted(Boolean newSmsMsg) {
                // The server's number is used only when there is no phone list yet. The message is
                // replaced only when the task returns true. The dialog is shown even when result
                // is null.
                if (result != null) {
                    if (app.getSmsPhoneList() == null)
                        app.setSmsPhoneList(new ArrayList<>(Arrays.asList(result.getPhone())));
                    if (newSmsMsg)
                        app.setSmsMsg(result.getSmsMsg());
                }
                doSmsSend();
            }
        }).executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[]{});
    }

    public final void doSmsSend(){
        // Set before the dialog opens, so any later login failure takes the SMS path in
        // showLoginFailDialog.
        isSmsLogin = true;
        String title, msg;
        title = app.getString(R.string.login_register_sms);
        msg = app.isSimCountryTW() ? app.getString(R.string.login_register_sms_msg) : app.getString(R.string.login_register_sms_msg_sim_not_tw);
        JDialog.showMsgGravityLeftDialog(ActivityRegister.this, title, msg,
                -1, app.getString(R.string.login_register_agree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // A missing or short uuid (under 5 characters) is only logged. Sending
                            // goes ahead anyway.
                            if (app.getUuid() == null || app.getUuid().length() < 5) {
                                CrashUtil.logException(new RuntimeException("uuid_empty"));
                            }
                            // This timestamp starts the 60000 ms window that onActivityResult
                            // checks for request 512.
                            getSharedPreferences("PickTeam", MODE_PRIVATE).edit()
                                    .putLong("sms_login", System.currentTimeMillis()).apply();
                            String twSmsPhone;
                            // Without a phone list, the international number is used when the SIM
                            // is not TW or its ISO is empty.
                            twSmsPhone = (!app.isSimCountryTW() || checkSimCountryNone())
                                    ? app.getLoginSettings().getSmsRegPhoneIntl()
                                    : app.getLoginSettings().getSmsRegPhone();
                            if (app.getSmsPhoneList() != null && app.getSmsPhoneList().size() > 0) {
                                twSmsPhone = app.getSmsPhoneList().get(app.getSelectedSmsPhoneIndex());
                                // Non-TW SIMs get the number in international form: the first
                                // digit is dropped and 9 digits are kept. Example: "0912345678"
                                // becomes "+886912345678". A shorter number throws, and the catch
                                // below drops it.
                                twSmsPhone = app.isSimCountryTW() || checkSimCountryNone() ? twSmsPhone : "+886" + twSmsPhone.substring(1, 10);
                            }
                            // The server message is preferred. Otherwise the body is built from
                            // the encoded uuid, the app type and a return note.
                            String msg = app.getSmsMsg() != null ? app.getSmsMsg() : String.format("#7*%s*android*%s*%s",
                                    SmsFieldCoder.Encode(app.getUuid()),
                                    app.getString(R.string.appTypeNew),
                                    app.getString(R.string.login_register_sms_back_msg));
                            String scheme = "smsto:" + twSmsPhone;

                            Uri uri = Uri.parse(scheme);
                            Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                            Bundle bundle = new Bundle();
                            bundle.putString("sms_body", msg);
                            i.putExtras(bundle);
                            PackageManager packageManager = getPackageManager();
                            // The messaging app opens only if some activity handles smsto. If none
                            // does, a dialog shows the number and offers to copy the body to the
                            // clipboard.
                            if (i.resolveActivity(packageManager) != null) startActivityForResult(i, 512);
                            // SmsInit is sent for the chosen number in both cases.
                            smsInit(twSmsPhone);
                            if (i.resolveActivity(packageManager) == null) {
                                String smsBody = msg;
                                JDialog.showDialog(ActivityRegister.this, app.getString(R.string.note),
                                        app.getString(R.string.login_register_no_intent_msg).replace("@phone", twSmsPhone),
                                        app.getString(R.string.login_register_sms_copy_msg),
                                        null, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                ClipData clip = ClipData.newPlainText("text label", smsBody);
                                                clipboard.setPrimaryClip(clip);
                                            }
                                        },
                                        false, null, -1);
                            }
                            // These flags are set only after a successful launch, and they arm the
                            // result check for request 512.
                            pickTeamSetting.edit().putBoolean("isSMSRegister", true).apply();
                            pickTeamSetting.edit().putBoolean("isSmsLoginSuccess", false).apply();
                        } catch (Exception e) {
                        }
                    }
                }, app.getString(R.string.back),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public final void smsInit(String twSmsPhone) {
        SmsInit initTask = new SmsInit(app, new OnTaskCompleted<Boolean>() {
            @Override
            public void onTaskCompleted(Boolean result) {
                // A false result triggers another SmsInit for the same number. The counter lives
                // on the activity and is not reset here, so at most two retries happen during the
                // activity's life.
                if(!result && smsInitRetryCount < 2) {
                    smsInitRetryCount++;
                    smsInit(twSmsPhone);
                }
            }
        });
        initTask.executeOnExecutor(Executors.newSingleThreadExecutor(), initTask.new Request(twSmsPhone));
    }

    public final void showLoadingAlert(int sec) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // A wait over 30 s shows a plain loading dialog for sec minus 30 seconds, then calls
        // itself with 30. Example: sec 50 gives 20 s of loading, then the 30-second alert.
        if(sec > 30) {
            loginDialog = JDialog.showDialog(ActivityRegister.this, true, null, app.getString(R.string.login_register_sms_loading), Gravity.CENTER_VERTICAL, new Object[]{});
            countDownTimer = new CountDownTimer((sec - 30) * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    countDownTimer.cancel();
                    if(loginDialog != null && loginDialog.isShowing())
                        loginDialog.dismiss();
                    showLoadingAlert(30);
                }
            };
            countDownTimer.start();
            return;
        }

        // The alert offers to resend the SMS or switch to phone registration. It is created before
        // the timer, which may close it later.
        loading30SecondAlert = JDialog.showDialog(ActivityRegister.this,
                true,
                app.getString(R.string.note),
                app.getString(R.string.login_register_sms_loading_30_second),
                -1,
                app.getString(R.string.login_register_agree),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        btnSmsReg.performClick();
                        dialog.dismiss();
                    }
                },
                app.getString(R.string.login_register_sms_loading_30_second_change_phone_register),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isBackgroundLogin = true;
                        isSmsLogin = false;
                        Intent intent = new Intent(ActivityRegister.this, ActivityPhoneRegister.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

        countDownTimer = new CountDownTimer(sec * 1000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            // When the wait ends, SmsLoginState is asked for the result. A non-empty reply opens
            // SmsFailureFragment, and otherwise the alert is dismissed if the activity is still
            // alive.
            public void onFinish() {
                cancel();
                SmsLoginState smsLoginState = new SmsLoginState(app, new OnTaskCompleted<String>() {
                    @Override
                    public void onTaskCompleted(String result) {
                        if(result != null && result.length() > 0)
                            toSmsFailureFragment(result);
                        else if(!isDestroy() && !isFinishing() && loading30SecondAlert != null && loading30SecondAlert.isShowing())
                            loading30SecondAlert.dismiss();
                    }
                });
                smsLoginState.executeOnExecutor(Executors.newSingleThreadExecutor(), smsLoginState.new Request(false, ""));
            }
        }.start();
    }
}
