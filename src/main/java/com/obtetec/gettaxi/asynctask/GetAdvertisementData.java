/*
 * Loads advertisement lists for one placement and refer level, backed by a versioned cache in the
 * "PickTeam" preferences. doInBackground resolves the refer level and reads the cached response to
 * get its version, then calls the placement's endpoint with that version. The server's "updated"
 * flag decides whether the fresh body replaces the cache or the cached body is reused. Either way,
 * parseAdMap groups the ads by phase key and applyToAdSettings writes the known phases into the
 * app's ad settings. Any exception gives null without logging.
 */
package com.obtetec.gettaxi.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.AdvertisementDatas;
import com.obtetec.gettaxi.net.HttpConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAdvertisementData extends AsyncTask<GetAdvertisementData.Request, Void, HashMap<String, ArrayList<AdvertisementDatas>>> {

    /**
     * Request is a non-static inner class, so it needs an enclosing task to build, as in task.new
     * Request("booking").
     */
    public class Request {
        public String positionType;

        public Request(String positionType) {
            this.positionType = positionType;
        }
    }

    public final TaxiApp app;
    public final BaseActivity activity;
    public final OnTaskCompleted<ArrayList<AdvertisementDatas>> listener;

    public GetAdvertisementData(TaxiApp app, BaseActivity activity, OnTaskCompleted<ArrayList<AdvertisementDatas>> listener) {
        this.app = app;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public HashMap<String, ArrayList<AdvertisementDatas>> doInBackground(Request... requests) {
        Request request = requests[0];
        HttpConnection connection = new HttpConnection();
        try {
            String pos = request.positionType;

            // A null or empty refer level from the app's recommend data falls back to the stored
            // "referLevel", which defaults to "vvip" when nothing is stored.
            String referLevel = app.recommend.getReferLevel();
            if (referLevel == null || referLevel.isEmpty()) {
                SharedPreferences recommendPref = activity.getSharedPreferences("Recommend", Context.MODE_PRIVATE);
                referLevel = recommendPref.getString("referLevel", "vvip");
            }

            // The cache key joins placement and level, for example "booking_vvip", so each pair
            // keeps its own cached response and version.
            String prefKey = pos + "_" + referLevel;
            SharedPreferences pickTeamPref = activity.getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
            String cachedJson = pickTeamPref.getString(prefKey, "");

            String version = "";
            if (!cachedJson.isEmpty()) {
                JSONObject cachedObj = new JSONObject(cachedJson);
                version = cachedObj.optString("version", "");
            }

            String url;
            // Any placement other than after_ride or booking, such as "popup", uses the
            // before_ride endpoint; a null placement throws here, and the method returns null.
            switch (pos) {
                case "after_ride":
                    url = "https://api.service.example/api/v2/advertisement/after_ride";
                    break;
                case "booking":
                    url = "https://api.service.example/api/v2/advertisement/booking";
                    break;
                default:
                    url = "https://api.service.example/api/v2/advertisement/before_ride";
                    break;
            }

            Uri.Builder serviceRequestBuilder = Uri.parse(url).buildUpon();
            serviceRequestBuilder.appendQueryParameter("AppType", app.getString(R.string.appTypeNew));
            serviceRequestBuilder.appendQueryParameter("OsType", "android");
            serviceRequestBuilder.appendQueryParameter("ReferLevel", referLevel);

            // Version is sent only when a cached copy had one, so a first run sends no version at
            // all.
            if (!version.isEmpty()) {
                serviceRequestBuilder.appendQueryParameter("Version", version);
            }

            connection.setUrl(serviceRequestBuilder.toString());
            connection.send();

            String responseData = connection.getResponseData();
            JSONObject topLevelResponse = new JSONObject(responseData);

            // A missing "updated" flag counts as true, so the fresh body is cached and parsed.
            boolean updated = topLevelResponse.optBoolean("updated", true);
            Log.i("checkLog", "advertisement" + prefKey);

            if (updated) {
                // The raw response, version included, is cached before advertisement_data is
                // checked, so a body without ads still replaces the cache.
                pickTeamPref.edit().putString(prefKey, responseData).apply();
                JSONObject jsonObject = topLevelResponse.optJSONObject("advertisement_data");
                if (jsonObject == null) {
                    return null;
                }
                HashMap<String, ArrayList<AdvertisementDatas>> adDataMap = parseAdMap(jsonObject);
                applyToAdSettings(adDataMap);
                // An empty phase map is reported as null rather than as an empty map.
                return adDataMap.isEmpty() ? null : adDataMap;
            } else {
                // When the server reports no update and nothing is cached, there is nothing to
                // parse; otherwise the cached ads are parsed and applied again.
                if (cachedJson.isEmpty()) {
                    return null;
                }
                JSONObject cachedObj = new JSONObject(cachedJson);
                JSONObject adDataObj = cachedObj.optJSONObject("advertisement_data");
                if (adDataObj == null) {
                    return null;
                }
                HashMap<String, ArrayList<AdvertisementDatas>> adDataMap = parseAdMap(adDataObj);
                applyToAdSettings(adDataMap);
                return adDataMap.isEmpty() ? null : adDataMap;
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onPostExecute(HashMap<String, ArrayList<AdvertisementDatas>> result) {
        if (listener != null) {
            listener.onTaskCompleted(null);
        }
    }

    /**
     * Walks every phase key and skips values that are missing, not arrays or empty. A phase whose
     * array holds no objects is also left out, because parseAdList returns null for it. The raw
     * have_car_map array is also stored under "AdHaveCarMap" in the same preferences.
     */
    public final HashMap<String, ArrayList<AdvertisementDatas>> parseAdMap(JSONObject advertisementData) throws Exception {
        HashMap<String, ArrayList<AdvertisementDatas>> map = new HashMap<>();
        Iterator<String> phaseKeys = advertisementData.keys();
        while (phaseKeys.hasNext()) {
            String phaseKey = phaseKeys.next();
            JSONArray adArray = advertisementData.optJSONArray(phaseKey);
            if (adArray == null || adArray.length() == 0) {
                continue;
            }
            ArrayList<AdvertisementDatas> adDatas = parseAdList(phaseKey, adArray);
            if (adDatas != null) {
                map.put(phaseKey, adDatas);
                if ("have_car_map".equals(phaseKey)) {
                    SharedPreferences pickTeamPref = activity.getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
                    pickTeamPref.edit().putString("AdHaveCarMap", adArray.toString()).apply();
                }
            }
        }
        return map;
    }

    /**
     * Only phases present in the map overwrite settings, and absent phases keep their earlier
     * values; the "booking" phase is stored through setAdBookingDetail.
     */
    public final void applyToAdSettings(HashMap<String, ArrayList<AdvertisementDatas>> adDataMap) {
        ArrayList<AdvertisementDatas> popup = adDataMap.get("popup");
        ArrayList<AdvertisementDatas> benefit = adDataMap.get("benefit");
        ArrayList<AdvertisementDatas> haveCarMap = adDataMap.get("have_car_map");
        ArrayList<AdvertisementDatas> haveCarCarComing = adDataMap.get("have_car_car_coming");
        ArrayList<AdvertisementDatas> haveCarOnCar = adDataMap.get("have_car_on_car");
        ArrayList<AdvertisementDatas> dispatch = adDataMap.get("dispatch");
        ArrayList<AdvertisementDatas> booking = adDataMap.get("booking");

        if (popup != null) app.getAdSettings().setAdPopup(popup);
        if (benefit != null) app.getAdSettings().setAdBenefit(benefit);
        if (haveCarMap != null) app.getAdSettings().setAdHaveCarMap(haveCarMap);
        if (haveCarCarComing != null) app.getAdSettings().setAdHaveCarCarComing(haveCarCarComing);
        if (haveCarOnCar != null) app.getAdSettings().setAdHaveCarOnCar(haveCarOnCar);
        if (dispatch != null) app.getAdSettings().setAdDispatch(dispatch);
        if (booking != null) app.getAdSettings().setAdBookingDetail(booking);
    }

    /**
     * Entries that are not objects are skipped, so [obj, 5, obj] gives two ads; when nothing
     * parses the method returns null, not an empty list.
     */
    public final ArrayList<AdvertisementDatas> parseAdList(String phaseKey, JSONArray adArray) throws Exception {
        ArrayList<AdvertisementDatas> adDatas = new ArrayList<>();
        for (int i = 0; i < adArray.length(); i++) {
            JSONObject adObj = adArray.optJSONObject(i);
            if (adObj != null) {
                adDatas.add(new AdvertisementDatas(adObj, activity));
            }
        }
        return adDatas.isEmpty() ? null : adDatas;
    }
}
