/*
 * Holds server-provided app parameters: a version number, alert texts, and optional lists of
 * regions, dflag limits, coupon limits and description texts. The JSON constructor reads
 * everything from the nested data object. It fills each list only when its array exists and is
 * non-empty, so list fields otherwise stay null. Region is a longitude/latitude box carrying
 * discount and coupon codes, and isInArea tests a LatLng against it. DflagLmt and CpLmt carry
 * offset and payLock flags keyed by dflag, and CpLmt also carries a coupon.
 */
package com.obtetec.gettaxi.bean;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppParam {
    public int version = 0;//資料版本
    public String areaBfleetPayAlert = "";

    public String areaBfleetPayBusyAlert = "";
    public String areaBfleetPayBusyOtherAlert = "";

    public String stopOffAddr = "";
    public String stopAreaAlert = "";
    public String stopPayAlert = "";
    public String stopBusyAlert = "";
    public String stopCouponAlert = "";
    public String stopLoadingAlert = "";
    /**
     * Null, not empty, when the payload has no regions, so callers must null-check it. The same
     * holds for the three fields below.
     */
    public ArrayList<Region> regionList = null;
    public ArrayList<DflagLmt> dflagLmtList = null;
    public ArrayList<CpLmt> cpLmtList = null;
    public HashMap<String, String> descMap = null;

    public AppParam() {

    }

    public AppParam(JSONObject obj) {
        this();
        // optInt yields 0 when version is absent or not numeric.
        this.version = obj.optInt("version");
        JSONObject data = obj.optJSONObject("data");
        // Without a data object, every string field keeps its empty default and every list stays
        // null.
        if (data != null) {
            // Without a default, optString returns an empty string for an absent key, so none of
            // these strings ends up null.
            this.areaBfleetPayAlert = data.optString("areaBfleetPayAlert");
            this.areaBfleetPayBusyAlert = data.optString("areaBfleetPayBusyAlert");
            this.areaBfleetPayBusyOtherAlert = data.optString("areaBfleetPayBusyOtherAlert");
            // The JSON keys differ from the field names; for example, stop_area fills
            // stopAreaAlert.
            this.stopOffAddr = data.optString("stop_offaddr");
            this.stopAreaAlert = data.optString("stop_area");
            this.stopPayAlert = data.optString("stop_pay");
            this.stopBusyAlert = data.optString("stop_busy");
            this.stopCouponAlert = data.optString("stop_coupon");
            this.stopLoadingAlert = data.optString("stop_loading");
            if (data.has("region")) {
                if (data.optJSONArray("region").length() > 0) {
                    JSONArray regions = data.optJSONArray("region");
                    this.regionList = new ArrayList<Region>();
                    for (int index = 0; index < regions.length(); index++) {
                        JSONObject region = regions.optJSONObject(index);
                        // Array order is kept, so a list position matches the position in the
                        // server array.
                        this.regionList.add(new Region(region));
                    }
                }
            }
            if (data.has("dflagLmt")) {
                if (data.optJSONArray("dflagLmt").length() > 0) {
                    JSONArray dflagLmtArray = data.optJSONArray("dflagLmt");
                    this.dflagLmtList = new ArrayList<DflagLmt>();
                    for (int index = 0; index < dflagLmtArray.length(); index++) {
                        JSONObject dflagLmtObject = dflagLmtArray.optJSONObject(index);
                        this.dflagLmtList.add(new DflagLmt(dflagLmtObject));
                    }
                }
            }
            if (data.has("cpLmt")) {
                if (data.optJSONArray("cpLmt").length() > 0) {
                    JSONArray cpLmtArray = data.optJSONArray("cpLmt");
                    this.cpLmtList = new ArrayList<CpLmt>();
                    for (int index = 0; index < cpLmtArray.length(); index++) {
                        JSONObject cpLmtObject = cpLmtArray.optJSONObject(index);
                        this.cpLmtList.add(new CpLmt(cpLmtObject));
                    }
                }
            }
            if (data.has("desc")) {
                if (data.optJSONArray("desc").length() > 0) {
                    JSONArray descArray = data.optJSONArray("desc");
                    // A later entry with the same descId overwrites an earlier one, so the last
                    // one wins.
                    this.descMap = new HashMap<String, String>();
                    JSONObject descObject = new JSONObject();
                    for (int index = 0; index < descArray.length(); index++) {
                        descObject = descArray.optJSONObject(index);
                        this.descMap.put(descObject.optString("descId"), descObject.optString("content"));
                    }
                }
            }
        }

    }

    /**
     * Inner class, so it needs an enclosing AppParam instance. The no-arg default for isOffset is
     * true, but the JSON constructor overwrites it, and a missing offset key becomes false.
     */
    public class DflagLmt implements Serializable {
        private String dflag = "";
        private boolean isOffset = true;
        private boolean isPayLock = false;


        public DflagLmt() {

        }

        public DflagLmt(JSONObject obj) {
            this();
            this.dflag = obj.optString("dflag");
            this.isOffset = obj.optBoolean("offset");
            this.isPayLock = obj.optBoolean("payLock");


        }

        public String getDflag() {
            return dflag;
        }

        public boolean isOffset() {
            return isOffset;
        }

        public boolean isPayLock() {
            return isPayLock;
        }
    }

    public class CpLmt implements Serializable {
        private String coupon = "";
        private String dflag = "";
        private boolean isPayLock = false;
        private boolean isOffset = false;

        public CpLmt() {

        }

        /**
         * Missing offset or payLock keys become false through optBoolean.
         */
        public CpLmt(JSONObject obj) {
            this();
            this.coupon = obj.optString("coupon");
            this.dflag = obj.optString("dflag");
            this.isOffset = obj.optBoolean("offset");
            this.isPayLock = obj.optBoolean("payLock");

        }


        public String getCoupon() {
            return coupon;
        }

        public String getDflag() {
            return dflag;
        }

        public boolean isOffset() {
            return isOffset;
        }

        public boolean isPayLock() {
            return isPayLock;
        }
    }

    /**
     * In isInArea, the x bounds are compared with longitude and the y bounds with latitude.
     */
    public class Region implements Serializable {
        private double x_max;
        private double x_min;
        private double y_max;
        private double y_min;
        private ArrayList<String> discnt;
        private ArrayList<String> coupon;
        private boolean prefare;
        private String desc;

        private int seq;

        /**
         * prefare defaults to true here, but the JSON constructor replaces it with optBoolean,
         * which gives false when the key is missing.
         */
        public Region() {
            super();
            this.x_max = 0D;
            this.x_min = 0D;
            this.y_max = 0D;
            this.y_min = 0D;
            this.discnt = null;
            this.coupon = null;
            this.prefare = true;
            this.desc = "";
        }

        public Region(JSONObject obj) {
            this();
            // optDouble returns NaN for a missing key, and every comparison with NaN is false, so
            // a region missing any bound never contains a point.
            this.x_max = obj.optDouble("x_max");
            this.x_min = obj.optDouble("x_min");
            this.y_max = obj.optDouble("y_max");
            this.y_min = obj.optDouble("y_min");
            if (obj.has("discnt")) {
                // The string is split on commas without trimming. For example, "A1,B2" gives [A1,
                // B2], while "A1, B2" keeps the leading space in " B2". An empty string leaves the
                // list null.
                if (!obj.optString("discnt").isEmpty()) {
                    this.discnt = new ArrayList<String>();
                    String[] arr = obj.optString("discnt").split(",");
                    for (String s : arr) {
                        this.discnt.add(s);
                    }
                }
            }
            if (obj.has("coupon")) {
                if (!obj.optString("coupon").isEmpty()) {
                    this.coupon = new ArrayList<String>();
                    String[] arr = obj.optString("coupon").split(",");
                    for (String s : arr) {
                        this.coupon.add(s);
                    }
                }
            }
            this.prefare = obj.optBoolean("prefare");
            this.desc = obj.optString("desc");
        }

        public double getX_max() {
            return this.x_max;
        }

        public double getX_min() {
            return this.x_min;
        }

        public double getY_max() {
            return this.y_max;
        }

        public double getY_min() {
            return this.y_min;
        }

        public ArrayList<String> getCoupon() {
            return coupon;
        }

        public ArrayList<String> getDiscnt() {
            return discnt;
        }

        public boolean isPrefare() {
            return prefare;
        }

        /**
         * All four bounds are inclusive. For example, with x from 121.0 to 121.5 and y from 25.0
         * to 25.2, a point at longitude 121.5 and latitude 25.0 is inside.
         */
        public boolean isInArea(LatLng point) {
            if (point.longitude <= this.x_max
                    && point.longitude >= this.x_min
                    && point.latitude <= this.y_max
                    && point.latitude >= this.y_min) {
                return true;
            } else {
                return false;
            }
        }
    }

    public String getStopOffAddr() {
        return this.stopOffAddr;
    }

    public String getStopAreaAlert() {
        return this.stopAreaAlert;
    }

    public String getStopPayAlert() {
        return this.stopPayAlert;
    }

    public String getStopBusyAlert() {
        return this.stopBusyAlert;
    }

    public String getStopCouponAlert() {
        return this.stopCouponAlert;
    }


    public ArrayList<Region> getRegionList() {
        return regionList;
    }

    public int getVersion() {
        return version;
    }

    public HashMap<String, String> getDescMap() {
        return descMap;
    }
}
