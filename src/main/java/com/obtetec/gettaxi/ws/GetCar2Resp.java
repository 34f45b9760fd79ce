/*
 * The reply to a second-stage car request, kept on WebService for the screen that asked.
 */
package com.obtetec.gettaxi.ws;

import org.json.JSONObject;

public class GetCar2Resp {

	public final JSONObject mJson;

	public GetCar2Resp(JSONObject json) {
		mJson = json;
	}
}
