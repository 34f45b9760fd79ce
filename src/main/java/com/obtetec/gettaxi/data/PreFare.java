/*
 * A fixed-fare quote for a trip: its fare id (uuid), the fare with its toll, old and raw parts,
 * the range and messages shown in the condition list, the route it was priced on (DirectionBean,
 * with the map API that planned it), and the request settings it was asked with (car class,
 * discount mode, return trip, need time, dynamic and dispatch flags, coupon call flag and amount).
 * Built from the fare server's reply and request, from a condition's base fare, from a failed
 * reply that only carries an alert, or from a WorkDb row. Passed in intents, so serializable.
 */
package com.obtetec.gettaxi.data;

import com.obtetec.gettaxi.bean.DirectionBean;
import com.obtetec.util.MapApiType;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field starts at an empty string, zero, an empty DirectionBean or HERE, so a field a
 * constructor does not set reads as that default rather than null; bfeetId is never read from a
 * reply and comes only from the caller.
 */
public class PreFare implements Serializable {
	/**
	 * Routing mode that prices the trip on the shortest route.
	 */
	public static final String PRE_FARE_MODE_SHORT = "short";

	private String uuid = "";
	private int fare = 0;
	private int tollFare = 0;
	private int oldFare = 0;
	private int rawFare = 0;
	/**
	 * The low end of the fare range; when the reply has no min_fare or max_fare, both take the
	 * fare, so a reply with only fare 250 shows the range 250 to 250.
	 */
	private int minFare = 0;
	private int maxFare = 0;
	private String fareMsg = "";
	private String offMsg = "";
	private String addUserMsg = "";
	private String errorMsg = "";
	/**
	 * Set only by the alert-only constructor; quotes read from a reply or a row keep it empty.
	 */
	private String disableFixFareFlag = "";
	private DirectionBean direction = new DirectionBean();
	/**
	 * Stays HERE unless the reply names google or a stored row names another MapApiType constant.
	 */
	private MapApiType routeApi = MapApiType.here;
	private String bfeetId = "";
	private String carClass = "";
	private String discountMode = "";
	private String returnTrip = "";
	private String needTime = "";
	private String dynamicFlag = "";
	private String dynamicFlagFlag = "";
	private String dispatchCond = "";
	private String dispatchCondFlag = "";
	private String discountFlag = "";
	private String discountFormula = "";
	private String routeMin = "";
	private String drvMsg = "";
	private String drvFare = "";
	private String drvIncome = "";
	private String fareLock = "";
	private String fareCheck = "";
	private String drvEnterMax = "";
	private String fareMultiple = "";
	/**
	 * callflag and amt never come from the reply itself, only from the request's coupon object, a
	 * stored row or the setters.
	 */
	private String callflag = "";
	private String amt = "";
	private String couponDynamicFlag = "";
	private String couponDynamicFlagFlag = "";
	private String couponOverMsg = "";

	/**
	 * Reads the fare server's reply; request is the body that was sent (without its waypoints),
	 * and may be null when the caller sets those values itself.
	 */
	public PreFare(JSONObject response, MapApiType routeApi, JSONObject request, String bfeetId) {
		// The reply is read first, then request values replace the matching fields; a key missing
		// from the request keeps the reply's value, so reply car_class "A" with no car_class in
		// the request stays "A", while request "B" gives "B".
		this(response);
		// A null API or fleet id falls back to HERE or an empty string, so the getters never
		// return null from this path.
		this.routeApi = routeApi == null ? MapApiType.here : routeApi;
		this.bfeetId = bfeetId == null ? "" : bfeetId;
		if (request != null) {
			this.carClass = request.optString("car_class", carClass);
			this.discountMode = request.optString("discount_mode", discountMode);
			this.returnTrip = request.optString("return_trip", returnTrip);
			this.needTime = request.optString("need_time", needTime);
			this.dispatchCond = request.optString("dispatch_cond", dispatchCond);
			this.fareLock = request.optString("fare_lock", fareLock);
			this.fareCheck = request.optString("fare_check", fareCheck);
			this.fareMultiple = request.optString("fare_multiple", fareMultiple);
			// The reply's dynamic flag wins; the request's flag is used only when the reply left
			// it empty.
			if (this.dynamicFlag.length() == 0) this.dynamicFlag = request.optString("dynamic_flag");
			// Without a coupon object, callflag and amt stay empty; with one, a missing callflag
			// or amt also reads as empty.
			JSONObject coupon = request.optJSONObject("coupon");
			if (coupon != null) {
				this.callflag = coupon.optString("callflag");
				this.amt = coupon.optString("amt");
			}
		}
	}

