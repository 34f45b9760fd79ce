/*
 * Holds one taxi's and driver's details, filled from the server's JSON through the setFrom…
 * methods and then read back through getters. setFromDetailCar fills most fields, setFromCar and
 * setTwddFromCar update only the position, and the other setters patch single flags. Each JSON
 * setter keeps the current value when its key is absent, except where noted below. A latitude or
 * longitude of exactly 0 means no position everywhere in the class. The position is transient, so
 * custom serialization writes it as two doubles after the default fields and reads it back the
 * same way.
 */
package com.obtetec.gettaxi.data;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

public class CarInfo implements Serializable {
    /**
     * Holds the same literal that setFromDetailCar compares the "class" key against.
     */
    public static String CLASS_NOT_NORMAL_YELLOW_TAXI = "black"; // 黑牌車

    public static String METER_NONE = "01"; // 無表車
    public static String METER_UNKNOWN = "0"; // 未知

    /**
     * Stays null until a position with both coordinates non-zero arrives, and readers must allow
     * for that; a position on the equator or prime meridian is treated as no position.
     */
    public transient LatLng location = null;
    private String mid = "";
    private String carId = "";
    private String carBrand = "";
    private String carSubbrand = "";
    private String carNo5 = "";
    private String carColor = "";
    private String applicant = "";
    private String x1Notify = "";
    private String rating = "";
    private String driverImage = "";
    private String licenseImage = "";
    private String carImage = "";
    private String drvDisplay = "";
    private String door = "";
    private String carYear = "";
    private String afltidName = "";
    private String oldTerminal = "";
    private String newMidFlag = "Y";
    private boolean isChatFuncEnabled = false;
    private boolean isWidPay = false;
    private String meter;
    private boolean isExtTaxi = false;
    private String groupId;
    private boolean isNotNormalYellowTaxi = false;
    private boolean offAddrEnter = false;
    private boolean isExtBlack = false;


    /**
     * Has no default, so it stays null until setFromDetailCar receives "given_name".
     */
    private String givenName;

    public CarInfo() {
        // Only the no-argument constructor gives meter and groupId their defaults
        meter = METER_UNKNOWN;
        groupId = "";
    }

    /**
     * meter, groupId and givenName stay null through this path until setFromDetailCar runs.
     */
    public CarInfo(LatLng location, String mid, String carid, String carno5, String carbrand, String carsubbrand, String carcolor, String applicant, String x1_notify, String score, String drv_pic, String license, String car_pic, String drvdisplay, String door, String car_year, String afltid_name, String old_terminal, String flag) {
        this.location = location;
        this.mid = mid;
        this.carId = carid;
        this.carNo5 = carno5;
        this.carBrand = carbrand;
        this.carSubbrand = carsubbrand;
        this.carColor = carcolor;
        this.applicant = applicant;
        this.x1Notify = x1_notify;
        this.rating = score;
        this.driverImage = drv_pic;
        this.licenseImage = license;
        this.carImage = car_pic;
        this.drvDisplay = drvdisplay;
        this.door = door;
        this.carYear = car_year;
        this.afltidName = afltid_name;
        this.oldTerminal = old_terminal;
        this.newMidFlag = flag;
    }

    public void setFromDetailCar(JSONObject bidObj) {
        mid = bidObj.optString("mid", mid);
        double lat = bidObj.optDouble("cary", 0);
        double lng = bidObj.optDouble("carx", 0);
        // Both coordinates must be non-zero, so a missing key, which defaults to 0, leaves the
        // previous location in place rather than clearing it.
        if (lat != 0 && lng != 0)
            location = new LatLng(lat, lng);
        carId = bidObj.optString("carid", carId);
        carBrand = bidObj.optString("car_brand", carBrand);
        carSubbrand = bidObj.optString("car_subbrand", carSubbrand);
        carNo5 = bidObj.optString("carno5", carNo5);
        groupId = bidObj.optString("groupid", groupId);
        carColor = bidObj.optString("car_color", carColor);
        applicant = bidObj.optString("applicant", applicant);
        givenName = bidObj.optString("given_name", givenName);
        x1Notify = bidObj.optString("x1_notify", x1Notify);
        // "%.3s" keeps at most three characters, so "4.567" becomes "4.5" and "5" stays "5".
        rating = String.format("%.3s", bidObj.optString("score", rating));
        JSONObject pic = bidObj.optJSONObject("drv_pic");
        if (pic != null)
            driverImage = pic.optString("picUrl", driverImage);
        pic = bidObj.optJSONObject("license");
        if (pic != null)
            licenseImage = pic.optString("picUrl", licenseImage);
        pic = bidObj.optJSONObject("car_pic");
        if (pic != null)
            carImage = pic.optString("picUrl", carImage);
        drvDisplay = bidObj.optString("drvDisplay", drvDisplay);
        door = bidObj.optString("door", door);
        carYear = bidObj.optString("car_year", carYear);
        // These four keys reset to fixed defaults instead of keeping the current value, so a reply
        // without "meter" leaves meter as "" rather than METER_UNKNOWN.
        afltidName = bidObj.optString("afltid_name", "");
        oldTerminal = bidObj.optString("oldTerminal", "");
        newMidFlag = bidObj.optString("new_mid_flag", "Y");
        meter = bidObj.optString("meter", "");
        offAddrEnter = "10".equals(bidObj.optString("off_addr_enter", ""));
        // Both flags read the same "ext_taxi" value, so at most one of them is true at a time.
        isExtBlack = "ext_black".equals(bidObj.optString("ext_taxi", ""));
        isExtTaxi = "10".equals(bidObj.optString("ext_taxi", ""));
        isNotNormalYellowTaxi = "black".equals(bidObj.optString("class", ""));
    }

