/*
 * The dispatch side of one taxi job: its state (0 searching, 1 no car found, 2 to 4 car coming
 * and on the way, 5 and 6 done, -1 failed) and the screen flow state, the trip's points with the
 * index of the point the car has reached, the pre-fare, when the car was found and how many
 * minutes late it may be, the service phone, the on-car question time, and what the server tells
 * about the order (booking, redo and book work ids, read-only flag, fleet, dynamic flag, meter
 * call-car and agent flags, service fee, designated-driver task). The setFrom... methods merge the
 * sections of a work's detail and state replies; a missing key keeps the current value.
 */
package com.obtetec.gettaxi.data;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.bean.ServiceFee;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class DispatchState implements Serializable {
	private int state = 0;
	private int processState = 0;
	private String servicePhone = "";
	private ArrayList<Address> point = new ArrayList<>();
	private PreFare preFare = null;
	private int arrivePoint = 0;
	private long carFoundTime = 0;	//找到車的時間(ms)
	private int carDelay = 0;		//可能延遲(分)
	private String onCarAskTime = "";
	private String bookWid = "";
	private String redoWid = "";
	private String readOnly = "0";
	private String bookId = "";
	private String bookType = "";
	private String book = "";
	private String taskId = "";
	private String bfleetId = "";
	private String dynamicFlag = "";
	private boolean agent = false;
	private boolean meterCallCar = false;
	private boolean meterDiscount = false;
	private boolean callCarEditDest = false;
	private ServiceFee serviceFee = null;
	private boolean twdd = false;
	private boolean twddDetailFetched = false;

	public DispatchState() {
	}

	/**
	 * Restores the state kept in a WorkDb row.
	 */
	public DispatchState(int state, int processState, String servicePhone, ArrayList<Address> point, PreFare preFare,
						 int arrivePoint, long carFoundTime, int carDelay, String onCarAskTime) {
		this.state = state;
		this.processState = processState;
		this.servicePhone = servicePhone == null ? "" : servicePhone;
		this.point = point == null ? new ArrayList<>() : point;
		this.preFare = preFare;
		this.arrivePoint = arrivePoint;
		this.carFoundTime = carFoundTime;
		this.carDelay = carDelay;
		this.onCarAskTime = onCarAskTime == null ? "" : onCarAskTime;
	}

	/**
	 * The dispatch_state section: state, the car-found time (upd_time, in seconds), delay,
	 * service phone, arrived point, read-only flag and the on-car question time.
	 */
	public void setFromDispatchState(JSONObject obj) {
		state = obj.optInt("state", state);
		double updTime = obj.optDouble("upd_time");
		if (updTime > 0) carFoundTime = (long) (updTime * 1000);
		carDelay = obj.optInt("car_delay", carDelay);
		servicePhone = obj.optString("cs_phone", servicePhone);
		arrivePoint = obj.optInt("arrive_point", arrivePoint);
		readOnly = obj.optString("readonly", readOnly);
		onCarAskTime = obj.optString("oncar_ask_time", onCarAskTime);
	}

	/**
	 * The dispatch section: fleet, dynamic flag, redo and book work ids and the call's flags.
	 */
	public void setFromDispatch(JSONObject obj) {
		bfleetId = obj.optString("bfleet_id", bfleetId);
		dynamicFlag = obj.optString("dynamic_flag", dynamicFlag);
		redoWid = obj.optString("redo_wid", redoWid);
		bookWid = obj.optString("book_wid", bookWid);
		servicePhone = obj.optString("cs_phone", servicePhone);
		if (obj.has("agent")) agent = "1".equals(obj.optString("agent"));
		if (obj.has("meter_callcar")) meterCallCar = "1".equals(obj.optString("meter_callcar"));
		if (obj.has("meter_discount")) meterDiscount = "1".equals(obj.optString("meter_discount"));
		if (obj.has("callcar_edit_dest")) callCarEditDest = "1".equals(obj.optString("callcar_edit_dest"));
	}

	/**
	 * The book section of a booked ride: its id, type and work id; the whole section is kept as
	 * text, so a non-empty book marks a booked ride.
	 */
	public void setFromBook(JSONObject obj) {
		book = obj.toString();
		bookId = obj.optString("book_id", bookId);
		bookType = obj.optString("book_type", bookType);
		bookWid = obj.optString("book_wid", bookWid);
	}

	/**
	 * The extra_json section: a designated-driver task id marks the job as such.
	 */
	public void setFromExtra(JSONObject obj) {
		taskId = obj.optString("task_id", taskId);
		if (taskId.length() > 0) twdd = true;
		redoWid = obj.optString("redo_wid", redoWid);
	}

	/**
	 * The dispatch site of the origin: it becomes the origin's Dph.
	 */
	public void setFromDph(JSONObject obj) {
		if (point != null && point.size() > 0 && point.get(0) != null) {
			point.get(0).setDph(new Address.Dph(obj.optString("dispatch_cond"),
					"1".equals(obj.optString("dispatch_cond_flag")),
					obj.optString("dynamic_flag"),
					"1".equals(obj.optString("dynamic_flag_flag")),
					obj.optString("fleet_id"),
					"1".equals(obj.optString("fleet_id_flag")),
					obj.optString("Alert"),
					obj.optString("Url")));
		}
	}

	/**
	 * The dispatch site's service: its fee.
	 */
	public void setFromDphService(JSONObject obj) {
		serviceFee = new ServiceFee(obj);
	}

	/**
	 * The event info of the job: a new event id stamps a new on-car question, so the passenger
	 * is asked again.
	 */
	public void setFromEvent(JSONObject obj) {
		onCarAskTime = obj.optString("evtId", onCarAskTime);
	}

	/**
	 * The designated-driver info of the job: its task id marks the job as such.
	 */
	public void setFromTwddInfo(JSONObject obj) {
		taskId = obj.optString("task_id", taskId);
		twdd = true;
	}

	public void setStateError() {
		state = -1;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getProcessState() {
		return processState;
	}

	public void setProcessState(int processState) {
		this.processState = processState;
	}

	public String getServicePhone() {
		return servicePhone;
	}

	public ArrayList<Address> getPoint() {
		return point;
	}

	public void setPoint(ArrayList<Address> point) {
		this.point = point == null ? new ArrayList<>() : point;
	}

	/**
	 * The first point, or null when there is none.
	 */
	public Address getOrigin() {
		return point != null && point.size() > 0 ? point.get(0) : null;
	}

	/**
	 * The last point when there are at least two, else null.
	 */
	public Address getDestination() {
		return point != null && point.size() >= 2 ? point.get(point.size() - 1) : null;
	}

	public String getOrigAddr() {
		Address origin = getOrigin();
		return origin == null ? "" : origin.getDisplay();
	}

	public String getDestAddr() {
		Address dest = getDestination();
		return dest == null ? "" : dest.getDisplay();
	}

	public LatLng getOrigPosition() {
		Address origin = getOrigin();
		return origin == null ? null : origin.getLocation();
	}

	public int getArrivePoint() {
		return arrivePoint;
	}

	public PreFare getPreFare() {
		return preFare;
	}

	public void setPreFare(PreFare preFare) {
		this.preFare = preFare;
	}

	public long getCarFoundTime() {
		return carFoundTime;
	}

	public int getCarDelay() {
		return carDelay;
	}

	public String getOnCarAskTime() {
		return onCarAskTime;
	}

	public String getBookWid() {
		return bookWid;
	}

	public String getRedoWid() {
		return redoWid;
	}

	public String getReadOnly() {
		return readOnly;
	}

	public void setReadOnly(String readOnly) {
		this.readOnly = readOnly;
	}

	public String getBookId() {
		return bookId;
	}

	public String getBookType() {
		return bookType;
	}

	public String getBook() {
		return book;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getBfleetId() {
		return bfleetId;
	}

	public String getDynamicFlag() {
		return dynamicFlag;
	}

	public void setDynamicFlag(String dynamicFlag) {
		this.dynamicFlag = dynamicFlag;
	}

	public boolean isAgent() {
		return agent;
	}

	public boolean isMeterCallCar() {
		return meterCallCar;
	}

	public boolean isMeterDiscount() {
		return meterDiscount;
	}

	public boolean isCallCarEditDest() {
		return callCarEditDest;
	}

	public ServiceFee getServiceFee() {
		return serviceFee;
	}

	public boolean isTwdd() {
		return twdd;
	}

	public void setTwdd(boolean twdd) {
		this.twdd = twdd;
	}

	public boolean isTwddDetailFetched() {
		return twddDetailFetched;
	}

	public void setTwddDetailFetched(boolean twddDetailFetched) {
		this.twddDetailFetched = twddDetailFetched;
	}
}
