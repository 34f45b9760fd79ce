/*
 * Holds one call-car option: its fleet, payment methods, coupon, busy and fare rules and display
 * texts. It is built either from a server JSON object or from hard-coded defaults. initByJsonArray
 * parses a whole array and falls back to one default instance, so callers always get at least one
 * option. The copy constructors clone an option with its own PayMethod objects, and the override
 * constructor then replaces selected strings. sectionHeader makes a marker instance, recognised by
 * isSection, that only carries a title for grouping lists.
 */
package com.obtetec.gettaxi.data;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.GpsRangeBean;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.MapApiType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable so instances can be passed whole; any field added later becomes part of
 * that serialized form unless it is marked transient.
 */
public class Condition implements Serializable{
	public static final String CONDITION_PAY_GROUP_PERSONAL = "personal";

	public static final String CONDITION_PAY_GROUP_WELFARE = "welfare";

	public static final String CONDITION_PAY_GROUP_VOUCHER = "voucher";

	public static final String CONDITION_PAY_GROUP_DISCOUNT = "discount";

	/**
	 * 補助
	 */
	public static final String CONDITION_PAY_GROUP_REIMBURSE = "reimburse";

	/**
	 * 支援待產媽媽選項
	 */
	public static final String CONDITION_PAY_GROUP_PREGNANT = "pregnant";

	/**
	 * Values expected in busyFlag; the default instance uses CONDITION_SHOW_ALWAYS, while the JSON
	 * constructor stores the server string unchecked.
	 */
	public static final String CONDITION_SHOW_ALWAYS = "all";
	public static final String CONDITION_SHOW_WHEN_NOT_BUSY = "notbusy";
	public static final String CONDITION_SHOW_WHEN_BUSY = "busy";
	/**
	 * Values expected in autoCoupon; the default instance is Y, and the JSON constructor copies
	 * "coupon-auto" as given without checking it against these.
	 */
	public static final String CONDITION_AUTO_COUPON_Y = "Y";
	public static final String CONDITION_AUTO_COUPON_N = "N";

	private String bfleetId;
	private ArrayList<PayMethod> payMethod;
	private String code;
	private String title;
	private String name;
	private String fleetId;
	private boolean inhibitCheck;
	private boolean buttonStopNoOffAddr;
	private boolean fareLock;
	private boolean fareCheck;
	private boolean purseCheck;
	private boolean isShowCallCarAgent;
	private String destination;
	private String description;
	private String descId;
	private String descriptionUrl;
	private String inDispatchMsg;
	private boolean couponAllow;// 優惠券叫車(不打折叫車)
	private String dataFleet;
	private String dynamicFlag;
	/**
	 * Read with getInt from "DphVoucherOveride", so a missing or non-numeric value makes JSON
	 * parsing fail; the default instance uses 0.
	 */
	private int dphVoucherOveride;
	private String dispatchCond;
	private String callCarButton;
	private String noCarMsg;
	/**
	 * Built by splitting the comma-separated "coupon_type" string; it is always an ArrayList, so
	 * callers may add to it.
	 */
	private ArrayList<String> couponType;
	private int autotip;
	private String addrEm;
	private String busyFlag;
	private int stopCallCar;
	private String busyJump;
	private int add;
	private String tipKey;
	/**
	 * Bounding box for the option; whether it applies is kept separately in gps, which is false
	 * for the default instance.
	 */
	private GpsRangeBean range;
	private boolean gps;
	private String autoCoupon; // 是否自動使用車隊優惠券
	private String iconUrl;
	private String show;
	private String phone;
	private boolean preFare;
	private MapApiType preFareMapApiType;

	private String carClass;
	private String discount;

	private boolean returnTrip;
	private String routeMin;

	private boolean autoCond;


	private String mailCheck;
	/**
	 * Stays null unless "paygroup_limit" is present with at least one entry, so callers must check
	 * for null before reading it.
	 */
	private ArrayList<String> payGroup;

	private String actId;
	private boolean isShowOffset;			//是否顯示補償金
	private boolean isStop_offaddr;			//是否下車填空白地址（僅只能下車填空白地址）
	private boolean isStopBusy;				//停用大眾叫
	private boolean isStopArea; 			//停用非勾選服務區
	private boolean isStopPay; 				//停用大眾搭乘
	private boolean isStopCoupon;			//停用優惠券
	private boolean isStopFastSwitchWithDiscount; //停用飛速叫車代碼 及不打折叫車
	private boolean isOffsetEnable; // 司機費率補償金

