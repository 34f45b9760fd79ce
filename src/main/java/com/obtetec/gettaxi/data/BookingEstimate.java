/*
 * Turns a booking-estimate JSON response into a serializable model that the rest of the app reads
 * through getters. The JSON constructor takes one of two paths. When IsNeedSelectPartner is true,
 * it fills only the partner list. Otherwise it reads status, display text, button, alert, storage
 * figures, fare id, input data, tip options, car-type prices and shift pin. The helper classes are
 * non-static inner classes, so each one holds a reference to its enclosing BookingEstimate and is
 * serialized together with it. Anything the chosen path does not set keeps its default (empty
 * string, zero, false or null), so list and sub-object getters can return null.
 */
package com.obtetec.gettaxi.data;

import com.obtetec.gettaxi.bean.CarTypePrice;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingEstimate implements Serializable {
    /**
     * Set from the response only on the non-partner path; on the partner path it stays empty.
     */
    private String Status = "";
    /**
     * Stays null unless the response has Display.TextArray; it is an empty list when that array
     * has no entries.
     */
    private ArrayList<BookingContent> bookingContentList = null;
    private BookingEstimateButton bookingEstimateButton = null;
    private BookingEstimateAlert bookingEstimateAlert = null;
    private Storage storage = null;
    private String msg = "";
    private double estHours = 0.0;
    private String fareId = "";
    private ArrayList<PartnerInformation> partnerInformation = null;
    private boolean isTimeNotAllow = false;
    /**
     * Never filled from JSON; it stays 0 until setNotYetStartedSn is called.
     */
    private int notYetStartedSn;
    private boolean shiftToImmediatelyDispatch = false;
    private boolean isNeedBook = false;
    /**
     * Only setBook assigns this; neither constructor touches it.
     */
    private transient JSONObject book;
    private BookingRemind bookingRemind = null;
    private boolean isFixRoute = false;
    private TipShow tipShow = null;
    private ArrayList<CarTypePrice> carTypePrice = null;
    /**
     * Null after the default constructor and on the partner path; on the other path optString
     * yields an empty string when ShiftPin is absent.
     */
    private String shiftPin = null;
    /**
     * type, carTypeId and dateTime are copied from the InputData object, the same one that feeds
     * bookingRemind.
     */
    private String type ="";
    private int carTypeId = 0;
    private String dateTime = "";

    public void setStatus(String status) {
        this.Status = status;
    }

    public String getStatus() {
        return Status;
    }

    public ArrayList<BookingContent> getBookingContentList() {
        return bookingContentList;
    }


    /**
     * Returns an empty string when no button was parsed, for example after the partner path or the
     * default constructor.
     */
    public String getBookingEstimateButtonString() {
        String string = "";
        if (bookingEstimateButton != null) {
            string = bookingEstimateButton.getDisplayString();
        }
        return string;
    }

    /**
     * Depends on the alert built by the non-partner path, and has no null check on it; returns
     * null when the response had no Alert object.
     */
    public String getBookingEstimateAlertString() {
        return bookingEstimateAlert.getDisplayString();
    }

    public Storage getStorage() {
        return storage;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setEstHours(double estHours) {
        this.estHours = estHours;
    }

    public double getEstHours() {
        return estHours;
    }

    public String getFareId() {
        return fareId;
    }

    public ArrayList<PartnerInformation> getPartnerInformation() {
        return partnerInformation;
    }

    public void setTimeNotAllow(boolean timeNotAllow) {
        isTimeNotAllow = timeNotAllow;
    }

    public boolean isTimeNotAllow() {
        return isTimeNotAllow;
    }

    public void setNotYetStartedSn(int notYetStartedSn) {
        this.notYetStartedSn = notYetStartedSn;
    }

    public int getNotYetStartedSn() {
        return notYetStartedSn;
    }

    public void setShiftToImmediatelyDispatch(boolean isShiftToImmediatelyDispatch) {
        this.shiftToImmediatelyDispatch = isShiftToImmediatelyDispatch;
    }

    public boolean isShiftToImmediatelyDispatch() {
        return shiftToImmediatelyDispatch;
    }

    public void setIsNeedBook(boolean needBook) {
        isNeedBook = needBook;
    }

    public boolean isNeedBook() {
        return isNeedBook;
    }

    public void setBook(JSONObject jsObj) {
        book = jsObj;
    }

    public JSONObject getBook() {
        return book;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(book != null ? book.toString() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String s = (String) in.readObject();
        try {
            book = s != null ? new JSONObject(s) : null;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public BookingRemind getBookingRemind() {
        return bookingRemind;
    }

    public void setFixRoute(boolean isFixRoute) {
        this.isFixRoute = isFixRoute;
    }

    public boolean isFixRoute() {
        return isFixRoute;
    }

    public TipShow getTipShow() {
        return tipShow;
    }

    public class BookingEstimateButton implements Serializable {
        private String displayString;

        /**
         * The caller passes optJSONObject, which gives null for a missing key; displayString then
         * stays null, and the getter maps that to an empty string.
         */
        public BookingEstimateButton(JSONObject js) throws JSONException {
            if (js != null) {
                displayString = js.optString("DisplayString", "");
            }
        }

        public String getDisplayString() {
            String _displayString = "";
            if (displayString != null) {
                _displayString = displayString;
            }
            return _displayString;
        }

    }

    public class BookingEstimateAlert implements Serializable {
        private String displayString;

        /**
         * With a null argument displayString stays null, and unlike the button class the getter
         * passes that null through unchanged.
         */
        public BookingEstimateAlert(JSONObject js) throws JSONException {
            if (js != null) {
                displayString = js.optString("DisplayString", "");
            }
        }

        public String getDisplayString() {
            return displayString;
        }

    }

    public class Storage implements Serializable {
        private int price = 0;
        private int discount = 0;
        private double distance = 0.0;
        private boolean isReward = false;

        public Storage() { }

        /**
         * A null object leaves every field at its default; the caller passes
         * optJSONObject("Storage") straight in. Distance is read as a double, 0 when absent.
         */
        public Storage(JSONObject ob) {
            if (ob == null) return;
            price = ob.optInt("Price");
            discount = ob.optInt("Discount");
            distance = ob.optDouble("Distance", 0);
            isReward = ob.optBoolean("IsReward");
        }

        public int getPrice() {
            return price;
        }

        public int getDiscount() {
            return discount;
        }

        public double getDistance() {
            return distance;
        }

        public boolean isReward() {
            return isReward;
        }

    }

    public class PartnerInformation implements Serializable {
        private final int sn;
        private final String id;
        private final String name;

        /**
         * Sn and Name are required, and getInt/getString throw JSONException when they are
         * missing; Id falls back to an empty string. The outer loop catches the exception and
         * drops that partner.
         */
        public PartnerInformation(JSONObject js) throws JSONException {
            sn = js.getInt("Sn");
            id = js.optString("Id");
            name = js.getString("Name");
        }

        public int getSn() {
            return sn;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

    }

    public class TipShow implements Serializable {
        private String tipTitle = "";
        private String tipDesc = "";
        private ArrayList<Integer> tipList = null;
        private ArrayList<String> carTypeList = null;

        public TipShow() { }

        /**
         * Each list stays null when its array is missing or empty. Tip values are kept only when
         * they are positive, so [0, 10, -5, 20] becomes [10, 20]; non-numeric entries read as 0
         * and are dropped too.
         */
        public TipShow(JSONObject js) {
            tipTitle = js.optString("TipTitle");
            tipDesc = js.optString("TipDesc");
            JSONArray tipArr = js.optJSONArray("TipSelection");
            if (tipArr != null && tipArr.length() > 0) {
                tipList = new ArrayList<Integer>();
                for (int i = 0; i < tipArr.length(); i++) {
                    if (tipArr.optInt(i) > 0) {
                        tipList.add(tipArr.optInt(i));
                    }
                }
            }
            JSONArray carTypeArr = js.optJSONArray("CarTypeChange");
            if (carTypeArr != null && carTypeArr.length() > 0) {
                carTypeList = new ArrayList<String>();
                for (int i = 0; i < carTypeArr.length(); i++) {
                    if (carTypeArr.optString(i) != null) {
                        // Car type entries are copied in array order, as strings.
                        carTypeList.add(carTypeArr.optString(i));
                    }
                }
            }
        }

        public String getTipTitle() {
            return tipTitle;
        }

        public String getTipDesc() {
            return tipDesc;
        }

        public ArrayList<Integer> getTipList() {
            return tipList;
        }

        public ArrayList<String> getCarTypeList() {
            return carTypeList;
        }

    }

    public BookingEstimate() { }

    /**
     * Only one of the two paths below runs, so a partner-selection response leaves every estimate
     * field at its default, and the reverse also holds.
     */
    public BookingEstimate(JSONObject js) throws JSONException {
        super();
        JSONObject jsObj = js;
        if (jsObj.optBoolean("IsNeedSelectPartner", false)) {
            // A true flag with no PartnerInformationList array makes getJSONArray throw, and that
            // aborts construction. Bad entries inside the array are skipped one by one, so the
            // list can end up shorter than the array.
            JSONArray jsonArr = jsObj.getJSONArray("PartnerInformationList");
            partnerInformation = new ArrayList<PartnerInformation>(jsonArr.length());
            for (int i = 0; i < jsonArr.length(); i++) {
                try {
                    partnerInformation.add(new PartnerInformation(jsonArr.getJSONObject(i)));
                } catch (Exception e) {
                }
            }
        } else {
            Status = jsObj.optString("Status");
            ArrayList<BookingContent> bookingContentDataList = new ArrayList<BookingContent>();
            if (jsObj.optJSONObject("Display") != null) {
                JSONArray jsaText = jsObj.optJSONObject("Display").optJSONArray("TextArray");
                if (jsaText != null) {
                    for (int i = 0; i < jsaText.length(); i++) {
                        // A non-object entry makes getJSONObject throw, which aborts the whole
                        // constructor rather than skipping that one entry.
                        bookingContentDataList.add(new BookingContent(jsaText.getJSONObject(i)));
                    }
                    // Assigned only inside this branch, so a missing TextArray leaves the list
                    // null instead of an empty list.
                    bookingContentList = bookingContentDataList;
                }
            }
            bookingEstimateButton = new BookingEstimateButton(jsObj.optJSONObject("Button"));
            bookingEstimateAlert = new BookingEstimateAlert(jsObj.optJSONObject("Alert"));
            storage = new Storage(jsObj.optJSONObject("Storage"));
            // Always zero after parsing; only setEstHours gives it a value.
            estHours = 0;
            fareId = jsObj.optString("FareId");

            if (jsObj.optJSONObject("InputData") != null) {
                JSONObject bookingRemindObj = jsObj.optJSONObject("InputData");
                bookingRemind = new BookingRemind(jsObj.optJSONObject("InputData"));
                type = bookingRemindObj.optString("Type");
                carTypeId = bookingRemindObj.optInt("CarTypeId");
                // The explicit empty default keeps dateTime non-empty-safe when the key is absent.
                dateTime = bookingRemindObj.optString("DateTime", "");
            }
            if (jsObj.optJSONObject("TipShow") != null) {
                tipShow = new TipShow(jsObj.optJSONObject("TipShow"));
            }
            setCarTypePriceList(jsObj.optJSONArray("CarTypePriceList"));
            shiftPin = jsObj.optString("ShiftPin");
        }
    }

    public String getType(){ return type;}

    public int getCarTypeId() { return carTypeId;}

    /**
     * Never returns null; a null field is reported as an empty string.
     */
    public String getDateTime() { return dateTime != null ? dateTime : "";}

    public void setShiftPin( String s){
        shiftPin= s;
    }

    public String getShiftPin(){
        return shiftPin;
    }

    /**
     * Public and callable again after construction. A null or empty array leaves the existing list
     * untouched, and entries that are not JSON objects are skipped. Two objects and one number,
     * for example, give a list of two.
     */
    public void setCarTypePriceList( JSONArray array){
        if( array != null && array.length() > 0 ){
            carTypePrice = new ArrayList<>();
            for( int i=0; i<array.length(); i++){
                if( array.optJSONObject(i) != null){
                    carTypePrice.add( new CarTypePrice( array.optJSONObject(i)));
                }
            }

        }
    }

    /**
     * Null unless a non-empty array has been passed to setCarTypePriceList.
     */
    public ArrayList<CarTypePrice> getCarTypePriceList(){
        return carTypePrice;
    }

}