	/**
	 * Reads one fare object: a reply of the fare server, or a condition's base fare with its car
	 * class values laid over it.
	 */
	public PreFare(JSONObject obj) {
		this.uuid = obj.optString("fareid");
		this.fare = obj.optInt("fare");
		this.tollFare = obj.optInt("toll_fare");
		// old_fare, raw_fare, min_fare and max_fare each fall back to the fare just read, so a
		// reply that only sends fare still gives every derived amount.
		this.oldFare = obj.optInt("old_fare", fare);
		this.rawFare = obj.optInt("raw_fare", fare);
		this.minFare = obj.optInt("min_fare", fare);
		this.maxFare = obj.optInt("max_fare", fare);
		this.fareMsg = obj.optString("fare_msg");
		this.offMsg = obj.optString("off_msg");
		this.addUserMsg = obj.optString("add_user_msg");
		// The server's alert_msg is kept as the error message, the same field the alert-only
		// constructor fills.
		this.errorMsg = obj.optString("alert_msg");
		this.carClass = obj.optString("car_class");
		this.discountMode = obj.optString("discount_mode");
		this.returnTrip = obj.optString("return_trip");
		this.needTime = obj.optString("need_time");
		this.dynamicFlag = obj.optString("dynamic_flag");
		this.dynamicFlagFlag = obj.optString("dynamic_flag_flag");
		this.dispatchCond = obj.optString("dispatch_cond");
		this.dispatchCondFlag = obj.optString("dispatch_cond_flag");
		this.discountFlag = obj.optString("discount_flag");
		this.discountFormula = obj.optString("discount_formula");
		this.routeMin = obj.optString("route_min");
		this.drvMsg = obj.optString("drv_msg");
		this.drvFare = obj.optString("drv_fare");
		this.drvIncome = obj.optString("drv_income");
		this.fareLock = obj.optString("fare_lock");
		this.fareCheck = obj.optString("fare_check");
		this.drvEnterMax = obj.optString("drv_enter_max");
		this.fareMultiple = obj.optString("fare_multiple");
		this.couponDynamicFlag = obj.optString("coupon_dynamic_flag");
		this.couponDynamicFlagFlag = obj.optString("coupon_dynamic_flag_flag");
		this.couponOverMsg = obj.optString("coupon_over_msg");
		// Only the exact text google switches the API; any other value, or none, leaves HERE.
		if ("google".equals(obj.optString("route_api"))) this.routeApi = MapApiType.google;
		// A fresh DirectionBean is built here, so none of the default bean's state carries over.
		this.direction = new DirectionBean();
		Object route = obj.opt("route");
		// The route is decoded only when it arrives as a string; any other type leaves the bean's
		// route unset.
		if (route instanceof String) {
			direction.setRoute(DirectionBean.decodePolyline((String) route));
		}
		// Each leg of route_list is read as text and decoded on its own, in order; an empty or
		// missing list leaves the route list unset.
		JSONArray legs = obj.optJSONArray("route_list");
		if (legs != null && legs.length() > 0) {
			ArrayList<ArrayList<com.google.android.gms.maps.model.LatLng>> list = new ArrayList<>();
			for (int i = 0; i < legs.length(); i++) {
				list.add(DirectionBean.decodePolyline(legs.optString(i)));
			}
			direction.setRouteList(list);
		}
		// Distance and duration read as 0 when the reply lacks them.
		direction.setDistance(obj.optInt("distance"));
		direction.setDuration(obj.optInt("duration"));
	}

