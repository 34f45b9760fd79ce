/*
 * A service stop the fleet announces for one kind of call (its dflag): from startTime
 * ("yyyy/MM/dd HH:mm") such calls are refused. msg explains it, beforekey and afterkey label the
 * dialog button before and after that time.
 */
package com.obtetec.gettaxi.ws;

import org.json.JSONObject;

import java.io.Serializable;

public class StopMission implements Serializable {

	private final String dflag;
	private final String startTime;
	private final String msg;
	private final String beforekey;
	private final String afterkey;

	public StopMission(JSONObject json) {
		dflag = json.optString("dflag");
		startTime = json.optString("start_time");
		msg = json.optString("msg");
		beforekey = json.optString("beforekey");
		afterkey = json.optString("afterkey");
	}

	public String getDflag() {
		return dflag;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getMsg() {
		return msg;
	}

	public String getBeforekey() {
		return beforekey;
	}

	public String getAfterkey() {
		return afterkey;
	}
}