	private String card;					//刷卡資訊
	private int gachaWarnWidCnt;
	private int gachaStopWidCnt;
	private int meterWarnWidCnt;
	private int meterStopWidCnt;
	private int callCarDays;
	private boolean refChk;
	/**
	 * Null unless the JSON "skill" string is non-empty; the default instance sets it to null
	 * explicitly.
	 */
	private ArrayList<String> skill;// 特殊訂車功能

	private String confirm;// 條件是否需顯示確認按鈕再發送訂車
	private String confirmButton;// 確認按鈕的文字訊息
	/**
	 * Only set by sectionHeader; getSectionTitle turns null into an empty string.
	 */
	private String sectionTitle;

	public String getBfleetId() {
		return bfleetId;
	}

	public void setBfleetId(String bfleetId) {
		this.bfleetId = bfleetId;
	}

	/**
	 * Starts from the default constructor, so the marker also holds every default value, then
	 * replaces code with the sentinel that isSection checks.
	 */
	public static Condition sectionHeader(String title) {
		Condition section = new Condition();
		section.code = "__section__";
		section.sectionTitle = title;
		return section;
	}

	/**
	 * Putting the literal first keeps this false rather than throwing when code is null.
	 */
	public boolean isSection() {
		return "__section__".equals(code);
	}

	public String getSectionTitle() {
		return sectionTitle != null ? sectionTitle : "";
	}

	/**
	 * Default option used when the server gives no usable conditions; every field gets a concrete
	 * value so getters do not return null for these fields.
	 */
	public Condition() {
		payMethod = PayMethod.initByJsonArray(null);
		code = "coupon_B_compPay_Mtaxi";
		title = "不打折叫車";
		name = "示範車隊";
		fleetId = "B002";
		description = "";
		descId = "";
		descriptionUrl = "http://www.taxi-service.example/taxi/conditions-\u5c08\u696d\u8a08\u7a0b\u8eca/";
		inDispatchMsg = "找車中，請稍後。";
		couponAllow = false;
		// Mirrors fleetId, so both start as the same fleet id.
		dataFleet = fleetId;
		dynamicFlag = "0_";
		dphVoucherOveride = 0;
		dispatchCond = "";//無
		skill = null;
		callCarButton = "";
		noCarMsg = "抱歉，附近沒有空車，由於車輛是移動的，再叫一次可能有車。";
		// The immutable singleton list is copied into an ArrayList so the result can be changed
		// later.
		couponType = new ArrayList<>(Collections.singletonList("B"));//無
		autotip = 0;
		addrEm = "";//無
		busyFlag = CONDITION_SHOW_ALWAYS;
		stopCallCar = 0;
		busyJump = "M_cash_tip";
		add = 0;
		tipKey = "B";//無
		range = new GpsRangeBean(0d, 0d, 0d, 0d);
		gps = false;
		autoCoupon = CONDITION_AUTO_COUPON_Y;
		iconUrl = "http://pictures.taxi-service.example:8088/img/conditionsimg/conditions18092813543364.jpg";
		show = "";//無
		// Picks the phone number by the appTypeNew string resource, so this constructor needs
		// TaxiApp.getAppContext() to return a live context; any other value uses the default
		// branch.
		String type = TaxiApp.getAppContext().getString(R.string.appTypeNew);
		switch (type) {
			case "123":
				phone = "0212345670";
				break;
			case "173":
				phone = "0212345671";
				break;
			default:
				phone = "55555";
				break;
		}
		preFare = false;
		preFareMapApiType = MapApiType.here;
		carClass = "";//無
		discount = "";//無
		returnTrip = false;
		routeMin = "";
		autoCond = false;
		mailCheck = "N";
		inhibitCheck=false;
		buttonStopNoOffAddr = false;
		fareLock = false;
		fareCheck = false;
		purseCheck = false;
		isShowCallCarAgent = false;

		actId = "";//無

		payGroup = null;//無

		isStop_offaddr = false;
		isStopBusy = false;
		isStopArea = false;
		isStopPay = false;
		isStopCoupon = false;
		isStopFastSwitchWithDiscount = false;
		isOffsetEnable = false;
		refChk = false;//無
		confirm = "";//無
		confirmButton = "";//無
	}