	/**
	 * A failed quote that only carries the alert to show and whether fixed fares are disabled.
	 */
	public PreFare(String errorMsg, String disableFixFareFlag, String bfeetId) {
		// Only these three fields are set, so the fare, uuid and route stay at their zero or empty
		// defaults.
		this.errorMsg = errorMsg;
		this.disableFixFareFlag = disableFixFareFlag;
		this.bfeetId = bfeetId == null ? "" : bfeetId;
	}

	/**
	 * Restores a quote from the fare columns of a WorkDb row, in their column order; the distance
	 * and time become the route's, and an unknown route API name falls back to HERE.
	 */
	public PreFare(int fare, int tollFare, String dynamicFlagFlag, String memo, String uuid, int travelLength,
				   String dynamicFlag, String dispatchCondFlag, int travelTime, int oldFare, String dispatchCond,
				   int rawFare, String routeApi, String carClass, String discountMode, String returnTrip,
				   String needTime, String drvMsg, String drvFare, String discountFormula, String routeMin,
				   String drvIncome, String fareLock, String fareCheck, String drvEnterMax, String discountFlag,
				   String amt, String callflag, String couponDynamicFlag, String couponDynamicFlagFlag,
				   String couponOverMsg) {
		this.fare = fare;
		this.tollFare = tollFare;
		// String columns pass through nz, so a null column becomes an empty string and the getters
		// never return null for them.
		this.dynamicFlagFlag = nz(dynamicFlagFlag);
		this.uuid = nz(uuid);
		this.direction = new DirectionBean();
		// The row's stored travel length and time become the distance and duration of a new, empty
		// route, because no route line is kept in the row.
		this.direction.setDistance(travelLength);
		this.direction.setDuration(travelTime);
		this.dynamicFlag = nz(dynamicFlag);
		this.dispatchCondFlag = nz(dispatchCondFlag);
		this.oldFare = oldFare;
		this.dispatchCond = nz(dispatchCond);
		this.rawFare = rawFare;
		// valueOf throws for a null or unknown name; the catch turns both cases into HERE, so a
		// row with a missing api column still restores.
		try {
			this.routeApi = MapApiType.valueOf(routeApi);
		} catch (Exception e) {
			this.routeApi = MapApiType.here;
		}
		this.carClass = nz(carClass);
		this.discountMode = nz(discountMode);
		this.returnTrip = nz(returnTrip);
		this.needTime = nz(needTime);
		this.drvMsg = nz(drvMsg);
		this.drvFare = nz(drvFare);
		this.discountFormula = nz(discountFormula);
		this.routeMin = nz(routeMin);
		this.drvIncome = nz(drvIncome);
		this.fareLock = nz(fareLock);
		this.fareCheck = nz(fareCheck);
		this.drvEnterMax = nz(drvEnterMax);
		this.discountFlag = nz(discountFlag);
		this.amt = nz(amt);
		this.callflag = nz(callflag);
		this.couponDynamicFlag = nz(couponDynamicFlag);
		this.couponDynamicFlagFlag = nz(couponDynamicFlagFlag);
		this.couponOverMsg = nz(couponOverMsg);
		// The row keeps no range columns, so the range collapses to the stored fare; fare 300
		// gives min and max 300.
		this.minFare = fare;
		this.maxFare = fare;
	}

	/**
	 * Turns a null column value into an empty string; any other value is returned as is.
	 */
	private static String nz(String s) {
		return s == null ? "" : s;
	}

	public String getUuid() {
		return uuid;
	}

	public int getFare() {
		return fare;
	}

