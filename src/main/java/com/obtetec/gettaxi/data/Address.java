/*
 * One place of a trip: its display and short address texts, the region, district, street and
 * number parts, a map position and the server's extra data for the place (Guide for pick-up
 * instructions, Dph for a dispatch site with its fleet, Danger for a warned area, ReceiverInfo for
 * a delivery receiver). It is built from the map geocoder's JSON, from a Google or HERE geocoding
 * result, or from stored values, and it is written to and read back from the JSON text that the
 * databases keep (toJson/fromJson, ArrayToJson/ArrayFromJson). LatLng is not serializable, so the
 * position travels as two doubles after the default fields.
 */
package com.obtetec.gettaxi.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.obtetec.util.MapApiType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Address implements Serializable {
	private String address = "";
	private String full = "";
	private String name = "";
	private String postalCode = "";
	private String country = "";		//縣市
	private String district = "";		//區
	private String street = "";
	private String number = "";
	private transient LatLng location = null;
	private String navi = "";
	private boolean visible = true;
	private String desc = "";
	private String precise = "";
	private Guide guide = null;
	private Dph dph = null;
	private String pageId = "";
	private Danger danger = null;
	private boolean specialRegion = true;
	private String localeDisplay = "";
	private ReceiverInfo receiverInfo = null;
	private boolean dbNoData = false;	//圖資無此地址
	private String dbNoDataHintText = "";

	public Address() {
		super();
	}

	public Address(String display, LatLng location) {
		this();
		this.full = display == null ? "" : display;
		this.location = location;
	}

	public Address(String display, LatLng location, boolean visible) {
		this(display, location);
		this.visible = visible;
	}

	public Address(String display, LatLng location, String name, String postalCode, String country, String district) {
		this(display, location);
		this.name = name;
		this.postalCode = postalCode;
		this.country = country;
		this.district = district;
	}

	/**
	 * Builds a point of an order as the server lists it: the display text, the position, the
	 * short address, visibility, navigation text, landmark name and description, the address parts
	 * and the optional guide, dispatch site and danger data.
	 */
	public Address(String display, LatLng location, String address, boolean visible, String navi, String name,
				   String desc, String country, String district, String street, String number, String precise,
				   String postalCode, Guide guide, Dph dph, Danger danger, String localeDisplay) {
		this(display, location, visible);
		this.address = address;
		this.navi = navi;
		this.name = name;
		this.desc = desc;
		this.country = country;
		this.district = district;
		this.street = street;
		this.number = number;
		this.precise = precise;
		this.postalCode = postalCode;
		this.guide = guide;
		this.dph = dph;
		this.danger = danger;
		this.localeDisplay = localeDisplay;
	}

	/**
	 * Restores a row of the address history in the column order that HistoryLocationDb reads.
	 */
	public Address(String address, String full, String name, String postalCode, String country, String district,
				   String street, String number, LatLng location, String navi, boolean visible, String desc,
				   String precise, Guide guide, Dph dph, String pageId, Danger danger, boolean specialRegion,
				   String localeDisplay) {
		this();
		this.address = nz(address);
		this.full = nz(full);
		this.name = nz(name);
		this.postalCode = nz(postalCode);
		this.country = nz(country);
		this.district = nz(district);
		this.street = nz(street);
		this.number = nz(number);
		this.location = location;
		this.navi = nz(navi);
		this.visible = visible;
		this.desc = nz(desc);
		this.precise = nz(precise);
		this.guide = guide;
		this.dph = dph;
		this.pageId = nz(pageId);
		this.danger = danger;
		this.specialRegion = specialRegion;
		this.localeDisplay = nz(localeDisplay);
	}

	/**
	 * Reads the map geocoder's layout: an AddressComponent object with the parts, a Location
	 * object with Lat and Lng, the texts at the top level and optional Dph, Guide and Danger
	 * objects.
	 */
	public Address(JSONObject obj) {
		this();
		JSONObject component = obj.optJSONObject("AddressComponent");
		if (component != null) {
			this.postalCode = component.optString("PostalCode", "");
			this.country = component.optString("City", "");
			this.district = component.optString("CityArea", "");
			this.street = component.optString("Street", "");
			this.number = component.optString("StreetNumber", "");
		}
		JSONObject loc = obj.optJSONObject("Location");
		if (loc != null && loc.has("Lat") && loc.has("Lng")) {
			this.location = new LatLng(loc.optDouble("Lat"), loc.optDouble("Lng"));
		}
		this.address = obj.optString("Address", "");
		this.full = obj.optString("Full", "");
		this.name = obj.optString("Name", "");
		this.navi = obj.optString("Navi", "");
		this.visible = obj.optBoolean("Visible", true);
		this.desc = obj.optString("Desc", "");
		this.precise = obj.optString("Precise", "");
		this.pageId = obj.optString("PageId", "");
		this.specialRegion = obj.optBoolean("SpecialRegion", true);
		this.localeDisplay = obj.optString("LocaleDisplay", "");
		this.dbNoData = obj.optBoolean("DbNoData", false);
		this.dbNoDataHintText = obj.optString("DbNoDataHintText", "");
		JSONObject guideObj = obj.optJSONObject("Guide");
		if (guideObj != null) {
			this.guide = new Guide(guideObj.optString("driver"), guideObj.optString("user"), guideObj.optString("Url"));
		}
		JSONObject dphObj = obj.optJSONObject("Dph");
		if (dphObj != null) {
			this.dph = new Dph(dphObj.optString("dispatch_cond"), flag(dphObj, "dispatch_cond_flag"),
					dphObj.optString("dynamic_flag"), flag(dphObj, "dynamic_flag_flag"),
					dphObj.optString("fleet_id"), flag(dphObj, "fleet_id_flag"),
					dphObj.optString("Alert"), dphObj.optString("Url"));
		}
		JSONObject dangerObj = obj.optJSONObject("Danger");
		if (dangerObj != null) {
			this.danger = new Danger(dangerObj.optString("action"), dangerObj.optString("preMessage"),
					dangerObj.optString("postMessage"), dangerObj.optString("startTime"),
					dangerObj.optString("endTime"), dangerObj.optInt("abortTime", 60));
		}
	}

	/**
	 * Reads one result of an outside geocoder: HERE's Location object or a Google result. House
	 * numbers get the "號" suffix when they lack it. Any other type leaves the defaults.
	 */
	public Address(JSONObject obj, MapApiType type) throws JSONException {
		this();
		if (type == MapApiType.here) {
			JSONObject position = obj.getJSONObject("DisplayPosition");
			JSONObject component = obj.getJSONObject("Address");
			this.postalCode = component.optString("PostalCode", "");
			this.country = component.optString("County", "");
			this.district = component.optString("District", "");
			this.street = component.optString("Street", "");
			this.number = withSuffix(component.optString("HouseNumber", ""));
			this.full = component.optString("Label", "");
			this.location = new LatLng(position.getDouble("Latitude"), position.getDouble("Longitude"));
		} else if (type == MapApiType.google) {
			JSONArray components = obj.getJSONArray("address_components");
			JSONObject loc = obj.getJSONObject("geometry").getJSONObject("location");
			for (int i = 0; i < components.length(); i++) {
				JSONObject component = components.getJSONObject(i);
				JSONArray types = component.getJSONArray("types");
				for (int j = 0; j < types.length(); j++) {
					String value = component.optString("long_name", "");
					switch (types.getString(j)) {
						case "administrative_area_level_1":
							this.country = value;
							break;
						case "administrative_area_level_2":
							if (this.country.isEmpty()) this.country = value;
							break;
						case "administrative_area_level_3":
							this.district = value;
							break;
						case "route":
							this.street = value;
							break;
						case "street_number":
							this.number = withSuffix(value);
							break;
						case "postal_code":
							this.postalCode = value;
							break;
						default:
							break;
					}
				}
			}
			this.full = obj.optString("formatted_address", "");
			this.location = new LatLng(loc.getDouble("lat"), loc.getDouble("lng"));
		}
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static boolean flag(JSONObject obj, String key) {
		Object value = obj.opt(key);
		if (value instanceof Boolean) return (Boolean) value;
		return "1".equals(String.valueOf(value)) || "true".equalsIgnoreCase(String.valueOf(value));
	}

	private static String withSuffix(String number) {
		if (number.length() > 0 && !number.endsWith("號")) {
			return number + "號";
		}
		return number;
	}

	// LatLng is not serializable, so its coordinates follow the default fields
	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		stream.writeBoolean(location != null);
		if (location != null) {
			stream.writeDouble(location.latitude);
			stream.writeDouble(location.longitude);
		}
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		if (stream.readBoolean()) {
			double lat = stream.readDouble();
			double lng = stream.readDouble();
			location = new LatLng(lat, lng);
		}
	}

	/**
	 * The full text, or the short address when the full text is blank.
	 */
	public String getDisplay() {
		if (full != null && full.trim().length() > 0) return full;
		return nz(address);
	}

	public void setDisplay(String display) {
		this.full = nz(display);
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = nz(address);
	}

	public String getName() {
		return name;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = nz(postalCode);
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = nz(country);
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = nz(district);
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = nz(street);
	}

	public String getNumber() {
		return number;
	}

	public LatLng getLocation() {
		return location;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}

	public String getNavi() {
		return navi;
	}

	public boolean isVisible() {
		return visible;
	}

	public String getDesc() {
		return desc;
	}

	public String getPrecise() {
		return precise;
	}

	public Guide getGuide() {
		return guide;
	}

	public Dph getDph() {
		return dph;
	}

	public void setDph(Dph dph) {
		this.dph = dph;
	}

	public String getPageId() {
		return pageId;
	}

	public Danger getDanger() {
		return danger;
	}

	public boolean isSpecialRegion() {
		return specialRegion;
	}

	public String getLocaleDisplay() {
		return localeDisplay;
	}

	public void setLocaleDisplay(String localeDisplay) {
		this.localeDisplay = nz(localeDisplay);
	}

	public ReceiverInfo getReceiverInfo() {
		return receiverInfo;
	}

	public void setReceiverInfo(ReceiverInfo receiverInfo) {
		this.receiverInfo = receiverInfo;
	}

	/**
	 * Floor, phone and name of the receiver joined by spaces, skipping empty parts; empty when
	 * there is no receiver.
	 */
	public String getReceiverInfoString() {
		if (receiverInfo == null) return "";
		StringBuilder sb = new StringBuilder();
		for (String s : new String[]{receiverInfo.getFloor(), receiverInfo.getPhone(), receiverInfo.getName()}) {
			if (s != null && s.length() > 0) {
				if (sb.length() > 0) sb.append(' ');
				sb.append(s);
			}
		}
		return sb.toString();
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

	/**
	 * True when the dispatch site belongs to the airport fleet B320.
	 */
	public boolean isB320() {
		return dph != null && "B320".equals(dph.getFleetId());
	}

	/**
	 * True when the dispatch site belongs to the rental fleet B330.
	 */
	public boolean isB330() {
		return dph != null && "B330".equals(dph.getFleetId());
	}

	@Override
	public String toString() {
		return String.format("%s%s%s%s", country, district, street, number);
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("address", address);
			obj.put("full", full);
			obj.put("name", name);
			obj.put("postalCode", postalCode);
			obj.put("country", country);
			obj.put("district", district);
			obj.put("street", street);
			obj.put("number", number);
			if (location != null) {
				obj.put("latitude", location.latitude);
				obj.put("longitude", location.longitude);
			}
			obj.put("navi", navi);
			obj.put("visible", visible);
			obj.put("desc", desc);
			obj.put("precise", precise);
			obj.put("pageId", pageId);
			obj.put("specialRegion", specialRegion);
			obj.put("localeDisplay", localeDisplay);
			if (guide != null) {
				obj.put("guide", new JSONObject()
						.put("driverMsg", guide.getDriverMsg())
						.put("userMsg", guide.getUserMsg())
						.put("guideUrl", guide.getGuideUrl()));
			}
			if (dph != null) {
				obj.put("dph", new JSONObject()
						.put("cond", dph.getCond())
						.put("condFlag", dph.isCondFlag())
						.put("dynamicFlag", dph.getDynamicFlag())
						.put("dynamicFlagFlag", dph.isDynamicFlagFlag())
						.put("fleetId", dph.getFleetId())
						.put("fleetIdFlag", dph.isFleetIdFlag())
						.put("alert", dph.getAlert())
						.put("url", dph.getUrl()));
			}
			if (danger != null) {
				obj.put("danger", new JSONObject()
						.put("action", danger.getAction())
						.put("preMessage", danger.getPreMessage())
						.put("postMessage", danger.getPostMessage())
						.put("startTime", danger.getStartTime())
						.put("endTime", danger.getEndTime())
						.put("abortTime", danger.getAbortTime()));
			}
			if (receiverInfo != null) {
				obj.put("receiverInfo", new JSONObject()
						.put("floor", receiverInfo.getFloor())
						.put("phone", receiverInfo.getPhone())
						.put("name", receiverInfo.getName()));
			}
		} catch (JSONException ignore) {
		}
		return obj;
	}

	/**
	 * Reads the text written by toJson; a missing position stays null.
	 */
	public static Address fromJson(JSONObject obj) {
		Address a = new Address();
		a.address = obj.optString("address", "");
		a.full = obj.optString("full", "");
		a.name = obj.optString("name", "");
		a.postalCode = obj.optString("postalCode", "");
		a.country = obj.optString("country", "");
		a.district = obj.optString("district", "");
		a.street = obj.optString("street", "");
		a.number = obj.optString("number", "");
		if (obj.has("latitude") && obj.has("longitude")) {
			a.location = new LatLng(obj.optDouble("latitude"), obj.optDouble("longitude"));
		}
		a.navi = obj.optString("navi", "");
		a.visible = obj.optBoolean("visible", true);
		a.desc = obj.optString("desc", "");
		a.precise = obj.optString("precise", "");
		a.pageId = obj.optString("pageId", "");
		a.specialRegion = obj.optBoolean("specialRegion", true);
		a.localeDisplay = obj.optString("localeDisplay", "");
		JSONObject g = obj.optJSONObject("guide");
		if (g != null) {
			a.guide = new Guide(g.optString("driverMsg"), g.optString("userMsg"), g.optString("guideUrl"));
		}
		JSONObject d = obj.optJSONObject("dph");
		if (d != null) {
			a.dph = new Dph(d.optString("cond"), d.optBoolean("condFlag"), d.optString("dynamicFlag"),
					d.optBoolean("dynamicFlagFlag"), d.optString("fleetId"), d.optBoolean("fleetIdFlag"),
					d.optString("alert"), d.optString("url"));
		}
		JSONObject dg = obj.optJSONObject("danger");
		if (dg != null) {
			a.danger = new Danger(dg.optString("action"), dg.optString("preMessage"), dg.optString("postMessage"),
					dg.optString("startTime"), dg.optString("endTime"), dg.optInt("abortTime", 60));
		}
		JSONObject r = obj.optJSONObject("receiverInfo");
		if (r != null) {
			a.receiverInfo = new ReceiverInfo(r.optString("floor"), r.optString("phone"), r.optString("name"));
		}
		return a;
	}

	public static JSONArray ArrayToJson(List<Address> list) {
		JSONArray arr = new JSONArray();
		if (list != null) {
			for (Address a : list) {
				arr.put(a == null ? JSONObject.NULL : a.toJson());
			}
		}
		return arr;
	}

	public static ArrayList<Address> ArrayFromJson(JSONArray arr) {
		ArrayList<Address> list = new ArrayList<>();
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.optJSONObject(i);
				list.add(obj == null ? null : fromJson(obj));
			}
		}
		return list;
	}

	/**
	 * The positions of the points in list order; a point without a position gives null.
	 */
	public static ArrayList<LatLng> toLatLngArrayList(List<Address> list) {
		ArrayList<LatLng> result = new ArrayList<>();
		if (list != null) {
			for (Address a : list) {
				result.add(a == null ? null : a.getLocation());
			}
		}
		return result;
	}

	/**
	 * Pick-up instructions of a place: a note for the driver, one for the user and a picture link.
	 */
	public static class Guide implements Serializable {
		@SerializedName(value = "driver", alternate = {"driverMsg"})
		private String driverMsg = "";
		@SerializedName(value = "user", alternate = {"userMsg"})
		private String userMsg = "";
		@SerializedName(value = "Url", alternate = {"guideUrl", "url"})
		private String guideUrl = "";

		// Lets Gson keep the empty defaults for keys the JSON lacks
		private Guide() {
		}

		public Guide(String driverMsg, String userMsg, String guideUrl) {
			this.driverMsg = nz(driverMsg);
			this.userMsg = nz(userMsg);
			this.guideUrl = nz(guideUrl);
		}

		public String getDriverMsg() {
			return driverMsg;
		}

		public String getUserMsg() {
			return userMsg;
		}

		public String getGuideUrl() {
			return guideUrl;
		}
	}

	/**
	 * A dispatch site: its dispatch condition, dynamic fare flag and fleet, each with a flag saying
	 * whether it is forced, plus an alert text and a link.
	 */
	public static class Dph implements Serializable {
		@SerializedName(value = "dispatch_cond", alternate = {"cond"})
		private String cond = "";
		@SerializedName(value = "dispatch_cond_flag", alternate = {"condFlag"})
		private boolean condFlag = false;
		@SerializedName(value = "dynamic_flag", alternate = {"dynamicFlag"})
		private String dynamicFlag = "";
		@SerializedName(value = "dynamic_flag_flag", alternate = {"dynamicFlagFlag"})
		private boolean dynamicFlagFlag = false;
		@SerializedName(value = "fleet_id", alternate = {"fleetId"})
		private String fleetId = "";
		@SerializedName(value = "fleet_id_flag", alternate = {"fleetIdFlag"})
		private boolean fleetIdFlag = false;
		@SerializedName(value = "Alert", alternate = {"alert"})
		private String alert = "";
		@SerializedName(value = "Url", alternate = {"url"})
		private String url = "";

		// Lets Gson keep the empty defaults for keys the JSON lacks
		private Dph() {
		}

		public Dph(String cond, boolean condFlag, String dynamicFlag, boolean dynamicFlagFlag,
				   String fleetId, boolean fleetIdFlag, String alert, String url) {
			this.cond = nz(cond);
			this.condFlag = condFlag;
			this.dynamicFlag = nz(dynamicFlag);
			this.dynamicFlagFlag = dynamicFlagFlag;
			this.fleetId = nz(fleetId);
			this.fleetIdFlag = fleetIdFlag;
			this.alert = nz(alert);
			this.url = nz(url);
		}

		public String getCond() {
			return cond;
		}

		public boolean isCondFlag() {
			return condFlag;
		}

		public String getDynamicFlag() {
			return dynamicFlag;
		}

		public boolean isDynamicFlagFlag() {
			return dynamicFlagFlag;
		}

		public String getFleetId() {
			return fleetId;
		}

		public boolean isFleetIdFlag() {
			return fleetIdFlag;
		}

		public String getAlert() {
			return alert;
		}

		public String getUrl() {
			return url;
		}
	}

	/**
	 * A warned area: what to do there, the messages before and after, the hours it applies and
	 * the seconds after which a call is given up (60 by default).
	 */
	public static class Danger implements Serializable {
		private String action = "";
		private String preMessage = "";
		private String postMessage = "";
		private String startTime = "";
		private String endTime = "";
		private int abortTime = 60;

		// Lets Gson keep the empty defaults for keys the JSON lacks
		private Danger() {
		}

		public Danger(String action, String preMessage, String postMessage, String startTime, String endTime, int abortTime) {
			this.action = nz(action);
			this.preMessage = nz(preMessage);
			this.postMessage = nz(postMessage);
			this.startTime = nz(startTime);
			this.endTime = nz(endTime);
			this.abortTime = abortTime;
		}

		public String getAction() {
			return action;
		}

		public String getPreMessage() {
			return preMessage;
		}

		public String getPostMessage() {
			return postMessage;
		}

		public String getStartTime() {
			return startTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public int getAbortTime() {
			return abortTime;
		}
	}

	/**
	 * Who receives a delivery at a point: floor, phone and name.
	 */
	public static class ReceiverInfo implements Serializable {
		private String floor;
		private String phone;
		private String name;

		public ReceiverInfo(String floor, String phone, String name) {
			this.floor = nz(floor);
			this.phone = nz(phone);
			this.name = nz(name);
		}

		public String getFloor() {
			return floor;
		}

		public String getPhone() {
			return phone;
		}

		public String getName() {
			return name;
		}
	}
}
