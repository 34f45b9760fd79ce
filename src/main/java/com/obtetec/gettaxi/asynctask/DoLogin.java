/*
 * Logs a member in and turns the server's reply into app-wide state. doInBackground builds one
 * JSON request from the given phone and password, plus device, version and profile data held by
 * the TaxiApp and the "PickTeam" preferences. It posts the request and hands the listener either
 * an accepted reply or the login JSON cached under "loginJson". initParameters takes such a reply,
 * rebuilds the profile, user option, dispatch, map and pay settings, and saves credentials and
 * version data that the next doInBackground reads back. onLoginSuccess reads the dispatch settings
 * and recommend data installed on the app, starts the follow-up background fetches, and calls
 * app.loginSuccess() last.
 */
package com.obtetec.gettaxi.asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.BaseAsyncTask;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.chatting.utils.ChatManager;
import com.obtetec.gettaxi.chatting.utils.MqttManager;
import com.obtetec.gettaxi.data.DispatchSettings;
import com.obtetec.gettaxi.data.LoginSettings;
import com.obtetec.gettaxi.data.MapApiSetting;
import com.obtetec.gettaxi.data.MemberProfile;
import com.obtetec.gettaxi.data.PaySettings;
import com.obtetec.gettaxi.data.ThirdPay;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.ws.Recommend;
import com.obtetec.gettaxi.ws.UserOption;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Input is phone then password. The result is the reply JSON, or null when neither the server nor
 * the cache yields one.
 */
public class DoLogin extends BaseAsyncTask<String, Void, JSONObject> {
    public TaxiApp app;
    /**
     * Called on the main thread with the result even when that is null. It must not itself be
     * null, because onPostExecute calls it without a check.
     */
    public OnTaskCompleted<JSONObject> listener;

