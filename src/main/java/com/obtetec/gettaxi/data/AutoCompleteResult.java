/*
 * One suggestion of the address autocomplete: its main name and description, its address, the
 * same three texts in the user's language when they differ, the place id and the url that fetches
 * the full Address. A suggestion the map data does not know is flagged dbNoData with a hint text.
 * initByJsonArray reads the service's Results in the map geocoder's layout, or in Google's
 * (description, place_id, structured_formatting) when the map API is Google.
 */
package com.obtetec.gettaxi.data;

import android.content.Context;

import com.obtetec.util.MapApiType;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoCompleteResult implements Serializable {
	private String major = "";
	private String desc = "";
	private String address = "";
	private String localeMajor = "";
	private String localeDesc = "";
	private String localeAddress = "";
	private String placeId = "";
	private String nextUrl = "";
	private boolean dbNoData = false;
	private String dbNoDataHintText = "";

	public AutoCompleteResult(String major, String nextUrl, String placeId) {
		this.major = major == null ? "" : major;
		this.nextUrl = nextUrl == null ? "" : nextUrl;
		this.placeId = placeId == null ? "" : placeId;
	}

	/**
	 * Entries that are not objects are skipped. The locale texts are kept only when the device's
	 * language is not Chinese.
	 */
	public static ArrayList<AutoCompleteResult> initByJsonArray(Context context, JSONArray arr, MapApiType type) {
		boolean zh = context.getResources().getConfiguration().locale.getLanguage().startsWith("zh");
		ArrayList<AutoCompleteResult> list = new ArrayList<>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.optJSONObject(i);
			if (obj == null) continue;
			AutoCompleteResult result;
			if (type == MapApiType.google) {
				JSONObject formatting = obj.optJSONObject("structured_formatting");
				result = new AutoCompleteResult(formatting != null ? formatting.optString("main_text") : obj.optString("description"),
						"", obj.optString("place_id"));
				result.desc = formatting != null ? formatting.optString("secondary_text") : "";
				result.address = obj.optString("description");
			} else {
				result = new AutoCompleteResult(obj.optString("Major"), obj.optString("NextUrl"), obj.optString("PlaceId"));
				result.desc = obj.optString("Desc");
				result.address = obj.optString("Address");
				if (!zh) {
					result.localeMajor = obj.optString("LocaleMajor");
					result.localeDesc = obj.optString("LocaleDesc");
					result.localeAddress = obj.optString("LocaleAddress");
				}
			}
			list.add(result);
		}
		return list;
	}

	public String getMajor() {
		return major;
	}

	public String getDesc() {
		return desc;
	}

	public String getAddress() {
		return address;
	}

	public String getLocaleMajor() {
		return localeMajor;
	}

	public String getLocaleDesc() {
		return localeDesc;
	}

	public String getLocaleAddress() {
		return localeAddress;
	}

	public String getPlaceId() {
		return placeId;
	}

	public String getNextUrl() {
		return nextUrl;
	}

	public boolean isDbNoData() {
		return dbNoData;
	}

	public void setDbNoData(boolean dbNoData) {
		this.dbNoData = dbNoData;
	}

	public String getDbNoDataHintText() {
		return dbNoDataHintText;
	}

	public void setDbNoDataHintText(String dbNoDataHintText) {
		this.dbNoDataHintText = dbNoDataHintText;
	}
}
