/*
 * The Application: the one object every screen and task reaches through getApplicationContext().
 * It holds the signed-in member and the server settings from the last login (profile, dispatch,
 * map, pay, ads, recommend), the works (rides) the app follows and the one in focus, the data
 * handed between screens (scheme page, pay beans, SMS login data), and the service addresses.
 * onCreate restores what the "PickTeam" preferences keep, so a restarted process knows its member.
 */
package com.obtetec.gettaxi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;

import com.danikula.videocache.HttpProxyCacheServer;
import com.obtetec.gettaxi.asynctask.GetCouponV8;
import com.obtetec.gettaxi.asynctask.ZendeskLogin;
import com.obtetec.gettaxi.bean.AppParam;
import com.obtetec.gettaxi.bean.CouponAlert;
import com.obtetec.gettaxi.bean.DriverCannedMsg;
import com.obtetec.gettaxi.bean.GpsRangeBean;
import com.obtetec.gettaxi.bean.NeedCard;
import com.obtetec.gettaxi.bean.OffCarAudio;
import com.obtetec.gettaxi.bean.PayCouponBean;
import com.obtetec.gettaxi.bean.TmpMpayBean;
import com.obtetec.gettaxi.bean.TmpPageBean;
import com.obtetec.gettaxi.bean.TwddCancelReason;
import com.obtetec.gettaxi.bean.UpdateAlert;
import com.obtetec.gettaxi.bean.VirtualCouponTitle;
import com.obtetec.gettaxi.bean.WebCallCarConfig;
import com.obtetec.gettaxi.data.AdSettings;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.DispatchSettings;
import com.obtetec.gettaxi.data.LoginSettings;
import com.obtetec.gettaxi.data.MPayMethodItem;
import com.obtetec.gettaxi.data.MemberProfile;
import com.obtetec.gettaxi.data.PaySettings;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.ws.Recommend;
import com.obtetec.gettaxi.ws.TaskApi;
import com.obtetec.gettaxi.ws.UserOption;
import com.obtetec.net.OneWayHash;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.GetMeApplication;
import com.obtetec.util.NotificationTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class TaxiApp extends GetMeApplication implements BkgndFrgndDelegate {

    // Service addresses that more than one task or screen uses.
    public static final String URL_APP_LINK_TRACK = "https://up.api.example/api/appLinkTrack";
    public static final String URL_DELETE_LOGIN_BLACK = "https://cc.taxi-hub.example/ccapp/cgi/get.do/loginBlackDel";
    public static final String URL_GET_CANCELLATION = "https://cc.taxi-hub.example/ccapp/cgi/get.do/cancelFeeGet";
    public static final String URL_GET_CANCELLATION_REASON = "https://cc.taxi-hub.example/ccapp/cgi/get.do/cancelReasonGet";
    public static final String URL_ZENDESK_LOGIN = "https://api.example/zendesk/login";
    public static final String URL_ZENDESK_UPDATE_FIELDS = "https://helpdesk.example/api/v2/tickets/{ticket}.json";
    public static final String URL_168_RENT = "https://rent.api.example/api/Passenger/VerifyUuid";
    public static final String URL_168_RENT_SING_IN = "https://rent.api.example/api/Passenger/SignIn";
    public static final String URL_168_RENT_REGISTER = "https://rent.api.example/api/Passenger/Register";
    public static final String URL_API_CUSTOMER = "https://rental-backend.example/api/";
    public static final String URL_Image = "https://rental-backend.example/api/Image/Upload";

    /**
     * Card payment servers: [0] the general one, [1] the one for pay types 2 and 3.
     */
    public static final String[] mTapPay = {"https://tappay.pay.example", "https://tappay2.pay.example"};

    /**
     * The driver's canned messages the rider picked for the current call.
     */
    public static ArrayList<DriverCannedMsg> mDriverCannedMsgs = new ArrayList<>();

    private static TaxiApp instance;

    /**
     * Runs the app-level background tasks; idle threads end on their own.
     */
    private static final ExecutorService TASK_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Card-pay page state shared by the pay screens.
     */
    public TmpMpayBean mTmpMpayBean = new TmpMpayBean();
    /**
     * The in-app pay methods built from the "mpay_param" reply; null until UiHelper.getMPayMethod
     * builds it, and dropped when a new reply comes.
     */
    public MpayMethod mMpayMethod;
    public TmpPayBean mTmpPayBean = new TmpPayBean();
    public Tmp mTmp = new Tmp();
    public WebService webService = new WebService();

    public boolean isCallMoreCarVerify;
    public boolean isSyncRedoWid;
    public boolean isShowRecommend;
    private boolean simCountryTW;

    public JSONObject injson;
    /**
     * The referral settings of the last login; screens read and update its fields directly.
     */
    public Recommend recommend;
    public ArrayList<TwddCancelReason> twddReasons;
    public ArrayList<TwddCancelReason> twddMatchReasons;

    private boolean loginSuccess;
    private MemberProfile memberProfile;
    private DispatchSettings dispatchSettings;
    private PaySettings paySettings;
    private AdSettings adSettings;
    private UserOption userOption;
    private LoginSettings loginSettings = new LoginSettings(new JSONObject());
    private UpdateAlert updateAlert;
    private CouponAlert couponAlert;
    private VirtualCouponTitle virtualCouponTitle;
    private AppParam appParam;
    private TmpPageBean tmpPageBean;
    private Bundle schemeData;
    private HashMap<String, Work> workList;
    private Work focusWork;
    private ArrayList<PayCouponBean> couponList;
    private ArrayList<Address> airportPickupList;
    private ArrayList<BookingSetting> bookingSettingList;
    private ArrayList<String> busyBusiness;
    private ArrayList<GpsRangeBean> regionList;
    private ArrayList<WebCallCarConfig> webCallCarConfigList;
    private final HashMap<String, ArrayList<String>> adClickEventMap = new HashMap<>();
    private String localeStr;
    private String uuid;
    private String selectedTicketId = "";
    private ArrayList<String> smsPhoneList;
    private String smsMsg;
    private int selectedSmsPhoneIndex;
    private boolean isEnableNoMeter;
    private boolean answerOnCar;
    private boolean showPreFareAlert;
    private boolean agreeNoMeterFare;
    private NeedCard needCard;
    private OffCarAudio offCarAudio;
    private String page = "";
    private String rentToken = "";
    private String rentAccessToken = "";
    private String rentRefreshToken = "";
    private HttpProxyCacheServer proxy;

    /**
     * The app's own objects (profile, settings) read resources and preferences through this context
     * while they are built, so it is set before GetMeApplication.onCreate builds its map setting.
     */
    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        BkgndFrgndHandler handler = new BkgndFrgndHandler(this);
        registerActivityLifecycleCallbacks(handler);
        registerComponentCallbacks(handler);
        registerActivityLifecycleCallbacks(this);
        NotificationTool.setNotificationChannel(this);

        SharedPreferences pref = getSharedPreferences("PickTeam", MODE_PRIVATE);
        uuid = pref.getString("uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            pref.edit().putString("uuid", uuid).apply();
        }
        localeStr = pref.getString("locale", Locale.getDefault().toString());
        TaskApi.mDefaultLocale = localeStr;
        memberProfile = new MemberProfile(getResources());
        dispatchSettings = new DispatchSettings();
        paySettings = new PaySettings();
        adSettings = new AdSettings();
        recommend = new Recommend();
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * The call-car build is the same code under its own package.
     */
    public static boolean isCallCar() {
        return "com.obtetec.callcar".equals(instance.getPackageName());
    }

    /**
     * The call-car build made for the fleet's own devices (app type "tmcCallCar").
     */
    public static boolean isTmcCallCar() {
        return isCallCar() && "tmcCallCar".equals(instance.getString(R.string.appTypeNew));
    }

    public static String getUserAgent() {
        return "GetTaxi/" + instance.getVersionName()
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * The phone number as the login server takes it: a one-way hash, never the number itself.
     */
    public static String getEncodePhone(String phone) {
        return OneWayHash.Hash256(phone);
    }

    /**
     * Asks the user to make this app the default SMS app; the answer comes back to the activity
     * under requestCode + 1.
     */
    public static void changeDefaultSms(Activity activity, int requestCode) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = activity.getSystemService(RoleManager.class);
            intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
        } else {
            intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, activity.getPackageName());
        }
        activity.startActivityForResult(intent, requestCode + 1);
    }

    /**
     * Removes the login-password messages ("tmcCC*...") from the SMS store once they are read;
     * only the default SMS app may do this.
     */
    public static void deleteSms() {
        instance.getContentResolver().delete(Telephony.Sms.CONTENT_URI, "body LIKE ?", new String[]{"tmcCC*%"});
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    /**
     * Marks the member as signed in for this process and signs in to customer service chat.
     */
    public void loginSuccess() {
        loginSuccess = true;
        // ZendeskLogin sends the stored customer id, which GetMemberProfile may not have saved yet
        if (memberProfile.getCustId().length() > 0) getSharedPreferences("PickTeam", MODE_PRIVATE).edit().putString("cust_id", memberProfile.getCustId()).apply();
        new ZendeskLogin(this, token -> {
            if (token != null && !token.isEmpty()) {
                ZendeskManager.Companion.initializeZendesk(this, getString(R.string.zendesk_channel_key), token);
            }
        }).executeOnExecutor(TASK_EXECUTOR);
    }

    /**
     * Signs the member out for this process: the next screen sends the user to the launcher.
     */
    public void logout() {
        loginSuccess = false;
        memberProfile = new MemberProfile(getResources());
        workList = null;
        focusWork = null;
        couponList = null;
    }

    /**
     * Fetches the member's coupons in the background and keeps the list for the pay screens.
     */
    public void getCouponV8() {
        GetCouponV8 task = new GetCouponV8(this, result -> {
            if (result != null) couponList = result;
        });
        task.executeOnExecutor(TASK_EXECUTOR, task.new Request("", "C", "0"));
    }

    public String getCouponTimeStamp() {
        return getSharedPreferences("PickTeam", MODE_PRIVATE).getString("couponTimeStamp", "");
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : 0;
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            CrashUtil.logException(e);
            return null;
        }
    }

    public String getUuid() {
        return uuid;
    }

    public String getFcmToken() {
        return getSharedPreferences("PickTeam", MODE_PRIVATE).getString("fcmToken", "");
    }

    @SuppressLint("HardwareIds")
    public String getIdTrace() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getHandle() {
        return webService.mHandle;
    }

    public String getPhone() {
        return memberProfile.getPhone();
    }

    public String getShortPhone() {
        return memberProfile.getShortPhone();
    }

    public String getPassword() {
        return memberProfile.getPassword();
    }

    public String getGroup() {
        return memberProfile.getGroup();
    }

    public MemberProfile getMemberProfile() {
        return memberProfile;
    }

    public void setMemberProfile(MemberProfile memberProfile) {
        this.memberProfile = memberProfile;
    }

    public DispatchSettings getDispatchSettings() {
        return dispatchSettings;
    }

    public void setDispatchSettings(DispatchSettings dispatchSettings) {
        this.dispatchSettings = dispatchSettings;
    }

    public PaySettings getPaySettings() {
        return paySettings;
    }

    public void setPaySettings(PaySettings paySettings) {
        this.paySettings = paySettings;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public Recommend getRecommend() {
        return recommend;
    }

    public void setRecommend(Recommend recommend) {
        this.recommend = recommend;
    }

    public UserOption getUserOption() {
        return userOption;
    }

    public void setUserOption(UserOption userOption) {
        this.userOption = userOption;
    }

    public LoginSettings getLoginSettings() {
        return loginSettings;
    }

    public void setLoginSettings(LoginSettings loginSettings) {
        this.loginSettings = loginSettings;
    }

    public UpdateAlert getUpdateAlert() {
        return updateAlert;
    }

    public void setUpdateAlert(UpdateAlert updateAlert) {
        this.updateAlert = updateAlert;
    }

    public CouponAlert getCouponAlert() {
        return couponAlert;
    }

    public void setCouponAlert(CouponAlert couponAlert) {
        this.couponAlert = couponAlert;
    }

    public VirtualCouponTitle getVirtualCouponTitle() {
        return virtualCouponTitle;
    }

    public void setVirtualCouponTitle(VirtualCouponTitle virtualCouponTitle) {
        this.virtualCouponTitle = virtualCouponTitle;
    }

    public AppParam getAppParam() {
        return appParam;
    }

    public void setAppParam(AppParam appParam) {
        this.appParam = appParam;
    }

    public TmpPageBean getTmpPageBean() {
        return tmpPageBean;
    }

    public void setTmpPageBean(TmpPageBean tmpPageBean) {
        this.tmpPageBean = tmpPageBean;
    }

    /**
     * The page a deep link or a push asked for, with its "time"; Controller opens it on resume.
     */
    public Bundle getSchemeData() {
        return schemeData;
    }

    public void setSchemeData(Bundle schemeData) {
        this.schemeData = schemeData;
    }

    public HashMap<String, Work> getWorkList() {
        return workList;
    }

    /** Null (GetWorkIdList: the server has no works) leaves an empty list, which callers add to. */
    public void setWorkList(HashMap<String, Work> workList) {
        this.workList = workList != null ? workList : new HashMap<>();
    }

    public Work getFocusWork() {
        return focusWork;
    }

    public void setFocusWork(Work focusWork) {
        this.focusWork = focusWork;
    }

    public ArrayList<PayCouponBean> getCouponList() {
        return couponList;
    }

    public void setCouponList(ArrayList<PayCouponBean> couponList) {
        this.couponList = couponList;
    }

    public ArrayList<Address> getAirportPickupList() {
        return airportPickupList;
    }

    public void setAirportPickupList(ArrayList<Address> airportPickupList) {
        this.airportPickupList = airportPickupList;
    }

    public ArrayList<BookingSetting> getBookingSettingList() {
        return bookingSettingList;
    }

    public void setBookingSettingList(ArrayList<BookingSetting> bookingSettingList) {
        this.bookingSettingList = bookingSettingList;
    }

    public ArrayList<String> getBusyBusiness() {
        return busyBusiness;
    }

    public void setBusyBusiness(ArrayList<String> busyBusiness) {
        this.busyBusiness = busyBusiness;
    }

    public ArrayList<GpsRangeBean> getRegionList() {
        return regionList;
    }

    public void setRegionList(ArrayList<GpsRangeBean> regionList) {
        this.regionList = regionList;
    }

    /**
     * The web call-car settings, fetched when that screen first opens.
     */
    public ArrayList<WebCallCarConfig> getWebCallCarConfigList() {
        return webCallCarConfigList;
    }

    public void setWebCallCarConfigList(ArrayList<WebCallCarConfig> webCallCarConfigList) {
        this.webCallCarConfigList = webCallCarConfigList;
    }

    /**
     * Per place an ad is shown in, the ads whose show event was already sent.
     */
    public HashMap<String, ArrayList<String>> getAdClickEventMap() {
        return adClickEventMap;
    }

    public String getLocaleStr() {
        return localeStr;
    }

    public void setLocaleStr(String localeStr) {
        this.localeStr = localeStr;
        TaskApi.mDefaultLocale = localeStr;
    }

    public String getSelectedTicketId() {
        return selectedTicketId;
    }

    public void setSelectedTicketId(String selectedTicketId) {
        this.selectedTicketId = selectedTicketId;
    }

    public ArrayList<String> getSmsPhoneList() {
        return smsPhoneList;
    }

    public void setSmsPhoneList(ArrayList<String> smsPhoneList) {
        this.smsPhoneList = smsPhoneList;
    }

    public String getSmsMsg() {
        return smsMsg;
    }

    public void setSmsMsg(String smsMsg) {
        this.smsMsg = smsMsg;
    }

    public int getSelectedSmsPhoneIndex() {
        return selectedSmsPhoneIndex;
    }

    public void setSelectedSmsPhoneIndex(int selectedSmsPhoneIndex) {
        this.selectedSmsPhoneIndex = selectedSmsPhoneIndex;
    }

    public boolean isSimCountryTW() {
        return simCountryTW;
    }

    public void setSimCountryTW(boolean simCountryTW) {
        this.simCountryTW = simCountryTW;
    }

    public boolean isSyncRedoWid() {
        return isSyncRedoWid;
    }

    public void setSyncRedoWid(boolean syncRedoWid) {
        isSyncRedoWid = syncRedoWid;
    }

    public boolean isEnableNoMeter() {
        return isEnableNoMeter;
    }

    public void setIsEnableNoMeter(boolean enableNoMeter) {
        isEnableNoMeter = enableNoMeter;
    }

    public boolean isAnswerOnCar() {
        return answerOnCar;
    }

    public void setAnswerOnCar(boolean answerOnCar) {
        this.answerOnCar = answerOnCar;
    }

    /**
     * Whether the ride screen still owes the rider the estimated-fare notice of this call.
     */
    public boolean isShowPreFareAlert() {
        return showPreFareAlert;
    }

    public void setShowPreFareAlert(boolean showPreFareAlert) {
        this.showPreFareAlert = showPreFareAlert;
    }

    /**
     * Whether the rider has agreed to ride without a meter fare this time.
     */
    public boolean isAgreeNoMeterFare() {
        return agreeNoMeterFare;
    }

    public void setAgreeNoMeterFare(boolean agreeNoMeterFare) {
        this.agreeNoMeterFare = agreeNoMeterFare;
    }

    /**
     * The kinds of call for which a disability card must be shown, from the login follow-up.
     */
    public NeedCard getNeedCard() {
        return needCard;
    }

    public void setNeedCard(NeedCard needCard) {
        this.needCard = needCard;
    }

    /**
     * The notice played when the rider gets off, for the current ride.
     */
    public OffCarAudio getOffCarAudio() {
        return offCarAudio;
    }

    public void setOffCarAudio(OffCarAudio offCarAudio) {
        this.offCarAudio = offCarAudio;
    }

    /**
     * The page a ride notice leads to (wid_call_cs, wid_chatroom, wid_call_driver ...).
     */
    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getRentToken() {
        return rentToken;
    }

    public void setRentToken(String rentToken) {
        this.rentToken = rentToken;
    }

    public String getRentAccessToken() {
        return rentAccessToken;
    }

    public void setRentAccessToken(String rentAccessToken) {
        this.rentAccessToken = rentAccessToken;
    }

    public String getRentRefreshToken() {
        return rentRefreshToken;
    }

    public void setRentRefreshToken(String rentRefreshToken) {
        this.rentRefreshToken = rentRefreshToken;
    }

    /**
     * The local proxy that caches the ad videos, made on first use.
     */
    public HttpProxyCacheServer getProxy() {
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(this);
        }
        return proxy;
    }

    /**
     * The in-app pay methods offered after a ride.
     */
    public static class MpayMethod {
        public ArrayList<MPayMethodItem> mMPayMethodItem = new ArrayList<>();
    }

    /**
     * What the QR-code pay and the network check hand on between screens.
     */
    public static class TmpPayBean {
        public String mWorkId;
        public int scanType;
        public boolean isNetChecked;
        public String QRCode;
        public String productId;
        public String salesId;
        public String shopId;
        public String target;
    }

    /**
     * The driver's canned messages from the server and the call being set up.
     */
    public static class Tmp {
        public ArrayList<DriverCannedMsg> DriverMsg = new ArrayList<>();
        public DispatchInfo mDispatchInfo;
    }
}
