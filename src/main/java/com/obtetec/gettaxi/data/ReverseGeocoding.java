/*
 * Turns a map position into an Address on a background thread. The map geocoder's reverse call
 * answers first, with the address and the landmarks around it (Nearby); for other than Chinese
 * locales a second call with lang=en adds the English text as the locale display. If the first fails,
 * the Google Geocoding API answers when the map API type is Google, and such an address is marked
 * as not coming from the map geocoder. onPostExecute hands the Response, or null when nothing
 * answered, to the listener on the main thread.
 */
package com.obtetec.gettaxi.data;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.MapApiType;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReverseGeocoding extends AsyncTask<LatLng, Void, ReverseGeocoding.Response> {
	public TaxiApp app;
	public OnTaskCompleted<Response> listener;
	public MapApiType type;

	public ReverseGeocoding(TaxiApp app, OnTaskCompleted<Response> listener, MapApiType type) {
		this.app = app;
		this.listener = listener;
		this.type = type;
	}

	@Override
	public Response doInBackground(LatLng... params) {
		LatLng position = params[0];
		String location = String.format(Locale.TAIWAN, "%.6f,%.6f", position.latitude, position.longitude);
		HttpConnection connection = new HttpConnection();
		try {
			Uri.Builder builder = Uri.parse("https://maps.service.example/api/geocoder/v4.0/reverse").buildUpon();
			builder.appendQueryParameter("Location", location);
			connection.setUrl(builder.toString());
			connection.setTimeOut(app.getMapApiSetting().getMtaxiMapApiTimeout());
			connection.send();
			if (connection.getResponseCode() == 200) {
				JSONObject json = new JSONObject(connection.getResponseData());
				Address address = new Address(json);
				ArrayList<Address> nearby = new ArrayList<>();
				JSONArray nearbyArray = json.optJSONArray("Nearby");
				if (nearbyArray != null) {
					for (int i = 0; i < nearbyArray.length(); i++) {
						JSONObject obj = nearbyArray.optJSONObject(i);
						if (obj != null) nearby.add(new Address(obj));
					}
				}
				if (!app.getLocaleStr().contains("zh")) {
					try {
						builder.appendQueryParameter("lang", "en");
						connection.setUrl(builder.toString());
						connection.send();
						if (connection.getResponseCode() == 200) {
							address.setLocaleDisplay(new JSONObject(connection.getResponseData()).optString("Full"));
						}
					} catch (Exception e) {
						CrashUtil.logException(e);
					}
				}
				return new Response(address, nearby, true);
			}
		} catch (Exception e) {
			CrashUtil.logException(e);
		}

		if (type == MapApiType.google) {
			try {
				Uri.Builder builder = Uri.parse("https://maps.googleapis.com/maps/api/geocode/json").buildUpon();
				builder.appendQueryParameter("language", "zh-Hant");
				builder.appendQueryParameter("key", app.getMapApiSetting().getGoogleApiKey());
				builder.appendQueryParameter("latlng", location);
				connection = new HttpConnection();
				connection.setUrl(builder.toString());
				connection.send();
				JSONArray results = new JSONObject(connection.getResponseData()).getJSONArray("results");
				if (results.length() > 0) {
					return new Response(new Address(results.getJSONObject(0), type), null, false);
				}
			} catch (Exception e) {
				CrashUtil.logException(e);
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(Response response) {
		super.onPostExecute(response);
		if (listener != null) {
			listener.onTaskCompleted(response);
		}
	}

	/**
	 * The address found, the landmarks near it (null when the answer has none) and whether the
	 * map geocoder gave it, which makes it a complete address.
	 */
	public static class Response {
		private final Address address;
		private final ArrayList<Address> nearbyResult;
		private final boolean fromMtaxiApi;

		public Response(Address address, ArrayList<Address> nearbyResult, boolean fromMtaxiApi) {
			this.address = address;
			this.nearbyResult = nearbyResult;
			this.fromMtaxiApi = fromMtaxiApi;
		}

		public Address getAddress() {
			return address;
		}

		public ArrayList<Address> getNearbyResult() {
			return nearbyResult;
		}

		public boolean isFromMtaxiApi() {
			return fromMtaxiApi;
		}
	}
}