	/**
	 * Each PayMethod is copied through its own copy constructor so changes to one option's payment
	 * methods do not reach the source. The lists couponType, skill and payGroup and the range
	 * object are assigned by reference and stay shared with con. con.payMethod must be non-null.
	 */
	public Condition(Condition con) {
		payMethod = new ArrayList<>(con.payMethod.size());
		for (PayMethod p : con.payMethod) {
			payMethod.add(new PayMethod(p));
		}
		code = con.code;
		bfleetId = con.bfleetId;
		autotip = con.autotip;
		tipKey = con.tipKey;
		busyJump = con.busyJump;
		stopCallCar = con.stopCallCar;
		busyFlag = con.busyFlag;
		addrEm = con.addrEm;
		couponType = con.couponType;
		noCarMsg = con.noCarMsg;
		callCarButton = con.callCarButton;
		skill = con.skill;
		dispatchCond = con.dispatchCond;
		dphVoucherOveride = con.dphVoucherOveride;
		dynamicFlag = con.dynamicFlag;
		dataFleet = con.dataFleet;
		couponAllow = con.couponAllow;
		inDispatchMsg = con.inDispatchMsg;
		descriptionUrl = con.descriptionUrl;
		description = con.description;
		descId = con.descId;
		fleetId = con.fleetId;
		name = con.name;
		title = con.title;
		show = con.show;
		phone = con.phone;
		add = con.add;

		range = con.range;
		gps = con.gps;

		autoCoupon = con.autoCoupon;

		iconUrl = con.iconUrl;
		driverText = con.driverText;
		destination = con.destination;

		preFare = con.preFare;
		preFareMapApiType = con.preFareMapApiType;

		carClass = con.carClass;
		discount = con.discount;

		returnTrip = con.returnTrip;
		routeMin = con.routeMin;

		autoCond = con.autoCond;
		mailCheck = con.mailCheck;

		inhibitCheck = con.inhibitCheck;
		buttonStopNoOffAddr = con.buttonStopNoOffAddr;
		fareCheck = con.fareCheck;
		fareLock = con.fareLock;
		purseCheck = con.purseCheck;
		isShowCallCarAgent = con.isShowCallCarAgent;

		actId = con.actId;
		isOffsetEnable = con.isOffsetEnable;

		payGroup = con.payGroup;
		card = con.card;
		gachaWarnWidCnt = con.gachaWarnWidCnt;
		gachaStopWidCnt = con.gachaStopWidCnt;
		meterWarnWidCnt = con.meterWarnWidCnt;
		meterStopWidCnt = con.meterStopWidCnt;
		callCarDays = con.callCarDays;

		isStop_offaddr = con.isStop_offaddr;
		isStopArea = con.isStopArea;
		isStopPay = con.isStopPay;
		isStopBusy = con.isStopBusy;
		isStopCoupon = con.isStopCoupon;
		isShowOffset = con.isShowOffset;
		isStopFastSwitchWithDiscount = con.isStopFastSwitchWithDiscount;

		refChk = con.refChk;
		confirm = con.confirm;
		confirmButton = con.confirmButton;

	}

	/**
	 * Copies con, then replaces only the values whose argument is non-empty: for example titleTxt
	 * "A" with fleetId "" changes name to "A" and keeps con's fleetId. titleTxt sets name, not
	 * title. Every string argument must be non-null, because length() is called on each.
	 */
	public Condition(Condition con, String titleTxt, String fleetId, String dataFleet, String dynamicFlag,
	      String dispatchCond, String driverText, String destination) {
		this(con);
		if (titleTxt.length() > 0)
			this.name = titleTxt;
		if (fleetId.length() > 0)
			this.fleetId = fleetId;
		if (dataFleet.length() > 0)
			this.dataFleet = dataFleet;
		if (dynamicFlag.length() > 0)
			this.dynamicFlag = dynamicFlag;
		if (dispatchCond.length() > 0)
			this.dispatchCond = dispatchCond;
		if (driverText.length() > 0)
			this.driverText = driverText;
		if (destination.length() > 0)
			this.destination = destination;
	}