    /**
     * Fills the driver fields from a differently shaped reply, which has no nested picture objects
     * and no coordinates.
     */
    public void setTwddFromDetail(JSONObject bidObj) {
        applicant = bidObj.optString("name", applicant);
        // One "photo_url" fills both carImage and driverImage.
        carImage = bidObj.optString("photo_url", carImage);
        driverImage = bidObj.optString("photo_url", driverImage);
        // Unlike setFromDetailCar, this path does not cut the score to three characters.
        rating = bidObj.optString("task_rating_score", rating);
    }

    public void setChatFunc(JSONObject bidObj) {
        // Only the exact string "1" enables chat; a missing key falls back to "0" and disables it.
        isChatFuncEnabled = "1".equals(bidObj.optString("chat_fun", "0"));
    }

    public void setWidPay(JSONObject bidObj) {
        isWidPay = "1".equals(bidObj.optString("widpay", "0"));
    }

    /**
     * Updates only mid and the position, for position refreshes that leave the other fields alone.
     */
    public void setFromCar(JSONObject bidObj) {
        mid = bidObj.optString("mid", mid);
        double lat = bidObj.optDouble("cary", 0);
        double lng = bidObj.optDouble("carx", 0);
        if (lat != 0 && lng != 0)
            location = new LatLng(lat, lng);
    }

    /**
     * Reads "lat"/"lng" instead of the "cary"/"carx" keys that the other setters use, and applies
     * the same non-zero rule.
     */
    public void setTwddFromCar(JSONObject jobj) {
        double lat = jobj.optDouble("lat", 0);
        double lng = jobj.optDouble("lng", 0);
        if (lat != 0 && lng != 0)
            location = new LatLng(lat, lng);
    }


    public LatLng getLocation() {
        return location;
    }

    public String getMid() {
        return mid;
    }

    public String getCarId() {
        return carId;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public String getCarSubbrand() {
        return carSubbrand;
    }

    public String getCarNo5() {
        return carNo5;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setApplicant(String names) {
        applicant = names;
    }

    public String getApplicant() {
        return givenName;
    }

    public String getX1Notify() {
        return x1Notify;
    }

    public void setRating(String rate) {
        rating = rate;
    }

    public String getRating() {
        return rating;
    }

    public String getDriverImage() {
        return driverImage;
    }

    public String getLicenseImage() {
        return licenseImage;
    }

    public String getCarImage() {
        return carImage;
    }

    public String getDrvDisplay() {
        return drvDisplay;
    }

    /**
     * True only when drvDisplay is exactly "plate", and false for an empty or null value.
     */
    public boolean isDiversified() {
        return "plate".equals(drvDisplay);
    }

    public String getDoor() {
        return door;
    }

    public String getCarYear() {
        return carYear;
    }

    public String getAfltidName() {
        return afltidName;
    }

    public String getOldTerminal() {
        return oldTerminal;
    }

    public String getNewMidFlag() {
        return newMidFlag;
    }

    public boolean isChatFuncEnabled() {
        return isChatFuncEnabled;
    }

    public boolean isWidPay() {
        return isWidPay;
    }

    public String getMeter() {
        return meter;
    }

    public boolean isExtTaxi() {
        return isExtTaxi;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isNotNormalYellowTaxi() {
        return isNotNormalYellowTaxi;
    }

    public boolean isOffAddrEnter() {
        return offAddrEnter;
    }

    public boolean isExtBlack() {
        return isExtBlack;
    }

    public String getGivenName() {
        return givenName;
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        // The default fields must be written first, because readObject reads them back in the same
        // order.
        out.defaultWriteObject();
        if (location != null) {
            out.writeDouble(location.latitude);
            out.writeDouble(location.longitude);
        } else {
            // A missing location is written as (0, 0), which readObject turns back into null.
            out.writeDouble(0);
            out.writeDouble(0);
        }
    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The two doubles must be read in the order they were written, latitude first and then
        // longitude.
        double lat = in.readDouble();
        double lng = in.readDouble();
        // If either coordinate is 0, location keeps its field default of null, because transient
        // fields are not restored by defaultReadObject.
        if (lat != 0 && lng != 0)
            location = new LatLng(lat, lng);
    }

}
