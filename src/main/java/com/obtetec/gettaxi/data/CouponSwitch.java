/*
 * Parses one coupon switch rule from a server JSON object into public fields: the coupon type, the
 * condition and fleet to switch to, a payment method number and the messages to show. cond, fid,
 * msg, failmsg, type and pay are required; prefare and type_cond are optional.
 */
package com.obtetec.gettaxi.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponSwitch{
	
	public String type;
	public String switchCondition;
	public String switchBusiness;
	public int switchPaymethod;
	public String message;
	public String failMessage;
	public boolean isPreFare;
	public String typeCond;
	public CouponSwitch(JSONObject object) throws JSONException{
		type = object.getString("type");

		try{
			// A numeric pay value is used as given; otherwise names map to numbers, for example
			// credit to 1 and cash to 0. An unrecognised name leaves the field at its default 0,
			// and a missing pay key still throws JSONException from the catch block.
			switchPaymethod = Integer.parseInt(object.getString("pay"));
		}catch(Exception e){
			switch( object.getString("pay") ){
				case "credit": switchPaymethod = 1; break;
				case "easycard": switchPaymethod = 2; break;
				case "ebill": switchPaymethod = 4; break;
				case "bill": switchPaymethod = 3; break;
				case "cash": switchPaymethod = 0; break;
				case "-1": switchPaymethod = -1; break;
				default: break;
			}
		}
		switchCondition = object.getString("cond");
		switchBusiness = object.getString("fid");
		// Both messages turn the backslash-n sequence sent by the server into real line breaks.
		message = object.getString("msg").replace("\\n", "\n");
		failMessage = object.getString("failmsg").replace("\\n", "\n");
		isPreFare = object.optBoolean("prefare", false);
		typeCond = object.optString("type_cond");
	}

	public String getMessage() {
		return message;
	}

	public String getFailMessage() {
		return failMessage;
	}

	public String getSwitchCondition() {
		return switchCondition;
	}

	public String getSwitchBusiness() {
		return switchBusiness;
	}

	public String getType() {
		return type;
	}

	public String getTypeCond() {
		return typeCond;
	}
}