	public int getTollFare() {
		return tollFare;
	}

	public int getOldFare() {
		return oldFare;
	}

	public int getRawFare() {
		return rawFare;
	}

	public int getMinFare() {
		return minFare;
	}

	public int getMaxFare() {
		return maxFare;
	}

	public String getFareMsg() {
		return fareMsg;
	}

	/**
	 * The fare, off and add-user messages are not among the row's columns, so a quote restored
	 * from a row returns empty text here.
	 */
	public String getOffMsg() {
		return offMsg;
	}

	public String getAddUserMsg() {
		return addUserMsg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getDisableFixFareFlag() {
		return disableFixFareFlag;
	}

	public DirectionBean getDirection() {
		return direction;
	}

	/**
	 * Unlike the constructors, this setter does not guard against null, so a null passed here is
	 * what getDirection returns.
	 */
	public void setDirection(DirectionBean direction) {
		this.direction = direction;
	}

	public MapApiType getRouteApi() {
		return routeApi;
	}

	public String getBfeetId() {
		return bfeetId;
	}

	/**
	 * Also unguarded: the constructors turn a null fleet id into an empty string, but this setter
	 * stores null as given.
	 */
	public void setBfeetId(String bfeetId) {
		this.bfeetId = bfeetId;
	}

	public String getCarClass() {
		return carClass;
	}

	public void setCarClass(String carClass) {
		this.carClass = carClass;
	}

	public String getDiscountMode() {
		return discountMode;
	}

	public void setDiscountMode(String discountMode) {
		this.discountMode = discountMode;
	}

	public String getReturnTrip() {
		return returnTrip;
	}

	public void setReturnTrip(String returnTrip) {
		this.returnTrip = returnTrip;
	}

	public String getNeedTime() {
		return needTime;
	}

	public void setNeedTime(String needTime) {
		this.needTime = needTime;
	}

	public String getDynamicFlag() {
		return dynamicFlag;
	}

	public String getDynamicFlagFlag() {
		return dynamicFlagFlag;
	}

	public void setDynamicFlagFlag(String dynamicFlagFlag) {
		this.dynamicFlagFlag = dynamicFlagFlag;
	}

	public String getDispatchCond() {
		return dispatchCond;
	}

	public String getDispatchCondFlag() {
		return dispatchCondFlag;
	}

	public String getDiscountFlag() {
		return discountFlag;
	}

	public String getDiscountFormula() {
		return discountFormula;
	}

	public void setDiscountFormula(String discountFormula) {
		this.discountFormula = discountFormula;
	}

	public String getRouteMin() {
		return routeMin;
	}

	public void setRouteMin(String routeMin) {
		this.routeMin = routeMin;
	}

	public String getDrvMsg() {
		return drvMsg;
	}

	public String getDrvFare() {
		return drvFare;
	}

	public String getDrvIncome() {
		return drvIncome;
	}

	public String getFareLock() {
		return fareLock;
	}

	public String getFareCheck() {
		return fareCheck;
	}

	public String getDrvEnterMax() {
		return drvEnterMax;
	}

	/**
	 * Set only from a reply or a request; the row constructor has no fare multiple column, so a
	 * restored quote returns empty text.
	 */
	public String getFareMultiple() {
		return fareMultiple;
	}

	public String getCallflag() {
		return callflag;
	}

	/**
	 * Lets the caller change the coupon call flag and amount after the quote is built, for example
	 * when the row constructor or the reply alone left them empty.
	 */
	public void setCallflag(String callflag) {
		this.callflag = callflag;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public String getCouponDynamicFlag() {
		return couponDynamicFlag;
	}

	public String getCouponDynamicFlagFlag() {
		return couponDynamicFlagFlag;
	}

	/**
	 * Like the other coupon fields, this is read only from the reply or a stored row, and there is
	 * no setter for it.
	 */
	public String getCouponOverMsg() {
		return couponOverMsg;
	}
}