	/**
	 * Keys read with get* are required, and a missing one throws JSONException, which
	 * initByJsonArray catches. Keys read with opt* fall back to empty strings, zero, false or the
	 * given fallback. This constructor does not chain to the default one, so fields not read here
	 * keep Java defaults (null, 0, false).
	 */
	public Condition(JSONObject json) throws JSONException {
		payMethod = PayMethod.initByJsonArray(json.getJSONArray("pay"));
		code = json.getString("code");
		title = json.getString("title");
		name = json.getString("new_name");
		fleetId = json.getString("fleet_id");
		description = json.optString("description");
		descId = json.optString("descId");
		descriptionUrl = json.getString("new_desc");
		inDispatchMsg = json.optString("in_dispatch", inDispatchMsg);
		// Boolean flags here use mixed encodings: coupon_allowed and return_trip are true only for
		// "1", most others only for "Y".
		couponAllow = "1".equals(json.getString("coupon_allowed"));
		dataFleet = json.getString("data_fleet");
		dynamicFlag = json.getString("dynamic_flag");
		dphVoucherOveride = json.getInt("DphVoucherOveride");
		dispatchCond = json.getString("dispatch_cond");
		JSONArray jsonPayGroup = json.optJSONArray("paygroup_limit");
		// An absent or empty array leaves payGroup null rather than an empty list; each entry is
		// taken as a string with optString.
		if(jsonPayGroup != null && jsonPayGroup.length() > 0){
			ArrayList<String> payGroup = new ArrayList<>( );
			for(int pg = 0; pg < jsonPayGroup.length(); pg++){
				payGroup.add(jsonPayGroup.optString(pg));
			}
			this.payGroup = payGroup;
		}
		callCarButton = json.getString("callCarButton");
		// Turns the two-character sequence backslash-n sent by the server into a real line break,
		// so "a\\nb" is shown on two lines.
		noCarMsg = json.optString("no_car", "").replace("\\n", "\n");
		// For example "A,B" becomes ["A","B"], while an empty string yields a single empty entry
		// rather than an empty list.
		couponType = new ArrayList<>(Arrays.asList(json.getString("coupon_type").split(",")));
		addrEm = json.getString("addr_em");
		busyFlag = json.getString("busyFlag");
		busyJump = json.getString("busy_jump");
		stopCallCar = json.getInt("stopCallCar");
		tipKey = json.getString("tipKey");
		add = json.optInt("add");
		// "on" must be exactly "Y" to enable gps; the four bounds are passed to GpsRangeBean as
		// strings in the order lng_max, lng_min, lat_max, lat_min.
		JSONObject range = json.getJSONObject("range");
		gps = "Y".equals(range.getString("on"));
		this.range =
			  new GpsRangeBean(range.getString("lng_max"), range.getString("lng_min"),
				    range.getString("lat_max"), range.getString("lat_min"));

		autoCoupon = json.getString("coupon-auto");
		iconUrl = json.getString("icon_url");
		show = json.getString("show");
		phone = json.optString("phone", phone);
		preFare = "Y".equals(json.getString("preFare"));

		// Only "google" selects the Google type; a missing key or any other value selects here.
		switch (json.optString("mapApi", "here")){
			case "google":
				preFareMapApiType = MapApiType.google;
				break;
			case "here":
			default:
				preFareMapApiType = MapApiType.here;
				break;
		}

		carClass = json.getString("car_class");
		discount = json.getString("discount");

		returnTrip = "1".equals(json.getString("return_trip"));
		routeMin = json.getString("routeMin");

		mailCheck = json.getString("mail_check");
		// optString gives an empty string for an absent key, so each of these flags is false when
		// the key is missing.
		inhibitCheck = ("Y".equals(json.optString("inhibit_check")));
		buttonStopNoOffAddr = "1".equals(json.optString("buttonStopNoOffAddr"));
		fareLock = ("Y".equals(json.optString("fare_lock")));
		fareCheck = ("Y".equals(json.optString("fare_check")));
		purseCheck = ("Y".equals(json.optString("purse_check")));
		isShowCallCarAgent = ("Y".equals(json.optString("shop")));
		autoCond = ("Y".equals(json.optString("autocond")));
		actId = json.optString("act_id");
		// Safe when zoneId is absent because optString returns an empty string; only the exact
		// value "offset" enables it.
		isShowOffset = json.optString("zoneId").equals("offset");
		// skill is a comma-separated list
		if (json.has("skill") && !json.optString("skill").isEmpty()) {
			skill = new ArrayList<>();
			for (String que : json.optString("skill").split(",")) {
				skill.add(que);
			}
		}
		card = json.optString("card");
		// False when ref_chk is absent or not a boolean.
		refChk = json.optBoolean("ref_chk");
		confirm = json.optString("confirm", "");//無
		confirmButton = json.optString("confirm_button", "");//無
	}
	