    public DoLogin(TaxiApp app, OnTaskCompleted<JSONObject> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public JSONObject doInBackground(String... args) {
        HttpConnection http = new HttpConnection();
        try {
            try {
                // An empty or missing uuid is only reported to crash logging and the login goes
                // ahead anyway. The empty catch keeps a failure in this check from stopping the
                // login.
                if (app.getUuid() == null || app.getUuid().length() == 0) {
                    CrashUtil.logException(new RuntimeException("uuid_empty"));
                }
            } catch (Exception e){}

            // 取得參數
            String phone = args[0];
            String password = args[1];
            String loginVersion = "";

            // 非剛切換手機號碼時才使用上次成功登入的 login_version
            if (phone.length() > 0 && phone.equals(app.getPhone())) {
                loginVersion = app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("login_version", "");
            }

            // 設定 post 資料
            JSONObject json = new JSONObject();
            json.put("lang", ""); // Don't care
            json.put("group", app.getMemberProfile().getGroup());
            json.put("uuid", app.getUuid());
            json.put("source", app.getString(R.string.appTypeNew));
            // Falls back to "packV2" both when the key is absent and when the stored value is an
            // empty string. getString returns its default only for a missing key, so the length
            // check covers the empty case.
            json.put("packid", app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("login_packid", "packV2").length() > 0 ? app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("login_packid", "packV2") : "packV2");
            json.put("encode_phone", TaxiApp.getEncodePhone(phone));
            json.put("enterprise_id", app.getMemberProfile().getEnterpriseId());
            json.put("password", password);
            json.put("os_type", "android");
            json.put("deviceToken", app.getFcmToken());
            json.put("tokenFcm", app.getFcmToken());
            json.put("version", String.valueOf(app.getVersionCode()));
            json.put("login_version", loginVersion);
            json.put("login_name", app.getVersionName());
            // initParameters stores version_info as a JSON string, and the "{}" default gives an
            // empty object. A corrupt stored value throws here, and the outer catch then returns
            // the cached login instead.
            json.put("version_info", new JSONObject(app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("version_info", "{}")));
            json.put("device_uuid", app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("uuid", ""));
            json.put("idtrace", app.getIdTrace() != null ? app.getIdTrace() : "");
            // The referral block is attached only while first_register is still true (it defaults
            // to true) and the member is not a guest. After an OK reply, initParameters clears the
            // flag, so the block stops being sent. home_page_mode is set to "map" here, before the
            // server has answered.
            if (app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getBoolean("first_register", true) && !app.getMemberProfile().isGuest()) {
                JSONObject refer = new JSONObject();
                refer.put("memid", phone);
                refer.put("OS", "android");
                refer.put("appType", app.getString(R.string.appTypeNew));
                refer.put("fcmToken", app.getFcmToken());
                refer.put("appver", String.valueOf(app.getVersionCode()));
                refer.put("activityId", app.getRecommend().getFirstLoginActId());
                refer.put("pushTitle", app.getRecommend().getFirstLoginPushTitle());
                refer.put("pushMsg", app.getRecommend().getFirstLoginPushMsg());
                refer.put("recommandCode", app.getRecommend().getFirstLoginRecommendCode());
                json.put("refer_json", refer);

                app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putString("home_page_mode", "map").apply();
            }

            // Profile details gathered before login go along as an update whenever a name is set.
            // name and sex are sent empty. org.json removes a key that is put with a null value,
            // so addrs is left out.
            if (app.getMemberProfile().getName().length() > 0) {
                JSONObject upd = new JSONObject();
                upd.put("name", "");
                upd.put("fm_name", app.getMemberProfile().getName());
                upd.put("sex", "");
                upd.put("month_of_birth", app.getMemberProfile().getBirthMonth());
                upd.put("year_of_birth", app.getMemberProfile().getBirthYear());
                upd.put("addrs", null);
                json.put("upd_mem_info", upd);
            }

            // The server takes the whole request as a single form field named json.
            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());

            // 連線 api
            http.setUrl("https://cc.taxi-hub.example/ccapp/cgi/get.do/packLoginV5");
            http.post(data);
            http.setTimeOut(20000);

            // An absent or empty response returns null straight away without trying the cache,
            // unlike the other failures below.
            if (http.getResponseData() == null || http.getResponseData().isEmpty()) {
                return null;
            }

            JSONObject result =  new JSONObject(http.getResponseData());

            // The reply is passed on unchanged when status is OK, STOP, or ERR with code 198, 199
            // or 299. code is only read for ERR, and a missing status or code key throws into the
            // catch.
            if("OK".equals(result.getString("status"))
                    || ("ERR".equals(result.getString("status")) && ("198".equals(result.getString("code")) || "199".equals(result.getString("code")) || "299".equals(result.getString("code"))))
                    || "STOP".equals(result.getString("status"))) {

                return result;
            }

            // Any other reply is swapped for the cached login JSON. An empty cache makes new
            // JSONObject("") throw, and the catch then tries the cache again and returns null.
            return new JSONObject(app.getSharedPreferences("loginJson", Context.MODE_PRIVATE).getString("loginJson", ""));

        } catch (Exception e) {
            // Network, parse and missing-key errors also fall back to the cache. The result is
            // null only when the cache is missing or unparsable.
            try {
                return new JSONObject(app.getSharedPreferences("loginJson", Context.MODE_PRIVATE).getString("loginJson", ""));
            } catch (Exception ex) {
                return null;
            }
        }
    }

