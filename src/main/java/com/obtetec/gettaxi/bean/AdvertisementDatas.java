/*
 * Models one advertisement slot (image or video, display duration, size percentages, tap action
 * and an optional schedule window) and builds lists of them. DefaultHaveCar reads a cached JSON
 * payload from shared preferences, picks the array for the requested type and converts each entry
 * with fromJson. If nothing usable is cached, it returns one bundled drawable instead. The JSON
 * constructor maps the same fields and can also measure a video's length through
 * detectVideoDurationMs. The other factories build fixed entries from packaged drawables,
 * addressed as android.resource URIs.
 */
package com.obtetec.gettaxi.bean;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.TaxiApp;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisementDatas implements Serializable {
    public static final String AD_FORMAT_VIDEO = "video";
    public static final String AD_FORMAT_IMAGE = "image";
    public static final String AD_DEFAULT_MAP = "defaultHaveCarMap";

    private HashMap<String, String> hashMap = new HashMap<String, String>();

    public String name = "";
    public String url = "";
    public String format = "";
    private String secondUrl = "";
    private String secondFormat = "";
    /**
     * The unit depends on who set it. fromJson and the JSON constructor store milliseconds, while
     * the field default and some factories store small values such as 5 or 0 as they are.
     */
    public int showSeconds = 5;

    /**
     * Holds the decimal text of the integer JSON value, so a missing key becomes "0", not an empty
     * string.
     */
    private String percentWidth = "";
    private String percentHeight = "";
    private String secondPercentWidth = "";
    private String secondPercentHeight = "";


    public int actionType = 0;
    public String actionTarget = "";
    private String title = "";
    private String body = "";
    private String adId = "";
    private boolean scheduleEnable = false; // 是否啟用時程限制
    private String startTime = ""; // 開始時間
    private String endTime = "";   // 結束時間


    public AdvertisementDatas() {

    }

    public AdvertisementDatas(String url) {
        this();
        this.url = url;
    }

    /**
     * Maps the ad type to a cache prefix, appends the stored referLevel, and reads the JSON under
     * that key. For example, type dispatch with no referLevel stored reads key after_ride_vvip.
     * Unknown types share the before_ride prefix.
     */
    public static ArrayList<AdvertisementDatas> DefaultHaveCar(Context context, String type) {
        // Determine the cache key based on the ad type and load cached ad-data from PickTeam prefs
        String prefix;
        switch (type) {
            case "have_car_map":
            case "benefit":
                prefix = "before_ride";
                break;
            case "have_car_car_coming":
            case "have_car_on_car":
            case "dispatch":
                prefix = "after_ride";
                break;
            case "booking":
                prefix = "booking";
                break;
            default:
                prefix = "before_ride";
                break;
        }
        String referLevel = context.getSharedPreferences("Recommend", Context.MODE_PRIVATE).getString("referLevel", "vvip");
        String cacheKey = prefix + "_" + referLevel;
        String storedJson = context.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString(cacheKey, "");
        // An empty string means nothing is cached, so control goes straight to the bundled
        // fallback.
        if (!storedJson.isEmpty()) {
            try {
                JSONObject jsObj = new JSONObject(storedJson);
                JSONObject adObj = jsObj.optJSONObject("advertisement_data");
                if (adObj != null) {
                    // The array is looked up by the original type, not by the prefix. Types that
                    // share a prefix therefore read different arrays from the same payload.
                    JSONArray array = adObj.optJSONArray(type);
                    if (array != null && array.length() > 0) {
                        ArrayList<AdvertisementDatas> result = new ArrayList<>();
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject item = array.optJSONObject(j);
                            // Entries that are not objects are skipped instead of failing the
                            // whole list.
                            if (item != null) result.add(AdvertisementDatas.fromJson(item));
                        }
                        // Only a non-empty list is returned. An array with no object entries falls
                        // through to the fallback, as does any parse exception.
                        if (!result.isEmpty()) return result;
                    }
                }
            } catch (Exception ignored) {}
        }

        // Fallback: bundled default ad image
        ArrayList<AdvertisementDatas> datas = new ArrayList<>();
        AdvertisementDatas adv = new AdvertisementDatas();
        adv.name = AD_DEFAULT_MAP;
        adv.url = Uri.parse("android.resource://" + context.getPackageName() +
                "/drawable/ic_default_ad_map").toString();
        adv.format = AD_FORMAT_IMAGE;
        // Set directly in milliseconds, matching the 5000 that fromJson produces for its 5-second
        // default.
        adv.showSeconds = 5000;
        adv.actionType = 0;
        adv.actionTarget = "";

        datas.add(adv);
        return datas;
    }

    /**
     * Used for cached payloads. Unlike the JSON constructor, it never probes video length and
     * never reads newAdId, so adId stays empty.
     */
    public static AdvertisementDatas fromJson(JSONObject obj) {
        AdvertisementDatas data = new AdvertisementDatas();
        data.name = obj.optString("name", "");
        data.url = obj.optString("url", "");
        data.format = obj.optString("format", "");
        int showSec = obj.optInt("show_seconds", 5);
        // Zero or negative values become 5, so the stored duration is at least 1000 ms. For
        // example, show_seconds 0 gives 5000 and show_seconds 3 gives 3000.
        if (showSec <= 0) showSec = 5;
        data.showSeconds = showSec * 1000;
        data.percentWidth = String.valueOf(obj.optInt("percent_width", 0));
        data.percentHeight = String.valueOf(obj.optInt("percent_height", 0));
        data.actionType = obj.optInt("action_type", 0);
        data.actionTarget = obj.optString("action_target", "");
        data.title = obj.optString("title", "");
        data.body = obj.optString("body", "");
        data.scheduleEnable = obj.optBoolean("schedule_enable", false);
        data.startTime = obj.optString("start_time", "");
        data.endTime = obj.optString("end_time", "");
        return data;
    }

    public static AdvertisementDatas cathayInsuranceHaveCarMap(Context context) {
        AdvertisementDatas adv = new AdvertisementDatas();
        adv.name = AD_DEFAULT_MAP;
        adv.url = Uri.parse("android.resource://" + context.getPackageName() +
                "/drawable/ic_default_cathay_insurance").toString();
        adv.format = AD_FORMAT_IMAGE;
        // Stores 5 as is, not scaled to milliseconds as fromJson would.
        adv.showSeconds = 5;
        adv.actionType = 0;
        adv.actionTarget = "";
        return adv;
    }

    /**
     * Returns five entries in display order: four guide images with showSeconds 0, then a
     * close-icon entry that keeps the field default of 5.
     */
    public static ArrayList<AdvertisementDatas> LoginGuide(Context context) {
        ArrayList<AdvertisementDatas> datas = new ArrayList<>();
        AdvertisementDatas adv = new AdvertisementDatas();
        adv.name = AD_DEFAULT_MAP;
        adv.url = Uri.parse("android.resource://" + context.getPackageName() +
                "/drawable/ic_guide_page_1_20240731").toString();
        adv.format = AD_FORMAT_IMAGE;
        adv.showSeconds = 0;
        adv.actionType = 0;
        adv.actionTarget = "";

        AdvertisementDatas adv2 = new AdvertisementDatas();
        adv2.name = AD_DEFAULT_MAP;
        adv2.url = Uri.parse("android.resource://" + context.getPackageName() +
                "/drawable/ic_guide_page_2_20240731").toString();
        adv2.format = AD_FORMAT_IMAGE;
        adv2.showSeconds = 0;
        adv2.actionType = 0;
        adv2.actionTarget = "";

        AdvertisementDatas adv3 = new AdvertisementDatas();
        adv3.name = AD_DEFAULT_MAP;
        adv3.url = Uri.parse("android.resource://" + context.getPackageName() +
                "/drawable/ic_guide_page_3_20240731").toString();
        adv3.format = AD_FORMAT_IMAGE;
        adv3.showSeconds = 0;
        adv3.actionType = 0;
        adv3.actionTarget = "";

        AdvertisementDatas adv4 = new AdvertisementDatas();
        adv4.name = AD_DEFAULT_MAP;
        adv4.url = Uri.parse("android.resource://" + context.getPackageName() +
                "/drawable/ic_guide_page_4_20240731").toString();
        adv4.format = AD_FORMAT_IMAGE;
        adv4.showSeconds = 0;
        adv4.actionType = 0;
        adv4.actionTarget = "";

        AdvertisementDatas adv5 = new AdvertisementDatas();
        adv5.name = AD_DEFAULT_MAP;
        adv5.url = Uri.parse("android.resource://" + context.getPackageName() +
                "/drawable/ic_close_white").toString();
        adv5.format = AD_FORMAT_IMAGE;
        datas.add(adv);
        datas.add(adv2);
        datas.add(adv3);
        datas.add(adv4);
        datas.add(adv5);

        return datas;
    }

    /**
     * For a video without a positive show_seconds, this opens the remote media to read its
     * duration, which does network I/O on the calling thread.
     */
    public AdvertisementDatas(JSONObject obj, BaseActivity activity) throws IOException {
        this();

        this.name = obj.optString("name", "");
        this.url = obj.optString("url", "");
        this.format = obj.optString("format", "");
        // Default for images / unspecified: 5 seconds.
        this.showSeconds = obj.optInt("show_seconds", 5) * 1000;

        if (this.format.equals(AD_FORMAT_VIDEO)) {
            // 影片廣告未設定 show_seconds 時，自動偵測影片長度
            int explicitSeconds = obj.optInt("show_seconds", 0);
            if (explicitSeconds > 0) {
                this.showSeconds = explicitSeconds * 1000;
            } else {
                this.showSeconds = detectVideoDurationMs(this.url, activity);
            }
        }

        this.percentWidth = String.valueOf(obj.optInt("percent_width", 0));
        this.percentHeight = String.valueOf(obj.optInt("percent_height", 0));
        this.actionType = obj.optInt("action_type", 0);
        this.actionTarget = obj.optString("action_target", "");
        this.title = obj.optString("title", "");
        this.body = obj.optString("body", "");
        // The ad id is read from the newAdId key.
        this.adId = obj.optString("newAdId", "");
        this.scheduleEnable = obj.optBoolean("schedule_enable", false);
        this.startTime = obj.optString("start_time", "");
        this.endTime = obj.optString("end_time", "");

    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getFormat() {
        return format;
    }

    public String getSecondUrl() {
        return secondUrl;
    }

    public String getSecondFormat() {
        return secondFormat;
    }

    public void setShowSeconds(int showSeconds) {
        this.showSeconds = showSeconds;
    }

    public int getShowSeconds() {
        return showSeconds;
    }

    public String getPercentWidth() {
        return percentWidth;
    }

    public String getPercentHeight() {
        return percentHeight;
    }

    public String getSecondPercentWidth() {
        return secondPercentWidth;
    }

    public String getSecondPercentHeight() {
        return secondPercentHeight;
    }

    public int getActionType() {
        return actionType;
    }

    public String getActionTarget() {
        return actionTarget;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getAdId() {
        return adId;
    }

    public boolean isScheduleEnable() {
        return scheduleEnable;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * 偵測影片廣告的長度（毫秒），並加上 2 秒緩衝。
     * 使用 MediaMetadataRetriever 取得影片長度。
     * 若無法取得長度，預設使用 30 秒。
     *
     * @param videoUrl 影片 URL
     * @return 影片長度（毫秒）+ 2000，或預設 30000
     */
    public static int detectVideoDurationMs(String videoUrl, BaseActivity activity) {
        final int DEFAULT_DURATION_MS = 30000;
        final int BUFFER_MS = 2000;

        if (videoUrl == null || videoUrl.isEmpty()) {
            return DEFAULT_DURATION_MS;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("User-Agent", TaxiApp.getUserAgent());
            // The request carries the app's User-Agent header. An unreachable or unreadable source
            // throws, which returns the 30-second default.
            retriever.setDataSource(videoUrl, headers);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (durationStr != null) {
                int durationMs = Integer.parseInt(durationStr);
                // For example, a reported 15000 ms becomes 17000. A zero duration falls back to
                // 30000.
                return durationMs > 0 ? durationMs + BUFFER_MS : DEFAULT_DURATION_MS;
            }
        } catch (Exception e) {
            return DEFAULT_DURATION_MS;
        } finally {
            try {
                // Release runs on every path. Its own exceptions are swallowed so they cannot
                // replace the value already being returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return DEFAULT_DURATION_MS;
    }
}