	/**
	 * A null array gives a list with one default Condition. Otherwise each element is parsed on
	 * its own, so one bad element does not stop the rest.
	 */
	public static ArrayList<Condition> initByJsonArray(JSONArray jsonArray) {
		if (jsonArray == null)
			return new ArrayList<>(Collections.singletonList(new Condition()));

		int len = jsonArray.length();
		ArrayList<Condition> conditions = new ArrayList<>(len);

		for (int i=0; i<len; i++) {
			try {
				conditions.add(new Condition(jsonArray.getJSONObject(i)));
			} catch (Exception e) {
				// Any failure, whether a missing key or a wrong type, logs the raw element text
				// and skips that element.
				CrashUtil.logException(e, "condition", jsonArray.optString(i));
			}
		}
		
		// Keeps the result non-empty: if every element failed or the array was empty, one default
		// Condition is returned instead.
		if (conditions.size() == 0){
			conditions.add(new Condition());
		}
		conditions.trimToSize();
		return conditions;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getInDispatchMsg() {
		return inDispatchMsg;
	}
	
	public boolean isCouponAllow() {
		return couponAllow;
	}
	
	public String getDataFleet() {
		return dataFleet;
	}
	
	public void setDynamicFlag(String flag) {
		dynamicFlag = flag;
	}
	
	public String getDynamicFlag() {
		return dynamicFlag;
	}
	
	public int getDphVoucherOveride() {
		return dphVoucherOveride;
	}
	
	public String getDispatchCond() {
		return dispatchCond;
	}
	
	public String getCallCarButton() {
		return callCarButton;
	}
	
	public String getNoCarMsg() {
		return noCarMsg;
	}
	
	public ArrayList<String> getCouponType() {
		return couponType;
	}
	
	public String getAddrEm() {
		return addrEm;
	}
	
	public String getBusyFlag() {
		return busyFlag;
	}

	public int getStopCallCar() {
		return stopCallCar;
	}

	public String getBusyJump() {
		return busyJump;
	}

	/**
	 * Joins the coupon types with no separator, so ["A","B"] gives "AB" and the default instance
	 * gives "B".
	 */
	public String getStringufyCouponType(){
		StringBuilder joined = new StringBuilder();
		for (String type : couponType){
			joined.append(type);
		}
		return joined.toString();
	}
	
	public String getTipKey() {
		return tipKey;
	}
	
	public GpsRangeBean getRange() {
		return range;
	}
	
	public boolean isGps() {
		return gps;
	}
	
	public String getAutoCoupon() {
		return autoCoupon;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDescId() {
		return descId;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getDescriptionUrl() {
		return descriptionUrl;
	}
	
	public void setPayMethod(ArrayList<PayMethod> payMethods) {
		payMethod = payMethods;
	}
	
	public ArrayList<PayMethod> getPayMethod() {
		return payMethod;
	}
	
	/**
	 * Falls back to the first method when id is past the end: with three methods, id 5 returns
	 * element 0.
	 */
	public PayMethod getPayMethod(int id) {
		return (payMethod.size() > id) ? payMethod.get(id) : payMethod.get(0);
	}
	
	public String getShow() {
		return show;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public boolean isPreFare() {
		return preFare;
	}

	public MapApiType getPreFareMapApiType(){
		return preFareMapApiType;
	}
	
	public String getCarClass() {
		return carClass;
	}

	public String getDiscount() {
		return discount;
	}
	
	public boolean isReturnTrip() {
		return returnTrip;
	}
	
	/**
	 * True only for the exact string "Y"; getMailCheck returns the raw value, "N" in the default
	 * instance.
	 */
	public boolean isMailCheck() {
		return mailCheck.equals("Y");
	}

	public String getMailCheck(){
		return mailCheck;
	}

	public String getRouteMin() {
		return routeMin;
	}
	
	public String getFleetId() {
		return this.fleetId;
	}

	public boolean isInhibitCheck() {
		return inhibitCheck;
	}
	
	public boolean isButtonStopNoOffAddr() {
		return buttonStopNoOffAddr;
	}
	
	public boolean isFareLock() {
		return fareLock;
	}

	/**
	 * String form of the flag for callers that need Y or N text, such as request parameters.
	 */
	public String getFareLock() {
		return fareLock ? "Y" : "N";
	}
	
	public boolean isFareCheck() {
		return fareCheck;
	}

	public String getFareCheck() {
		return fareCheck ? "Y" : "N";
	}
	
	public boolean isPurseCheck() {
		return purseCheck;
	}
	
	public boolean isShowCallCarAgent() {
		return isShowCallCarAgent;
	}

	public void setDriverText(String text) {
		this.driverText = text;
	}
	/**
	 * Set by the override constructor, the copy constructor and this setter; never read from JSON,
	 * so it is null otherwise.
	 */
	private String driverText;

	public String getDriverText() {
		return driverText;
	}

	public String getDestination() {
		return destination;
	}

	public boolean isAutoCond() {
		return autoCond;
	}

	public String getActId() {
		return actId;
	}
	
	public boolean isShowOffset(){
		return isShowOffset;
	}
	
	public void setStop_offaddr(boolean isStop_offaddr) {
		this.isStop_offaddr = isStop_offaddr;
	}
	
	public boolean isStop_offaddr() {
		return isStop_offaddr;
	}
	public void setStopBusy(boolean isStopBusy) {
		this.isStopBusy = isStopBusy;
	}
	
	public boolean isStopBusy() {
		return isStopBusy;
	}
	
	public void setStopArea(boolean isStopArea) {
		this.isStopArea = isStopArea;
	}
	
	public boolean isStopArea() {
		return isStopArea;
	}
	
	public void setStopPay(boolean isStopPay) {
		this.isStopPay = isStopPay;
	}
	
	public boolean isStopPay() {
		return isStopPay;
	}
	public void setStopCoupon(boolean isStopCoupon) {
		this.isStopCoupon = isStopCoupon;
	}

	public boolean isStopCoupon() {
		return isStopCoupon;
	}

	public void setIsOffsetEnable(boolean isOffsetEnable) {
		this.isOffsetEnable = isOffsetEnable;
	}

	public boolean isOffsetEnable() {
		return isOffsetEnable;
	}

	public void setStopFastSwitchWithDiscount(boolean isStopFastSwitchWithDiscount) {
		this.isStopFastSwitchWithDiscount = isStopFastSwitchWithDiscount;
	}

	public boolean isStopFastSwitchWithDiscount() {
		return isStopFastSwitchWithDiscount;
	}

	public ArrayList<String> getPayGroup(){ return payGroup; }

	public String getCard() {
		return card;
	}
	public int getGachaWarnWidCnt() {
		return gachaWarnWidCnt;
	}
	public int getGachaStopWidCnt() {
		return gachaStopWidCnt;
	}

	public int getMeterWarnWidCnt() {
		return meterWarnWidCnt;
	}
	public int getMeterStopWidCnt() {
		return meterStopWidCnt;
	}

	public int getCallCarDays() {
		return callCarDays;
	}

	public boolean isRefChk() {
		return refChk;
	}
	public ArrayList<String> getSkill() {
		return skill;
	}
	public int getAdd() {
		return add;
	}
	public int getAutotip() {
		return autotip;
	}

	/**
	 * The only way autotip changes after construction; the JSON constructor does not read it, so
	 * parsed options start at 0.
	 */
	public void setAutotip(int autotip) {
		this.autotip = autotip;
	}

	public String getConfirm() {
		return confirm;
	}

	public String getConfirmButton() {
		return confirmButton;
	}
}
