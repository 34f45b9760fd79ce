/*
 * Holds which map provider the app uses, together with that provider's keys, a timeout and a
 * Google map switch. The no-argument constructor fills defaults from app string resources and
 * selects here. The JSON constructor starts from those defaults and copies a previous setting over
 * them if one is given. After that, only keys present in the server line override, so absent keys
 * keep the earlier value.
 */
package com.obtetec.gettaxi.data;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.util.MapApiType;

import org.json.JSONObject;

public class MapApiSetting {
    public MapApiType type;
    public String googleApiKey;
    public String hearApiAppId;
    public String hearApiAppCode;
    public boolean isGoogleMapEnable;
    public int mtaxiMapApiTimeout;

    public MapApiSetting() {
        this.type = MapApiType.here;
        this.googleApiKey = TaxiApp.getAppContext().getString(R.string.google_map_v2_key);
        this.hearApiAppId = TaxiApp.getAppContext().getString(R.string.here_app_id);
        this.hearApiAppCode = TaxiApp.getAppContext().getString(R.string.here_app_code);
        this.mtaxiMapApiTimeout = 1000;
        this.isGoogleMapEnable = true;
    }
    /**
     * Copies every field. A field added to the class must also be added here, or the JSON
     * constructor will reset it to its default instead of carrying it over from pre.
     */
    public void setInit(MapApiSetting newObj){
        type = newObj.type;
        googleApiKey =  newObj.googleApiKey;
        hearApiAppId = newObj.hearApiAppId;
        hearApiAppCode = newObj.hearApiAppCode;
        mtaxiMapApiTimeout = newObj.mtaxiMapApiTimeout;
        isGoogleMapEnable = newObj.isGoogleMapEnable;
    }

    public MapApiSetting(JSONObject line, MapApiSetting pre) {
        this();
        if(pre!=null){
            setInit(pre);
        }

        // Any value other than "google" selects here. Example: {"mapApi":"google"} with pre null
        // gives type google, while keys, timeout and isGoogleMapEnable keep their resource or
        // constructor defaults.
        if (line.has("mapApi")) {
            String map_api = line.optString("mapApi", "here");

            switch (map_api) {
                case "google":
                    type = MapApiType.google;
                    break;
                case "here":
                default:
                    type = MapApiType.here;
                    break;
            }
        }

        if (line.has("gmapKey")) {
            googleApiKey = line.optString("gmapKey", googleApiKey);
        }

        if (line.has("hereAppId")) {
            hearApiAppId = line.optString("hereAppId", hearApiAppId);
        }

        if (line.has("hereCodeId")) {
            hearApiAppCode = line.optString("hereCodeId", hearApiAppCode);
        }

        if (line.has("tmcReverseGeoTimeout")) {
            // Stays 1000 unless a previous setting or this key changes it.
            mtaxiMapApiTimeout = line.optInt("tmcReverseGeoTimeout",mtaxiMapApiTimeout);
        }

        if (line.has("isGoogleMapEnable")) {
            isGoogleMapEnable = line.optBoolean("isGoogleMapEnable",isGoogleMapEnable);
        }
    }

    public MapApiType getType() {
        return type;
    }

    public String getGoogleApiKey() {
        return googleApiKey;
    }

    public int getMtaxiMapApiTimeout() {
        return mtaxiMapApiTimeout;
    }

    public boolean isGoogleMapEnable() {
        return isGoogleMapEnable;
    }
}