    @Override
    public void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        // 通知 Activity 登入完成
        listener.onTaskCompleted(result);
    }

    /**
     * 初始化 login json
     *
     * @return success / stop / 伺服器錯誤代碼, 例外時回傳 unknow
     */
    public static String initParameters(Activity activity, JSONObject result) {
        // The activity's application context must be a TaxiApp. Otherwise the cast throws
        // ClassCastException, which is outside the try.
        TaxiApp app = (TaxiApp) activity.getApplicationContext();

        try {
            // 初始化推薦資料
            app.setRecommend(new Recommend(result, app.getRecommend()));

            if ("OK".equals(result.getString("status"))) {
                SharedPreferences pref = app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE);

                // Each settings object is rebuilt from the reply, with the current instance passed
                // as its last argument.
                app.setMemberProfile(new MemberProfile(app.getResources(), result, app.getMemberProfile()));
                app.setUserOption(new UserOption(result));
                app.setDispatchSettings(new DispatchSettings(result, app.getDispatchSettings()));
                app.setMapApiSetting(new MapApiSetting(result, app.getMapApiSetting()));
                app.setPaySettings(new PaySettings(result, app.getPaySettings()));
                // 初始化第三方支付
                ThirdPay.thirdPayManager(activity);

                // 正式會員登入成功
                String phone = app.getMemberProfile().getPhone();
                // These come from the profile just rebuilt from the reply, not from the
                // doInBackground arguments.
                String password = app.getMemberProfile().getPassword();
                String group = app.getMemberProfile().getGroup();

                // Only non-guests persist credentials and the reply. login_version, version_info
                // and login_packid feed the next request. If either of the first two keys is
                // missing, this throws, and the method returns "unknow" after the settings above
                // were already replaced.
                if (!app.getMemberProfile().isGuest()) {
                    pref.edit().putString("phone", phone)
                            .putString("password", password)
                            .putString("group", group)
                            .putString("login_json", result.toString())
                            .putString("login_version", result.getString("login_version"))
                            .putString("version_info", result.getJSONObject("version_info").toString())
                            .putString("login_packid", result.optString("login_packid", "packV2"))
                            .apply();
                }

                // 首次登入成功後清除 first_register 旗標
                if (app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getBoolean("first_register", true)) {
                    app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putBoolean("first_register", false).apply();
                }

                // 簡訊登入尚未成功時, 再次送出簡訊登入狀態
                if (!pref.getBoolean("isSmsLoginSuccess", true)) {
                    SmsLoginState task = new SmsLoginState(app, new OnTaskCompleted<String>() {
                        @Override
                        public void onTaskCompleted(String token) {
                            if (token != null) {
                                app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putBoolean("isSmsLoginSuccess", true).apply();
                            }
                        }
                    });
                    task.executeOnExecutor(Executors.newSingleThreadExecutor(), task.new Request(true, ""));
                }

                return "success";

            } else if ("STOP".equals(result.getString("status"))) {
                // STOP leaves profile and settings untouched; only the recommend data was
                // replaced.
                return "stop";
            } else {
                // Any other status, ERR included, stores LoginSettings built from the reply and
                // returns the server's code, for example "198". A reply without code throws and
                // yields "unknow".
                app.setLoginSettings(new LoginSettings(result));
                return result.getString("code");
            }
        }  catch (Exception e) {
            CrashUtil.logException(e);
            // The literal is spelled "unknow", matching the doc comment, so comparisons must use
            // that exact spelling.
            return "unknow";
        }
    }

    /**
     * 執行登入後初始化
     */
    public static void onLoginSuccess(TaxiApp app, BaseActivity activity, CallCarFilterGet.Response paymentPageGetResult) {
        // 呼叫車輛資訊, 僅呼叫車版本時設定
        if (TaxiApp.isCallCar()) {
            // The call-car info, service and business lists come from the given response only in
            // the call-car build. Otherwise paymentPageGetResult is never read in this method.
            app.getDispatchSettings().setCallCarInfo(paymentPageGetResult.getCallCarInfo(), null);
            app.getDispatchSettings().setService(CallCarFilterGet.filterService(app, paymentPageGetResult.getJsonService()));
            app.getDispatchSettings().setBusiness(CallCarFilterGet.filterBusiness(app, paymentPageGetResult.getJsonBusiness()));
        }

        // 在 Firebase Crashlytics 顯示手機號碼
        FirebaseCrashlytics.getInstance().setCustomKey("phone", app.getPhone());

        // A five-thread pool shared by the four tasks queued on it below.
        ExecutorService fullThreadPool = Executors.newFixedThreadPool(5);

        // 取得輔助資訊, 完成後於背景執行緒撈推薦人資料
        app.getCouponV8();
        // GetReferMessage starts only after GetAuxJson reports back, and only if the recommend
        // data asks for a referral check. isSuccess is ignored, so a failed aux fetch still leads
        // to it.
        GetAuxJson getAuxJson = new GetAuxJson(app, activity, new OnTaskCompleted<Boolean>() {
            @Override
            public void onTaskCompleted(Boolean isSuccess) {
                // 推薦人資料, 背景執行緒
                if (app.getRecommend().isRefChk()) {
                    new GetReferMessage(app).executeOnExecutor(Executors.newSingleThreadExecutor());
                }
            }
        });
        getAuxJson.executeOnExecutor(Executors.newSingleThreadExecutor());

        // 刷卡付款資訊
        new MPayParam(app).executeOnExecutor(fullThreadPool);

        // 取得推薦碼
        new GetRecommCode(app).executeOnExecutor(fullThreadPool);

        // 抓取呼叫車Call司機回報訊息
        new DoPromptOnCar(app).executeOnExecutor(fullThreadPool);

        // 取得司機常用回覆
        new GetDriverCannedMsg(app).executeOnExecutor(fullThreadPool);
        // shutdown() comes after all four tasks are queued, so they still run to completion while
        // the pool takes no new work.
        fullThreadPool.shutdown();

        // 取得乘車時的求助
        new OnCarHelp(app).executeOnExecutor(Executors.newSingleThreadExecutor());

        // 取得會員資料
        new GetMemberProfile(app, activity).executeOnExecutor(Executors.newSingleThreadExecutor());

        // 取得寄送電子發票信箱
        new GetEmail(app, null).executeOnExecutor(Executors.newSingleThreadExecutor());

        // 取得自動試搭條件
        new GetAutoCondConfig(app).executeOnExecutor(Executors.newSingleThreadExecutor());

        // 取得使用殘障卡狀態
        new GetNeedCardDflag(app).executeOnExecutor(Executors.newSingleThreadExecutor());

        // 取得APP參數(背景執行緒)
        new GetAppParam(app).executeOnExecutor(Executors.newSingleThreadExecutor());

        // 取得會員最後閱覽使用條款時間(背景執行緒)
        if (!app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getBoolean("isTermAgree", false)) {
            // The read time is fetched only until isTermAgree is stored as true; it defaults to
            // false.
            new GetTermReadTime(app).executeOnExecutor(Executors.newSingleThreadExecutor());
        }

        // AppLinkTrack(背景執行緒)
        if (app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).contains("appLinkTrackId")) {
            // Track updates run only when a track id was stored earlier.
            new AppLinkTrackUpdate(app).executeOnExecutor(Executors.newSingleThreadExecutor());
        }

        // Refer註冊Tarck(背景執行緒)
        if (app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).contains("referRegisterTrackId")) {
            new ReferRegisterTrackUpdate(app).executeOnExecutor(Executors.newSingleThreadExecutor());
        }

        // 向 api 詢問信用卡黑名單資訊, 並寫入 DB
        PayDB payDB = new PayDB(activity);
        // The local pay DB is read and closed before any blacklist request starts. Each callback
        // opens its own PayDB instance.
        payDB.open();
        ArrayList<String> tmpCardTypeList = new ArrayList<>();
        tmpCardTypeList.add("creditcard");
        ArrayList<PayCardBean> cardDataList = payDB.getCreditCardListByTypes(tmpCardTypeList);
        payDB.close();
        if (cardDataList != null && cardDataList.size() > 0) {
            for (final PayCardBean payCardBean : cardDataList) {
                // A null bean, or a token of ten characters or fewer, is skipped. An
                // eleven-character token is checked, and getCardToken must not return null.
                if (payCardBean != null && payCardBean.getCardToken().length() > 10) {
                    GetCreditPayBlackList getCreditPayBlackList = new GetCreditPayBlackList(app, new OnTaskCompleted<String>() {
                        @Override
                        public void onTaskCompleted(String msg) {
                            // Dismisses any loading dialog. It stores the blacklist message as the
                            // card's lock message, or writes "" when msg is null or empty, which
                            // clears an earlier lock message.
                            JDialog.cancelLoading();
                            PayDB payDB = new PayDB(activity);
                            payDB.open();
                            if (msg != null && msg.length() > 0) {
                                payDB.updateCreditCardLockMsg(payCardBean.getId(), msg);
                            } else {
                                payDB.updateCreditCardLockMsg(payCardBean.getId(), "");
                            }
                            payDB.close();
                        }
                    });
                    getCreditPayBlackList.executeOnExecutor(Executors.newSingleThreadExecutor(), getCreditPayBlackList.new Request(payCardBean.getCardToken()));
                }
            }
        }
        // The chat and MQTT singletons are obtained here, and app.loginSuccess() is the final
        // step.
        ChatManager.getInstance();
        MqttManager.getInstance();
        app.loginSuccess();
    }
}
