/*
 * Holds the dispatch configuration the taxi client gets from its server: warning texts, timing
 * intervals, tip lists, coupon, busy and no-car switch tables, support numbers and pickup ad
 * settings. The no-argument constructor fills built-in defaults. It picks phone numbers from the
 * app type string resource and, in one package, restores fleet data from shared preferences. The
 * JSON constructor runs those defaults, then copies a previous instance through setInit, then
 * overrides only the keys the server object contains, so a partial response keeps earlier values.
 * Getters expose the result, and a few setters build lookup tables or tip lists from JSON arrays.
 */
package com.obtetec.gettaxi.data;

import android.content.Context;
import android.net.Uri;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.util.CrashUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DispatchSettings {

    /**
     * Values for extcarAlertMode. The no-argument constructor picks EXTCAR_ALERT_MODE_BOTH, and
     * the extcar_alert_mode key can replace it with any integer.
     */
    public static int EXTCAR_ALERT_MODE_ONLY_METER = 1;
    public static int EXTCAR_ALERT_MODE_BOTH = 3; // 預設

    /**
     * Default for busyVersion, kept when the server object has no busy key.
     */
    public static String BUSY_VERSION_V0 = "V0";

    /**
     * Filled only from the service key or by setInit, so it can stay null. getService(int) indexes
     * it directly, so the list must exist and the index must be in range.
     */
    public ArrayList<Service> service; // 服務類別
    /**
     * The JSON constructor always reassigns this from the business array, even when that key is
     * absent. setBusiness swaps an empty list for one default Business.
     */
    public ArrayList<Business> business; // 業務類型
    public String cancelMsg = "叫到車後取消多次，會被停APP叫車14天。"; // 叫到車後取消警語(可換行)
    public String abortMsg = "派車中取消多次，會影響您未來APP派車權益。"; // 派車中取消警語(不可換行)
    public String lateCancelMsg = "派到車輛超過3分鐘才按取消鍵，收「出車費$20元」，補償司機白跑損失，懇請一起體諒司機辛勞。"; // 過晚取消警語(可換行)
    public String noshowStopMsg = "因之前叫車成功後沒上車，您App停用至"; // 叫車警語(可換行)
    public String cancelStopMsg = "確定取消嗎? 多次取消，司機不敢接這個地點叫車。當然不搭，還是要取消，避滿司機白跑，感謝您體諒司機辛勞。"; // 叫車警語(可換行)
    public String latecancelStopMsg = "司機還沒到嗎? 要不要先按鍵與司機通話? 取消後如需用車，請重叫。您取消後，依照規定司機未到是信用不好，系統會停止派車給司機。"; // 叫車警語(可換行)

    public int mapGpsDistance = 1000; // 重抓經緯度間隔
    public int rideCepDuration = 5; // 車資上報間隔
    public int rideCepDurationOnCar = 5; // 派車後(on car)車資上報間隔

    public String shareSbuject = "安心乘車訊息發送方式:";
    public String shareUrl = "";

    /**
     * Decimal strings built by setTips from start to end inclusive. The no-argument constructor
     * fills it with 0 to 180 in steps of 30.
     */
    public ArrayList<String> tips; // 小費清單
    /**
     * Built only from the second tipListV2 entry. It stays null when the server sends no such
     * list, and setInit does not carry it over.
     */
    public ArrayList<String> busyTips; // Busy fee 小費清單

    /**
     * Two-level lookup built by setCouponSwitch: the coupon type, then the type condition, leads
     * to one CouponSwitch.
     */
    public HashMap<String, HashMap<String, CouponSwitch>> couponSwitch; // 優惠卷清單
    /**
     * Keyed by BusySwitch type. A later array entry with the same type replaces an earlier one.
     */
    public HashMap<String, BusySwitch> busySwitch; // busy模式清單
    /**
     * Keyed by each busyFlag value of a no-car switch, or by the empty string when a switch lists
     * none. The no-argument constructor does not create it, so it is null until setNoCarSwitch
     * gets an array or setInit copies one.
     */
    public HashMap<String, NoCarSwitch> noCarSwitch; // 無車模式清單

    public String csPhone; // 公司電話
    public String changePayHelpUrl; //change pay's help url

    /**
     * Starts at 8 and is replaced by the fleet limit restored from preferences in the callcar
     * package.
     */
    public int maxCar; // 共享車隊上限;

    public CallCarInfo callCarInfo; // 共享車隊資料

    public String showDrvFleetName;
    public String faq;
    public String csd;
    public String eBillUrl; // 電子發票
    public int historyAddrDist = 0; // 查詢搭車記錄歷史
    public String purseMinusMsg;
    /**
     * Kept as text, and the JSON constructor only replaces it with a non-empty new_disp_fee value.
     */
    public String dispFee = "0";//叫車費
    /**
     * Stays null unless disp_fee_dflag holds a non-blank comma-separated value.
     */
    public ArrayList<String> dispFeeDlagList = null;//叫車費的社群

    public String purseMinAmt = "0";//硬幣餘額警語金額
    public String couponPrompt;
    public String mpointCallCarLimit;
    public String payTelephone;
    public InDispatchButton inDispatchButton;
    public int historySavingCounts;
    public int baseSec;
    public int confirmSec;

    public String bookingCarFoundMsg; // 預約單後的警語

    public String mmp;
    
    public boolean enableConditionOrientation;
    
    public String busyVersion; //Busy Fee 版本
        
    public boolean isZendeskEnable;
    
    public ArrayList<String> disableBusinessList;
    
    public String bookingTerm;
    
    public boolean isChangeCardEnable;
    
/************************ 派車頁廣告區 **************************/
    public int gpsDirection;
    public int gpsAgent;
    public String pkupTitle;
    public String referPkupTitle;
    public String referPkupText;
    public boolean pkupAd;
    public int pkupDay;
    public String pkupText;
    public String pkupPageId;
    public String pkupPageParam;
/*************************************************************/

    public String onwayAlert; // 派車警語

    public String payNotSupportOffset;
    public String offsetNotSupportPay;

    public String taoyuanPregnantAlert;//孕婦-優待券可用警語

    public String androidZendeskToken;

    public boolean appsflyerLoginEnable;

    public String driverArrivedMsg;
    public String bwidDriverArrivedMsg;
    public String driverHurryMsg;
    public String bwidDriverHurryMsg;    

    public String driverAbandonMsg;
    public String bwidDriverAbandonMsg;

    public String cancelTermMsg;
    
    public String bookingTermMsg;
    
    public String feeCancelMode;
    
    public String clearBusinessVersion;
    
    public int extcarAlertMode; // 額外費用提示的設定模式
    
    public String extcarMeterAlert; //額外費用警語(算表)
    
    public String extcarAlert; //額外費用警語(非算表)
    
    public int adPkupDelay;

    public String extcarHint;

    public String extcarMeterHint;

    public int liveActUpt;

    /**
     * Sets every default the JSON constructor builds on. It needs TaxiApp.getAppContext() to be
     * available, because it reads a string resource, the package name and shared preferences.
     */
    public DispatchSettings() {
        // Gives tips seven entries, 0 through 180 in steps of 30, before any server list arrives.
        setTips(0, 180, 30); // 預設
        shareSbuject = "安心乘車訊息發送方式:";
        shareUrl = "";

        // Empty maps rather than null, so lookups work before any switch array is parsed.
        couponSwitch = new HashMap<String, HashMap<String, CouponSwitch>>();

        busySwitch = new HashMap<String, BusySwitch>();

        // 預設公司電話依app設定
        switch (TaxiApp.getAppContext().getString(R.string.appTypeNew)) {
            // The app type string resource picks the default support number, and an unrecognised
            // type falls to the default branch.
            case "168":
                csPhone = "030000002";
                break;
            case "173":
                csPhone = "0200000003";
                break;
            case "123":
                csPhone = "0200000001";
                break;
            default:
            	csPhone = "50000";
        }
        
        changePayHelpUrl = "";

        maxCar = 8;
        // Only the callcar package restores saved fleet data, and only when the PickTeam
        // preferences hold a callcar_info entry.
        if ("com.obtetec.callcar".equals(TaxiApp.getAppContext().getPackageName())) {
            // 優先替換已存在的有效車隊資料
            if (TaxiApp.getAppContext().getSharedPreferences("PickTeam", Context.MODE_PRIVATE)
                    .contains("callcar_info")) {
                // Any failure to parse the stored text or to build CallCarInfo is swallowed.
                // callCarInfo then stays null and maxCar stays 8.
                try {
                    String callCarInfoStr = TaxiApp.getAppContext()
                            .getSharedPreferences("PickTeam", Context.MODE_PRIVATE)
                            .getString("callcar_info", "");
                    JSONObject callcarInfoJson = new JSONObject(callCarInfoStr);
                    callCarInfo = new CallCarInfo(callcarInfoJson, false);
                    maxCar = callCarInfo.getMaxCar();
                } catch (Exception e) {
                }
            }
        }

        showDrvFleetName = "N";// 預設不顯示
        faq = "";
        eBillUrl = "";
        historyAddrDist = 0;
        purseMinusMsg = "";
        dispFee = "0";
        dispFeeDlagList = null;
        purseMinAmt = "0";

        couponPrompt = "";
        mpointCallCarLimit = "";

        // 預設公司電話依app設定
        switch (TaxiApp.getAppContext().getString(R.string.appTypeNew)) {
            // This switch has no 168 case, so that app type gets the default payTelephone even
            // though its csPhone differs.
            case "173":
                payTelephone = "0200000003";
                break;
            case "123":
                payTelephone = "0200000001";
                break;
            default:
                payTelephone = "50000";
        }

        inDispatchButton = null;
        historySavingCounts = 100;
        baseSec = 3;
        confirmSec = 12;

        bookingCarFoundMsg = "";

        mmp = "";
        
        enableConditionOrientation = false;
        // busyVersion starts at V0 until a busy key overrides it.
        busyVersion = BUSY_VERSION_V0; // 預設為 V0
        isZendeskEnable = false;
        bookingTerm = "";

        gpsDirection = 0;
        gpsAgent = 0;
        pkupAd = false;
        pkupDay = 2;
        pkupText = "";
        pkupPageId = "";
        pkupPageParam = "";
        onwayAlert = "";

        payNotSupportOffset="您所選支付工具，與好孕券不能共用，如確認用好孕券，會更改餘額支付為現金";
        offsetNotSupportPay="您所選支付工具，與好孕券不能共用，如確認要改支付，會先取消好孕券";

        taoyuanPregnantAlert="";
        androidZendeskToken="";
        appsflyerLoginEnable=false;

        driverArrivedMsg = "";
        cancelTermMsg  = "";

        bookingTermMsg = "";
        
        clearBusinessVersion = "";
        
        feeCancelMode = "";
        // Without an extcar_alert_mode key, the alert mode is EXTCAR_ALERT_MODE_BOTH.
        extcarAlertMode = EXTCAR_ALERT_MODE_BOTH;
        extcarMeterAlert = "";
        extcarAlert = "";
        
        adPkupDelay = 10;
        extcarHint = "";
        extcarMeterHint = "";
        liveActUpt = 15;
    }

    /**
     * The order matters: this() sets defaults, setInit overlays the previous settings, then each
     * key present in obj wins. For example, if init.faq holds a URL and obj has no faq key, the
     * result keeps init's URL. If obj has faq, obj's value replaces it. A null init leaves only
     * the defaults beneath the JSON.
     */
    public DispatchSettings(JSONObject obj, DispatchSettings init) {
        this();
        if (init != null) {
            setInit(init);
        }
        if (obj.has("service")) {
            service = Service.initByDict(obj.optJSONObject("service"));
        }
        // This runs whether or not the business key exists, so any business list copied from init
        // is always replaced here.
        business = Business.initByJsonArray(obj.optJSONArray("business"));

        // Texts allowed to span lines turn the two-character sequence backslash-n into a real
        // newline. abort_msg is taken verbatim.
        if (obj.has("cancel_msg")) {
            cancelMsg = obj.optString("cancel_msg", cancelMsg).replace("\\n", "\n");
        }
        if (obj.has("late_cancel_msg")) {
            lateCancelMsg = obj.optString("late_cancel_msg", lateCancelMsg).replace("\\n", "\n");
        }
        if (obj.has("abort_msg")) {
            abortMsg = obj.optString("abort_msg", abortMsg);
        }
        if (obj.has("noshow_stop_msg")) {
            noshowStopMsg = obj.optString("noshow_stop_msg", noshowStopMsg).replace("\\n", "\n");
        }
        if(obj.has("cancel_stop_msg")) {
        	cancelStopMsg = obj.optString("cancel_stop_msg", cancelStopMsg).replace("\\n", "\n");
        }
        if(obj.has("latecancel_stop_msg")) {
        	latecancelStopMsg = obj.optString("latecancel_stop_msg", latecancelStopMsg).replace("\\n", "\n");
        }
        if (obj.has("map_gps_distance")) {
            mapGpsDistance = obj.optInt("map_gps_distance", mapGpsDistance);
        }
        if (obj.has("ride_cep_dur")) {
            rideCepDuration = obj.optInt("ride_cep_dur", rideCepDuration);
        }
        if (obj.has("ridecep_dur_on_car")) {
            rideCepDurationOnCar = obj.optInt("ridecep_dur_on_car", rideCepDurationOnCar);
        }

        if (obj.has("changeCardEnable")) {
            isChangeCardEnable = obj.optBoolean("changeCardEnable");
        }

        if (obj.has("mmp")) {
            mmp = obj.optString("mmp");
        }

        // Only the tipListV2 format is read, and it needs at least two objects: entry 0 for
        // ordinary tips and entry 1 for busy-fee tips. With fewer entries, the existing tips stay
        // and busyTips is not built.
        if (obj.has("tipListV2")) {// 只接受更新的格式
            JSONArray tips = obj.optJSONArray("tipListV2");
            if (tips != null && tips.length() >= 2)// 需有2個值(小費設定與busy fee設定)
            {
                try {
                	// Tip
                    JSONObject jTip = tips.optJSONObject(0);
                    // A missing start, end or step reads as 0 through optInt. Any exception from
                    // the list building is logged through CrashUtil and the earlier lists are
                    // kept.
                    setTips(jTip.optInt("start"), jTip.optInt("end"), jTip.optInt("step"));
                    
                    if(tips.length() >= 2) {
                    	JSONObject jBusyTip = tips.optJSONObject(1);
                    	setBusyTips(jBusyTip.optInt("start"), jBusyTip.optInt("end"), jBusyTip.optInt("step"));
                    }
                } catch (Exception e) {
                    CrashUtil.logException(e);
                }
            }
        }

        if (obj.has("safe_ride_subject")) {
            shareSbuject = obj.optString("safe_ride_subject", shareSbuject);
        }
        if (obj.has("safe_ride_url")) {
            shareUrl = obj.optString("safe_ride_url", shareUrl);
        }
        // The payTelephone key sets csPhone here and payTelephone further down, so one server
        // value fills both numbers.
        if (obj.has("payTelephone")) {
            csPhone = obj.optString("payTelephone", csPhone);
        }
        if (obj.has("coupon_switch")) {
            setCouponSwitch(obj.optJSONArray("coupon_switch"));
        }
        if (obj.has("busy_switch")) {
            setBusySwitch(obj.optJSONArray("busy_switch"));
        }
        if (obj.has("nocar_switch")) {
            setNoCarSwitch(obj.optJSONArray("nocar_switch"));
        }
        if (obj.has("payHelp")) {
            changePayHelpUrl = obj.optString("payHelp", changePayHelpUrl);
        }
        if (obj.has("showDrvFleetName")) {
            showDrvFleetName = obj.optString("showDrvFleetName", showDrvFleetName);
        }
        if (obj.has("faq")) {
            faq = obj.optString("faq", faq);
        }
        if (obj.has("csd")) {
            csd = obj.optString("csd", csd);
        }
        if (obj.has("ebill")) {
            eBillUrl = obj.optString("ebill", eBillUrl);
        }
        if (obj.has("history_addr_dist")) {
            historyAddrDist = obj.optInt("history_addr_dist", historyAddrDist);
        }
        if (obj.has("purse_minus_msg")) {
            purseMinusMsg = obj.optString("purse_minus_msg", purseMinusMsg);
        }
        // An empty new_disp_fee is ignored, so the fee from init or the default "0" is kept.
        if(obj.has("new_disp_fee")){
            if(obj.optString("new_disp_fee","0")!= null && obj.optString("new_disp_fee","0").length()>0){
                dispFee=obj.optString("new_disp_fee", dispFee);
            }
        }
        // The value is split on commas into dispFeeDlagList. For example, "A,B" gives ["A", "B"].
        // A value of a single space, or an empty one, leaves the earlier list untouched.
        if(obj.has("disp_fee_dflag")){
            if(obj.optString("disp_fee_dflag") != null && obj.optString("disp_fee_dflag").length()>0) {
                String d_flag = obj.optString("disp_fee_dflag");
                if (d_flag != null && d_flag.length() > 0 && !d_flag.equals(" ")) {
                    dispFeeDlagList = new ArrayList<>();
                    String[] d_f = d_flag.split(",");
                    for (String dflag : d_f) {
                        dispFeeDlagList.add(dflag);
                    }
                }
            }
        }
        
        // Without purse_minamt, the value comes from dphPayChangeflag. If neither key exists,
        // optString gives an empty string, which replaces both the default and the init value.
        if(obj.has("purse_minamt")){
            purseMinAmt = obj.optString("purse_minamt");
        }else{
            purseMinAmt = obj.optString("dphPayChangeflag");
        }

        if (obj.has("coupon_prompt")) {
            couponPrompt = obj.optString("coupon_prompt", couponPrompt);
        }
        if(obj.has("safe_ride_enable")) {
        	mpointCallCarLimit = obj.optString("safe_ride_enable", mpointCallCarLimit);
        }
        if (obj.has("payTelephone")) {
            payTelephone = obj.optString("payTelephone", payTelephone);
        }
        if (obj.has("in_dispatch_button")) {
            inDispatchButton = new InDispatchButton(obj.optJSONObject("in_dispatch_button"));
        }
        // These use fixed fallbacks (100, 3, 12) rather than the current values when the present
        // value is not numeric.
        if (obj.has("history_saving_counts")) {
            historySavingCounts = obj.optInt("history_saving_counts", 100);
        }
        if (obj.has("base_sec")) {
            baseSec = obj.optInt("base_sec", 3);
        }
        if (obj.has("confirm_sec")) {
            confirmSec = obj.optInt("confirm_sec", 12);
        }
        
        if (obj.has("booking_car_found_msg")) {
            bookingCarFoundMsg = obj.optString("booking_car_found_msg", bookingCarFoundMsg);
        }
        // True only when the value is exactly "android" or "both". Any other present value, such
        // as "ios", sets false.
        if (obj.has("enableConditionOrientation")) {
            enableConditionOrientation = "android".equals(obj.optString("enableConditionOrientation", ""))
                    || "both".equals(obj.optString("enableConditionOrientation", "")) ? true : false;
        }
        if(obj.has("busy")) {
            busyVersion = obj.optString("busy", busyVersion);
        }
        if(obj.has("zendesk")) {
        	isZendeskEnable = obj.optBoolean("zendesk", isZendeskEnable);
        }
		if(obj.has("bookingTerm")) {
			bookingTerm = obj.optString("bookingTerm", bookingTerm);
		}
        if(obj.has("gps_direction")) {
            gpsDirection = obj.optInt("gps_direction", gpsDirection);
        }
        if(obj.has("gps_agent")) {
            gpsAgent = obj.optInt("gps_agent", gpsAgent);
        }
        if(obj.has("pkup_ad")) {
            pkupAd = obj.optBoolean("pkup_ad", pkupAd);
        }
        if(obj.has("pkup_day")) {
            pkupDay = obj.optInt("pkup_day", pkupDay);
        }
        if(obj.has("pkup_title")) {
            pkupTitle = obj.optString("pkup_title", pkupTitle);
        }
        if(obj.has("pkup_text")) {
            pkupText = obj.optString("pkup_text").replace("\\n", "\n");
        }
        if(obj.has("refer_pkup_text")) {
            referPkupText = obj.optString("refer_pkup_text").replace("\\n", "\n");
        }
        if(obj.has("ad_pkup_delay")) {
            adPkupDelay = obj.optInt("ad_pkup_delay");
        }
        if(obj.has("refer_pkup_title")) {
            referPkupTitle = obj.optString("refer_pkup_title", referPkupTitle);
        }
        if(obj.has("pkup_page_id")) {
            pkupPageId = obj.optString("pkup_page_id", pkupPageId);
        }
        // Only the url member of the pkup_page_param object is kept. Without url, pkupPageParam
        // keeps its earlier value.
        if(obj.has("pkup_page_param")) {
            if(obj.optJSONObject("pkup_page_param").has("url")) {
                pkupPageParam = obj.optJSONObject("pkup_page_param").optString("url");
            }
        }
        if(obj.has("onwayAlert")) {
            onwayAlert = obj.optString("onwayAlert", onwayAlert);
        }

        if(obj.has("pay_not_support_offset")) {
            payNotSupportOffset = obj.optString("pay_not_support_offset", payNotSupportOffset);
        }

        if(obj.has("offset_not_support_pay")) {
            offsetNotSupportPay = obj.optString("offset_not_support_pay", offsetNotSupportPay);
        }
        if(obj.has("taoyuan_pregnant_alert")) {
            taoyuanPregnantAlert = obj.optString("taoyuan_pregnant_alert", taoyuanPregnantAlert);
        }
        if(obj.has("android_zendesk_token")) {
            androidZendeskToken = obj.optString("android_zendesk_token", androidZendeskToken);
        }
        if(obj.has("appflyer_login_enable")) {
            appsflyerLoginEnable = obj.optBoolean("appflyer_login_enable", appsflyerLoginEnable);
        }

        if(obj.has("driver_arrived_msg")) {
            driverArrivedMsg = obj.optString("driver_arrived_msg", driverArrivedMsg);
        }
        if(obj.has("bwid_driver_arrived_msg")) {
            bwidDriverArrivedMsg = obj.optString("bwid_driver_arrived_msg", bwidDriverArrivedMsg);
        }
        if(obj.has("driver_hurry_msg")) {
            driverHurryMsg = obj.optString("driver_hurry_msg", driverHurryMsg);
        }
        if(obj.has("bwid_driver_hurry_msg")) {
            bwidDriverHurryMsg = obj.optString("bwid_driver_hurry_msg", bwidDriverHurryMsg);
        }

        if(obj.has("driver_abandon_msg")) {
            driverAbandonMsg = obj.optString("driver_abandon_msg", driverAbandonMsg);
        }
        if(obj.has("bwid_driver_abandon_msg")) {
            bwidDriverAbandonMsg = obj.optString("bwid_driver_abandon_msg", bwidDriverAbandonMsg);
        }


        // These keys have no fallback argument. A present key always replaces the value, with
        // optString converting whatever type the server sent into text.
        if(obj.has("cancel_term_msg")) {
            cancelTermMsg = obj.optString("cancel_term_msg");
        }
		if(obj.has("booking_term_msg")) {
            bookingTermMsg = obj.optString("booking_term_msg");
        }

        if(obj.has("fee_cancel_mode")) {
            feeCancelMode = obj.optString("fee_cancel_mode");
        }

        if(obj.has("clr_busi")) {
        	clearBusinessVersion = obj.optString("clr_busi");
        }

        // The value is stored as given. A non-numeric value reads as 0, which matches neither mode
        // constant.
        if(obj.has("extcar_alert_mode")) {
        	extcarAlertMode = obj.optInt("extcar_alert_mode");
        }

        if(obj.has("extcar_meter_alert")) {
        	extcarMeterAlert = obj.optString("extcar_meter_alert").replace("\\n", "\n");
        }

        if(obj.has("extcar_alert")) {
        	extcarAlert = obj.optString("extcar_alert").replace("\\n", "\n");
        }

        if(obj.has("extcar_hint")) {
            extcarHint = obj.optString("extcar_hint");
        }

        if(obj.has("extcar_meter_hint")) {
            extcarMeterHint = obj.optString("extcar_meter_hint");
        }

        // A present but non-numeric live_act_upt falls back to 15, not to the value copied from
        // init.
        if(obj.has("live_act_upt")) {
            liveActUpt = obj.optInt("live_act_upt", 15);
        }
    }

    /**
     * Copies references, not contents. The service, business, tips and switch maps become shared
     * with init, so changing one instance's collections changes the other's. Fields this method
     * does not list, such as busyTips, disableBusinessList, the driver message texts,
     * cancelTermMsg, bookingTermMsg and feeCancelMode, keep what this() set.
     */
    public void setInit(DispatchSettings init) {
        service = init.service;
        business = init.business;
        cancelMsg = init.cancelMsg;
        abortMsg = init.abortMsg;
        lateCancelMsg = init.lateCancelMsg;
        noshowStopMsg = init.noshowStopMsg;
        cancelStopMsg = init.cancelStopMsg;
        latecancelStopMsg = init.latecancelStopMsg;

        mapGpsDistance = init.mapGpsDistance;
        rideCepDuration = init.rideCepDuration;
        rideCepDurationOnCar = init.rideCepDurationOnCar;
        isChangeCardEnable = init.isChangeCardEnable;
        tips = init.tips;
        shareSbuject = init.shareSbuject;
        shareUrl = init.shareUrl;
        couponSwitch = init.couponSwitch;
        busySwitch = init.busySwitch;
        noCarSwitch = init.noCarSwitch;
        csPhone = init.csPhone;
        changePayHelpUrl = init.changePayHelpUrl;

        maxCar = init.maxCar;
        // 優先替換已存在的有效車隊資料
        if ("com.obtetec.callcar".equals(TaxiApp.getAppContext().getPackageName())) {
            if (TaxiApp.getAppContext().getSharedPreferences("PickTeam", Context.MODE_PRIVATE)
                    .contains("callcar_info")) {
                try {
                    callCarInfo = init.callCarInfo;
                    maxCar = init.maxCar;
                } catch (Exception e) {
                }
            }
        }

        showDrvFleetName = init.showDrvFleetName;
        faq = init.faq;
        csd = init.csd;
        eBillUrl = init.eBillUrl;
        historyAddrDist = init.historyAddrDist;
        purseMinusMsg = init.purseMinusMsg;
        dispFee = init.dispFee;
        dispFeeDlagList = init.dispFeeDlagList;
        purseMinAmt = init.purseMinAmt;

        couponPrompt = init.couponPrompt;
        mpointCallCarLimit = init.mpointCallCarLimit;
        payTelephone = init.payTelephone;
        inDispatchButton = init.inDispatchButton;
        historySavingCounts = init.historySavingCounts;
        baseSec = init.baseSec;
        confirmSec = init.confirmSec;
        bookingCarFoundMsg = init.bookingCarFoundMsg;

        mmp = init.mmp;

        enableConditionOrientation = init.enableConditionOrientation;
        busyVersion = init.busyVersion;
        isZendeskEnable = init.isZendeskEnable;
        bookingTerm = init.bookingTerm;
        
        gpsDirection = init.gpsDirection;
        gpsAgent = init.gpsAgent;
        pkupTitle = init.pkupTitle;
        referPkupTitle = init.referPkupTitle;
        referPkupText = init.referPkupText;
        pkupAd = init.pkupAd;
        pkupDay = init.pkupDay;
        pkupText = init.pkupText;
        pkupPageId = init.pkupPageId;
        pkupPageParam = init.pkupPageParam;

        onwayAlert = init.onwayAlert;

        payNotSupportOffset = init.payNotSupportOffset;
        offsetNotSupportPay = init.offsetNotSupportPay;
        taoyuanPregnantAlert = init.taoyuanPregnantAlert;
        androidZendeskToken = init.androidZendeskToken;
        appsflyerLoginEnable = init.appsflyerLoginEnable;
        clearBusinessVersion = init.clearBusinessVersion;
        extcarAlertMode = init.extcarAlertMode;
        extcarMeterAlert = init.extcarMeterAlert;
        extcarAlert = init.extcarAlert;
        adPkupDelay = init.adPkupDelay;
        extcarHint = init.extcarHint;
        extcarMeterHint = init.extcarMeterHint;
        liveActUpt = init.liveActUpt;
    }

    /**
     * Appends start, start+step and so on while the value does not pass end, so end is included
     * only when it is reached in whole steps. For example, (0, 180, 30) gives 0, 30, 60, 90, 120,
     * 150, 180, and (10, 100, 30) gives 10, 40, 70, 100. The computed number is only the list's
     * initial capacity.
     */
    public final void setTips(int start, int end, int step) {
        tips = new ArrayList<String>((end - start) / step);
        int tip = start;
        while (tip <= end) {
            tips.add(String.valueOf(tip));
            tip += step;
        }
    }

    /**
     * Uses the same stepping as setTips but fills busyTips, which drives the busy-fee tip choices.
     */
    public final void setBusyTips(int start, int end, int step) {
        busyTips = new ArrayList<String>((end - start) / step);
        int tip = start;
        while (tip <= end) {
            busyTips.add(String.valueOf(tip));
            tip += step;
        }
    }

    /**
     * Rebuilds couponSwitch from scratch on every call, and a null array leaves it empty rather
     * than null.
     */
    public final void setCouponSwitch(JSONArray couponSwitchArray) {
        if (couponSwitchArray == null) {
            couponSwitch = new HashMap<String, HashMap<String, CouponSwitch>>();
            return;
        }
        int sz = couponSwitchArray.length();
        couponSwitch = new HashMap<String, HashMap<String, CouponSwitch>>();
        for (int i = 0; i < sz; i++) {
            // Entries that are not JSON objects are skipped. An entry whose CouponSwitch
            // constructor throws JSONException is dropped silently, and the loop goes on.
            if (couponSwitchArray.optJSONObject(i) != null) {
                try {
                    CouponSwitch currentCoupon = new CouponSwitch(couponSwitchArray.optJSONObject(i));
                    HashMap<String, CouponSwitch> typeMap = new HashMap<String, CouponSwitch>();
                    // Reuses the inner map already stored for this coupon type, so several
                    // conditions of one type collect together. A repeated type and condition pair
                    // keeps the last entry.
                    if (couponSwitch.get(currentCoupon.getType()) != null)
                        typeMap = couponSwitch.get(currentCoupon.getType());
                    typeMap.put(currentCoupon.getTypeCond(), currentCoupon);
                    couponSwitch.put(currentCoupon.getType(), typeMap);
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Rebuilds busySwitch on each call, and a null array yields an empty map.
     */
    public final void setBusySwitch(JSONArray busySwitchArray) {
        if (busySwitchArray == null) {
            busySwitch = new HashMap<String, BusySwitch>();
            return;
        }

        int sz = busySwitchArray.length();
        busySwitch = new HashMap<String, BusySwitch>(sz);
        for (int i = 0; i < sz; i++) {
            try {
                // getJSONObject throws for a non-object entry. That entry is logged with its raw
                // text and skipped, and the remaining entries are still parsed.
                final BusySwitch sw = new BusySwitch(busySwitchArray.getJSONObject(i));
                busySwitch.put(sw.getType(), sw);
            } catch (Exception e) {
                CrashUtil.logException(e, "busy switch", busySwitchArray.optString(i));
            }
        }
    }

    /**
     * Creates a new map only when the array is non-null, so a null argument leaves the previous
     * noCarSwitch, or null, in place. The outer catch ends processing at the first failing entry,
     * and the entries already added stay in the map.
     */
    public final void setNoCarSwitch(JSONArray noCarSwitchArray) {
        try {
            if (noCarSwitchArray != null) {
                int sz = noCarSwitchArray.length();
                noCarSwitch = new HashMap<String, NoCarSwitch>(sz);
                JSONArray tempBusinessId;
                for (int i = 0; i < sz; i++) {
                    NoCarSwitch sw = new NoCarSwitch(noCarSwitchArray.optJSONObject(i));
                    // One NoCarSwitch is shared by every busyFlag value it lists. For example,
                    // busyFlag ["1", "2"] maps both "1" and "2" to the same object.
                    tempBusinessId = noCarSwitchArray.optJSONObject(i).optJSONArray("busyFlag");
                    if (tempBusinessId != null && tempBusinessId.length() > 0) {
                        for (int j = 0; j < tempBusinessId.length(); j++)
                            noCarSwitch.put(tempBusinessId.optString(j), sw);
                    } else {
                        // A switch with no busyFlag values is filed under the empty-string key,
                        // and a later such switch replaces it.
                        noCarSwitch.put("", sw);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Null or empty lists are ignored, so the current service list is never cleared through this
     * setter.
     */
    public void setService(ArrayList<Service> services) {
        if (null != services && !services.isEmpty()) {
            this.service = services;
        }
    }

    public ArrayList<Service> getService() {
        return service;
    }
    
    /**
     * Indexes the list by position, so serviceId must be a valid index into service.
     */
    public Service getService(int serviceId) {
    	return service.get(serviceId);
    }

    /**
     * A null argument is ignored, and an empty list becomes a list holding one default Business.
     * This keeps business non-empty whenever this setter supplies it.
     */
    public void setBusiness(ArrayList<Business> businessList) {
        if (null != businessList) {
            this.business = businessList.isEmpty() ? new ArrayList<Business>(Collections.singletonList(new Business())) : businessList;
        }
    }

    public ArrayList<Business> getBusiness() {
        return business;
    }
    
    /**
     * Looks up by list position in business, not by any id stored in a Business.
     */
    public Business getBusiness(int serviceId) {
    	return business.get(serviceId);
    }
    
    public HashMap<String, HashMap<String, CouponSwitch>> getCouponSwitch() {
        return couponSwitch;
    }

    public HashMap<String, BusySwitch> getBusySwitch() {
        return busySwitch;
    }

    /**
     * Can return null, because noCarSwitch is only created by setNoCarSwitch with a non-null array
     * or copied by setInit.
     */
    public HashMap<String, NoCarSwitch> getNoCarSwitchSwitch() {
        return noCarSwitch;
    }

    public ArrayList<String> getTips() {
        return tips;
    }

    public ArrayList<String> getBusyTips() {
        return busyTips;
    }

    public String getCancelMsg() {
        return cancelMsg;
    }

    public String getLateCancelMsg() {
        return lateCancelMsg;
    }

    public String getAbortMsg() {
        return abortMsg;
    }

    public int getMapGpsDistance() {
        return mapGpsDistance;
    }

    public int getRideCepDuration() {
        return rideCepDuration;
    }

    public int getRideCepDurationOnCar() {
        return rideCepDurationOnCar;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getCsPhone() {
        return csPhone;
    }
    
    public String getNoshowStopMsg() {
        return noshowStopMsg;
    }
    
	public String getCancelStopMsg() {
		return cancelStopMsg;
	}

	public String getLatecancelStopMsg() {
		return latecancelStopMsg;
	}

	public CallCarInfo getCallCarInfo() {
        return callCarInfo;
    }

    public int getMaxCar() {
        return maxCar;
    }

    public void setMaxCar(int maxCar) {
        this.maxCar = maxCar;
    }

    /**
     * Stores the list as given, without the empty-list handling of setBusiness. callCarInfo must
     * be non-null, because its member id is written into the app member profile's phone.
     */
    public void setCallCarInfo(CallCarInfo callCarInfo, ArrayList<Business> businessList) {
        this.callCarInfo = callCarInfo;
        this.business = businessList;
        ((TaxiApp) TaxiApp.getAppContext()).getMemberProfile().setPhone(callCarInfo.getMemId());
    }

    public String getShowDrvFleetName() {
        return showDrvFleetName;
    }

    /**
     * Only a non-empty faq URL containing faq.example gets the user's app type, name, phone, mail,
     * app version and OS appended as query parameters, encoded by Uri.Builder. Any other faq is
     * returned as the parsed text, with nothing added.
     */
    public String getFaq(TaxiApp app) {
        //加上帶入用戶資料
        Uri.Builder builder = Uri.parse(faq).buildUpon();
        if (null != faq && faq.length() > 0 && faq.contains("faq.example")) {
            builder.appendQueryParameter("AppId", app.getString(R.string.appTypeNew));
            builder.appendQueryParameter("Name", app.getMemberProfile().getName());
            builder.appendQueryParameter("Phone", app.getPhone());
            builder.appendQueryParameter("Mail", app.getMemberProfile().getMail());
            builder.appendQueryParameter("Version", app.getVersionName());
            builder.appendQueryParameter("Os", "android");
        }
        return builder.toString();
    }

    public void setCsd(String csd) {
        this.csd = csd;
    }

    public String getCsd() {
        return csd;
    }

    public String geteBillUrl() {
        return eBillUrl;
    }

    public int getHistoryAddrDist() {
        return historyAddrDist;
    }

    public ArrayList<String> getDisableBusinessList() {
        return disableBusinessList;
    }

    public String getDispFee(){
        return dispFee;
    }

    public ArrayList<String> getDispFeeDlagList(){ return dispFeeDlagList;}

    public String getCouponPrompt() {
        return couponPrompt;
    }

    public String getPayTelephone() {
        return payTelephone;
    }

    public InDispatchButton getInDispatchButton() {
        return inDispatchButton;
    }

    public int getHistorySavingCounts() {
        return historySavingCounts;
    }

    public int getBaseSec() {
        return baseSec;
    }

    public int getConfirmSec() {
        return confirmSec;
    }

    public String getOffsetNotSupportPay(){
        return offsetNotSupportPay;
    }
    public String getTaoyuanPregnantAlert(){
        return taoyuanPregnantAlert;
    }
    public String getAndroidZendeskToken(){return androidZendeskToken;}

    public boolean isAppsflyerLoginEnable() {return appsflyerLoginEnable;}

    public String getBusyVersion(){return busyVersion;}

    public boolean isZendeskEnable() {
    	return isZendeskEnable;
    }

    public String getBookingTerm() {
    	return bookingTerm;
    }

    public int getGpsAgent() {
        return gpsAgent;
    }

    public int getGpsDirection() {
        return gpsDirection;
    }

    public boolean isPkupAd() {
        return pkupAd;
    }

    public int getPkupDay() {
        return pkupDay;
    }

    /**
     * Shows the pickup ad once pkupDay days have passed since lastPkupAdTime. For example, with
     * pkupDay 2 and a last showing on Monday at noon, it returns true only after Wednesday at
     * noon. A fixed set of three phone numbers always gets true.
     */
    public boolean isShowPkup(TaxiApp app) {
        // A missing timestamp reads as 0, the start of the epoch, so a user never shown the ad
        // passes the date check.
        long lastPkupAdTime = app.getSharedPreferences("BusSetting", Context.MODE_PRIVATE).getLong("lastPkupAdTime", 0);
        Calendar lastTime = Calendar.getInstance();
        lastTime.setTimeInMillis(lastPkupAdTime);
        // The day count comes from the app's current settings object, not necessarily from this
        // instance.
        lastTime.add(Calendar.DATE, app.getDispatchSettings().getPkupDay());
        Date lastDate = lastTime.getTime();
        if(System.currentTimeMillis() > lastDate.getTime()) {
            return true;
        } else {
            if(app.getPhone().equals("0900000001") || app.getPhone().equals("0900000002") ||
                    app.getPhone().equals("0900000003")) {
                return true;
            }
        }
        return false;
    }

    public String getPkupPageId() {
        return pkupPageId;
    }

    public String getPkupPageParam() {
        return pkupPageParam;
    }

    public String getOnwayAlert(){
        return onwayAlert;
    }

    public String getDriverArrivedMsg() {
        return driverArrivedMsg;
    }

    public String getBwidDriverArrivedMsg() {
        return bwidDriverArrivedMsg;
    }

    public String getDriverHurryMsg() {
        return driverHurryMsg;
    }

    public String getBwidDriverHurryMsg() {
        return bwidDriverHurryMsg;
    }

    public String getDriverAbandonMsg() {
        return driverAbandonMsg;
    }

    public String getBwidDriverAbandonMsg() {
        return bwidDriverAbandonMsg;
    }

    public String getCancelTermMsg(){
        return cancelTermMsg;
    }
    
    public String getFeeCancelMode() {
    	return feeCancelMode;
    }

    public String getBookingTermMsg() {
        return bookingTermMsg;
    }
    
    public String getClearBusinessVersion() {
    	return clearBusinessVersion;
    }

    public int getExtcarAlertMode() {
    	return extcarAlertMode;
    }

    public String getExtcarMeterAlert() {
    	return extcarMeterAlert;
    }

    public String getExtcarAlert() {
    	return extcarAlert;
    }

    public int getAdPkupDelay() {
        return adPkupDelay;
    }

    public String getExtcarHint() {
        return extcarHint;
    }

    public String getExtcarMeterHint() {
        return extcarMeterHint;
    }

    public int getLiveActUpt() {
        return liveActUpt;
    }

    /**
     * A non-static inner class, so each button is created through a DispatchSettings instance. A
     * null JSON object leaves the strings null and enabled false. A present object fills missing
     * keys with empty strings and false.
     */
    public class InDispatchButton {
        public String display;
        public String color;
        public String action;
        public String target;
        public String startDate;
        public String endDate;
        public boolean enabled;

        public InDispatchButton(final JSONObject jsonObj) {
            if (null != jsonObj) {
                display = jsonObj.optString("display", "");
                color = jsonObj.optString("color", "");
                action = jsonObj.optString("action", "");
                target = jsonObj.optString("target", "");
                startDate = jsonObj.optString("startDate", "");
                endDate = jsonObj.optString("endDate", "");
                enabled = jsonObj.optBoolean("enabled", false);
            }
        }

        public String getDisplay() {
            return display;
        }

        public String getColor() {
            return color;
        }

        public String getAction() {
            return action;
        }

        public String getTarget() {
            return target;
        }

        /**
         * Parses startDate as yyyy-MM-dd at midnight in the default time zone. It returns null
         * when the text is null or does not parse, so callers must handle null.
         */
        public Date getStartDate() {
            Calendar c = null;
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(startDate);
                c = Calendar.getInstance();
                c.setTime(date);
            } catch (Exception e) {

            }
            return (c != null) ? c.getTime() : null;
        }

        /**
         * Uses the same parsing as getStartDate, applied to endDate, and also returns null on a
         * missing or malformed date.
         */
        public Date getEndDate() {
            Calendar c = null;
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(endDate);
                c = Calendar.getInstance();
                c.setTime(date);
            } catch (Exception e) {

            }
            return (c != null) ? c.getTime() : null;
        }
    }
}
