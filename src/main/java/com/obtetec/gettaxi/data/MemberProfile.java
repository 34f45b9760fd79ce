/*
 * Holds the signed-in member's account data, server-driven settings and messages, stored in the
 * "PickTeam" shared preferences. The one-argument constructor restores login fields and the cached
 * profile JSON from preferences. The server constructor then copies a previous instance over that
 * with setInit and overrides only the keys the server line contains. setMemberProfile parses
 * profile JSON, builds favorite addresses and writes the JSON back to preferences, so it serves
 * both to restore and to save. The phone is attached to Crashlytics reports, and a change between
 * the stored and the server phone is reported to Firebase Analytics.
 */
package com.obtetec.gettaxi.data;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.FavoriteBean;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MemberProfile {

    /**
     * Codes for title. setMemberProfile stores the "sex" value as received, without checking it
     * against this list.
     */
    public static final String[] TITLE_CODE = new String[]{"M","F","O"};
    public static String[] TITLE_NAME  =null;
    public Resources resources;
    /** for role -> "99" test user, "44" guest **/
    public String role;
    /** for json object: value -> "version_info->user_role" **/
    public String userRole;
    /**
     * Loaded from preference key "phone" and compared with the server's phone in the server
     * constructor.
     */
    public String phone;

    public String shortPhone;
    public String custId;

    public String password;

    /**
     * default:"B002"
     */
    public String group;

    public String enterpriseId;

    public String familyName;
    public String name;
    public String title;

    public String birthYear;
    public String birthMonth;
    public String mail;
    public boolean groupHunting; // 共乘開關
    public boolean mailConfirm; // true: Mail 已驗證

    /**
     * Favorites built from the profile's "addrs" list; entries that fail to parse are left out.
     */
    public ArrayList<FavoriteBean> address;

    public String testApi;

    public String bookingSettingErrMsg;
    public String bookingErrMsg;
    public String mPointRecSn;
    public String mPointErrMsg;

    public String getPayLogError;
    public String alertTitle;
    public String alertText;
    public String complainUrl;
    /**
     * Kept as a string and parsed by getChatTimeOut.
     */
    public String chatTimeOut;
    public String recharge;
    public boolean isInviteMission;
    public String reimburseUrl;
    public String chatTimeOutAlert;
    public ArrayList<HelpSideBar> helpSideBarList;

    public String realName;

    public boolean isShowAgreeTerm;

    /**
     * Filled from the cached profile or from the server's "cust_info"; getCustId prefers its
     * "custid" over the stored custId.
     */
    public JSONObject custInfo;
    public MemberProfile(Resources resources) {
        this.resources = resources;
        // Each field reopens the same preferences file; a missing key gives an empty string.
        phone = TaxiApp.getAppContext().getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("phone", "");
        shortPhone = TaxiApp.getAppContext().getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("short_phone", "");
        custId = TaxiApp.getAppContext().getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("custId", "");
        // Every occurrence of "_-_" is removed from the stored password before use.
        password = TaxiApp.getAppContext().getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("password", "").replace("_-_","");
        group = TaxiApp.getAppContext().getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("group", "B002");
        enterpriseId = TaxiApp.getAppContext().getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("enterprise_id", "");

        familyName = "";
        name = "";
        title = "M";
        birthYear = "";
        birthMonth = "";
        mail = "";
        groupHunting = true;
        mailConfirm = false;
        address = new ArrayList<>();
        try {
            // An absent cache reads as "{}", which setMemberProfile ignores because it is empty.
            // Malformed JSON is swallowed and the defaults above remain.
            String jsonStr = TaxiApp.getAppContext().getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("member_profile", "{}");
            JSONObject jsonObject = new JSONObject(jsonStr);
            setMemberProfile(jsonObject);
            // Skipped when parsing throws, because the exception jumps past it.
            FirebaseCrashlytics.getInstance().setCustomKey("phone", phone);
        }catch (JSONException e){
        }
        // These run after setMemberProfile, so they always end at their defaults here. This
        // includes custInfo, which is set back to null even when the cached profile held one.
        complainUrl = "";
        alertTitle = "";
        alertText = "";
        helpSideBarList = null;
        isInviteMission = false;
        recharge = "";
        reimburseUrl = "";
        chatTimeOut = "3600";
        isShowAgreeTerm = false;
        custInfo = null;

    }

    /**
     * Shallow copy: address, helpSideBarList and custInfo are shared with newObj, not duplicated.
     */
    public void setInit(MemberProfile newObj){
        resources = newObj.resources;
        role = newObj.role;
        userRole = newObj.userRole;
        phone = newObj.phone;
        shortPhone = newObj.shortPhone;
        custId = newObj.custId;
        password = newObj.password;
        group = newObj.group;
        enterpriseId = newObj.enterpriseId;
        familyName = newObj.familyName;
        name = newObj.name;
        title = newObj.title;
        birthYear = newObj.birthYear;
        birthMonth = newObj.birthMonth;
        mail = newObj.mail;
        groupHunting = newObj.groupHunting;
        mailConfirm = newObj.mailConfirm;
        address = newObj.address;
        alertTitle = newObj.alertTitle;
        alertText = newObj.alertText;
        helpSideBarList = newObj.helpSideBarList;
        isInviteMission = newObj.isInviteMission;
        recharge = newObj.recharge;
        reimburseUrl = newObj.reimburseUrl;
        chatTimeOut = newObj.chatTimeOut;
        isShowAgreeTerm = newObj.isShowAgreeTerm;
        custInfo = newObj.custInfo;
        bookingSettingErrMsg = newObj.bookingSettingErrMsg;
        bookingErrMsg = newObj.bookingErrMsg;
        mPointRecSn = newObj.mPointRecSn;
        mPointErrMsg = newObj.mPointErrMsg;
        testApi = newObj.testApi;
        getPayLogError = newObj.getPayLogError;
        complainUrl = newObj.complainUrl;
        chatTimeOut = newObj.chatTimeOut;
        chatTimeOutAlert = newObj.chatTimeOutAlert;
        realName = newObj.realName;
    }

    /**
     * Order matters. this(resources) loads from preferences, setInit then replaces all of that
     * with pre, and only keys present in line override afterwards. Absent keys keep pre's values,
     * or the preference values when pre is null.
     */
    public MemberProfile(Resources resources, JSONObject line, MemberProfile pre) throws JSONException {
        this(resources);
        if( pre!=null){
           setInit(pre);
        }
        // Set again because setInit copied pre's resources.
        this.resources = resources;

        // Captured before the server value replaces phone so the two can be compared. Example:
        // stored "A" and server "B" logs a diffPhone event with both values. An empty stored phone
        // never logs.
        String originPhone = phone;
        if (line.has("phone")) {
            phone = line.getString("phone");
        }

        try {
            // A failure while logging is recorded and does not stop parsing.
            if(originPhone.length() > 0 && !originPhone.equals(phone)){

                Bundle bundle = new Bundle();
                bundle.putString("originPhone", originPhone);
                bundle.putString("serverPhone", phone);

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(TaxiApp.getAppContext());
                mFirebaseAnalytics.logEvent("diffPhone", bundle);
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }



        if (line.has("short_phone")) {
            shortPhone = line.getString("short_phone");
        }

        if (line.has("custid")) {
            custId = line.optString("custid");
        }

        if (line.has("password")) {
            password = line.getString("password");
        }

        // user_role comes from a nested object; a version_info without it leaves userRole as
        // before.
        if(line.has("version_info")){
            JSONObject subObj = line.optJSONObject("version_info");
            if(subObj.has("user_role")){
                userRole = subObj.optString("user_role");
            }
        }

        if (line.has("role")) {
            role = line.getString("role");
        }

        if(line.has("group")){
            group = line.optString("group", "B002");
        }

        if(line.has("enterprise_id")){
            enterpriseId =  line.optString("enterprise_id", "");
        }

        if(line.has("test_api")){
            testApi =  line.optString("test_api", "");
        }

        if(line.has("alert_title")){
            alertTitle =  line.optString("alert_title", "");
        }

        if(line.has("alert_text")){
            alertText =  line.optString("alert_text", "");
        }
        // Runs after phone was overwritten, so the Crashlytics key carries the server value.
        if(line.has("phone")){
            FirebaseCrashlytics.getInstance().setCustomKey("phone", phone);
        }
        if(line.has("complain")){
            complainUrl = line.optString("complain", "");
        }
        if(line.has("chat_timeout")){
            chatTimeOut = line.optString("chat_timeout", "3600");
        }
        if(line.has("chat_timeout_alert")){
            chatTimeOutAlert = line.optString("chat_timeout_alert","");
        }
        // setHelpSideBar ignores a null array, so a "sidebar" value that is not an array keeps the
        // current list.
        if(line.has("sidebar")){
            setHelpSideBar(line.optJSONArray("sidebar"));
        }

        if(line.has("recharge")){
            recharge = line.optString("recharge", "");
        }

        if(line.has("showAgreeTerm")){
            isShowAgreeTerm = line.optBoolean("showAgreeTerm",false);
        }

        if(line.has("cust_info")){
            custInfo = line.optJSONObject("cust_info");
        }
    }

    /**
     * Reads a mail response. Only EmailConfirmed "1" counts as confirmed. A missing Email clears
     * mail to an empty string. LastName replaces familyName only when it is non-empty.
     */
    public void setMailConfirm(JSONObject jsonObject) {

        mail = jsonObject.optString("Email", "");
        String mailConfirmStr =  jsonObject.optString("EmailConfirmed", "0");

        mailConfirm = "1".equals(mailConfirmStr) ? true : false;
        if(jsonObject.has("LastName") && jsonObject.optString("LastName").length()>0){
            familyName = jsonObject.optString("LastName");
        }
    }

    public void setMailConfirm(boolean isMailConfirm) {
        mailConfirm = isMailConfirm;
    }

    /**
     * An empty object changes nothing. familyName always takes fm_name. For name, a non-empty
     * member_name in preferences wins over fm_name. A missing group_hunting counts as on.
     */
    public void setMemberProfile(JSONObject jsonObject){
        if(jsonObject.length()>0) {
            familyName = jsonObject.optString("fm_name", "");
            if(TaxiApp.getAppContext().getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("member_name", "").length()>0){
                this.name = TaxiApp.getAppContext().getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("member_name", "");
            }else{
                if( jsonObject.has("fm_name") && jsonObject.optString("fm_name", "").length()>0){
                    this.name = jsonObject.optString("fm_name");
                }
            }

            this.birthYear = jsonObject.optString("year_of_birth", "");
            this.birthMonth = jsonObject.optString("month_of_birth", "");
            this.title  = jsonObject.optString("sex","M");
            this.groupHunting = "1".equals(jsonObject.optString("group_hunting","1")) ? true : false;
            // Replaced even when absent, and then becomes null.
            this.custInfo = jsonObject.optJSONObject("cust_info");

            JSONArray list = jsonObject.optJSONArray("addrs");
            if (list != null) {
                int length = list.length();
                // A present addrs list replaces the favorites; an absent one keeps the existing
                // list.
                this.address = new ArrayList<>(length);
                JSONObject addrEntry;
                JSONArray coor;
                for (int i = 0; i < length; i++) {
                    try {
                        // Each entry needs addr and a coor array of numeric strings. Any failure
                        // logs and skips only that entry.
                        addrEntry = list.getJSONObject(i);
                        coor = addrEntry.getJSONArray("coor");
                        // coor is [lng, lat]
                        address.add(new FavoriteBean("", "",
                                new Address(
                                        addrEntry.getString("addr"),
                                        new LatLng(
                                                Double.parseDouble(coor.getString(1)),
                                                Double.parseDouble(coor.getString(0))
                                        )
                                )
                        ));
                    }catch (Exception e){
                        CrashUtil.logException(e);
                    }
                }
            }

            // Writes the given JSON back. Restoring from the cache therefore saves it again, and a
            // server profile becomes the cache read at the next start.
            TaxiApp.getAppContext().getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit()
                    .putString("member_profile", jsonObject.toString()).apply();
        }
    }



    /**
     * 只複製基本資料
     */
    public MemberProfile(Resources resources, MemberProfile pre) {

        // Does not chain to the preference-loading constructor. custId, server messages, custInfo
        // and helpSideBarList stay null and booleans stay false; pre must be non-null.
        this.resources = resources;

        this.phone = pre.phone;
        this.password = pre.password;
        this.shortPhone = pre.shortPhone;
        this.group = pre.group;
        this.enterpriseId = pre.enterpriseId;
        this.familyName = pre.familyName;
        this.name = pre.name;
        this.title = pre.title;
        this.birthYear = pre.birthYear;
        this.birthMonth = pre.birthMonth;
        this.mail = pre.mail;
        this.mailConfirm = pre.mailConfirm;
        this.groupHunting = pre.groupHunting;
        this.role = pre.role;
        this.userRole = pre.userRole;

        // The favorites list is shared with pre, not copied.
        this.address = pre.address;
    }

    /**
     * Builds a fresh list on each call and skips elements that fail to become a HelpSideBar. A
     * null array leaves the current list unchanged.
     */
    public final void setHelpSideBar(JSONArray jsonArray){
        if(jsonArray!=null){
            helpSideBarList = new ArrayList<>(jsonArray.length());
            for (int i=0; i<jsonArray.length(); i++){
                try {
                    HelpSideBar bean= new HelpSideBar(jsonArray.getJSONObject(i));
                    helpSideBarList.add(bean);
                }catch (Exception e){
                    continue;
                }
            }
        }
    }

    /**
     * Same "1"/"0" form that setMemberProfile reads from group_hunting.
     */
    public String getGroupHuntingString() {
        return groupHunting ? "1" : "0";
    }

    public boolean isMailConfirm() {
        return mailConfirm;
    }

    public String getPhone() {
        return phone;
    }

    public String getShortPhone() {
        return shortPhone;
    }

    /**
     * A non-empty custid in custInfo is copied into custId, so later calls still return it after
     * custInfo is cleared.
     */
    public String getCustId() {
        if(custInfo!=null){
            if(custInfo.has("custid") && custInfo.optString("custid").length() > 0){
                custId = custInfo.optString("custid");
            }
        }
        return custId;
    }

    public String getPassword() {
        return password;
    }

    public String getGroup() {
        return group;
    }


    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getBirthYear() {
        return birthYear;
    }

    public String getBirthMonth() {
        return birthMonth;
    }

    public String getMail() {
        return mail;
    }

    public String getUserRole() {
        return userRole;
    }

    public boolean isGuest() {
        return "44".equals(role);
    }

    public boolean isTestUser() {
        return "99".equals(role);
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBirthYear(String birthYear) {
        this.birthYear = birthYear;
    }

    public void setBirthMonth(String birthMonth) {
        this.birthMonth = birthMonth;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public ArrayList<FavoriteBean> getAddress() {
        return address;
    }

    public void setBookingSettingErrMsg(String bookingSettingErrMsg) {
        this.bookingSettingErrMsg = bookingSettingErrMsg;
    }

    public String getBookingSettingErrMsg() {
        return bookingSettingErrMsg;
    }
    public void setBookingErrMsg(String bookingErrMsg) {
        this.bookingErrMsg = bookingErrMsg;
    }

    public String getBookingErrMsg() {
        return bookingErrMsg;
    }

    public void setmPointRecSn(String mPointRecSn) {
        this.mPointRecSn = mPointRecSn;
    }

    public String getmPointRecSn() {
        return mPointRecSn;
    }

    public void setmPointErrMsg(String mPointErrMsg) {
        this.mPointErrMsg = mPointErrMsg;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTestApi() {
        return testApi;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public String getAlertText() {
        return alertText;
    }

    public void setGetPayLogError(String getPayLogError) {
        this.getPayLogError = getPayLogError;
    }

    public String getComplainUrl() {
        return complainUrl;
    }

    /**
     * Parses the stored string on every call. null gives 3600, and a non-numeric value throws
     * NumberFormatException.
     */
    public int getChatTimeOut() {
        if(chatTimeOut !=null){
            return Integer.valueOf(chatTimeOut);
        }
        return 3600;
    }

    public void setInviteMission(boolean inviteMission) {
        isInviteMission = inviteMission;
    }

    public boolean isInviteMission() {
        return isInviteMission;
    }

    public String getRecharge() {
        return recharge;
    }

    public void setReimburseUrl(String reimburseUrl) {
        this.reimburseUrl = reimburseUrl;
    }

    public String getReimburseUrl() {
        return reimburseUrl;
    }

    public String getChatTimeOutAlert() {
        return chatTimeOutAlert;
    }

    public JSONObject getCustInfo() {
        return custInfo;
    }
}
