/*
 * Turns one booking-order JSON reply into an object tree that can be serialized, and answers the
 * questions a detail screen asks about it. The outer constructor reads the display rows, the order
 * data, the tip offer and the status flags, and hands each sub-object to its own constructor.
 * Inner classes are non-static, so each one keeps a link to its outer instance. OrderData reads
 * the outer workOrderStatus and tipShow fields, and serializing an inner object also writes out
 * its outer instance. Everything is set once in the constructors and only read afterwards.
 */
package com.obtetec.gettaxi.data;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Made once from the server JSON and then only read. The no-arg constructor leaves every field at
 * its default, so lists and sub-objects stay null and workOrderStatus stays empty.
 */
public class BookingOrderDetail implements Serializable {
    /**
     * Rows from Display.TextArray, kept in JSON order. This stays null, not empty, when the array
     * is missing or has no elements, so callers must check for null.
     */
    private ArrayList<TextArray> textArrayList = null;
    private OrderData orderData = null;
    private boolean isIncreaseDispatch = false;
    /**
     * Signed seconds from now until LastDispatchTime. It is positive when that time lies ahead and
     * negative when it has passed. It stays 0 unless IsIncreaseDispatch is true and the time
     * parses.
     */
    private long lastDispatchTime = 0;
    /**
     * Server status string, which drives isRemind, isCancelEnable, isRedoEnable and
     * OrderData.getDetailMsg. It starts as empty so those equals calls never see null, even on the
     * no-arg constructor.
     */
    private String workOrderStatus = "";
    private TipShow tipShow = null;
    private boolean isVirtualDispatch = false;

    public BookingOrderDetail() {
    }

    /**
     * Reads the fields in a fixed order: display rows, order data, dispatch timing, tip, then
     * status flags. A JSONException from a row that is not an object stops the whole build.
     */
    public BookingOrderDetail(JSONObject jsonObject) throws JSONException {
        this();

        JSONArray textArray = jsonObject.optJSONObject("Display").optJSONArray("TextArray");
        if (textArray != null && textArray.length() > 0) {
            textArrayList = new ArrayList<>();
            for (int i = 0; i < textArray.length(); i++) {
                textArrayList.add(new TextArray(textArray.getJSONObject(i)));
            }
        }
        // OrderData is always built here, even when OrderData is absent from the JSON, so
        // getOrderData is non-null after this constructor.
        orderData = new OrderData(jsonObject.optJSONObject("OrderData") != null ? jsonObject.optJSONObject("OrderData") : new JSONObject());

        isIncreaseDispatch = jsonObject.optBoolean("IsIncreaseDispatch");
        if (isIncreaseDispatch) {
            // Uses the device's default time zone because no zone is set. A server time with an
            // offset suffix or fractional seconds would make parse fail and be swallowed below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                Date d = sdf.parse(jsonObject.optString("LastDispatchTime"));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(d);
                // Subtracts the current instant from the parsed one. A dispatch time 90 seconds in
                // the future gives a diff of 90000 ms, and toSeconds turns that into 90. Any parse
                // failure keeps lastDispatchTime at 0.
                long diff = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
                lastDispatchTime = TimeUnit.MILLISECONDS.toSeconds(diff);
            } catch (Exception ignore) {
            }
        }
        // Tip
        if (jsonObject.optJSONObject("TipShow") != null) {
            // Only built when TipShow is a JSON object, so getTipShow returns null for orders
            // without a tip offer.
            tipShow = new TipShow(jsonObject.optJSONObject("TipShow"));
        }
        workOrderStatus = jsonObject.optString("WorkOrderStatus");
        isVirtualDispatch = jsonObject.optBoolean("IsVirtualDispatch");
    }

    public ArrayList<TextArray> getTextArrayList() {
        return textArrayList;
    }

    public OrderData getOrderData() {
        return orderData;
    }

    public boolean isIncreaseDispatch() {
        return isIncreaseDispatch;
    }

    /**
     * True only for the "fail" status, which is one of the statuses that also turns off cancel and
     * turns on redo.
     */
    public boolean isRemind() {
        return workOrderStatus.equals("fail");
    }

    public String getWorkOrderStatus() {
        return workOrderStatus;
    }

    /**
     * Airport pickup is shown only when ShiftPin holds a non-empty value. The null checks cover
     * the no-arg constructor, where orderData and pin stay null.
     */
    public boolean isPinAirportPickUp(){
        return (orderData != null) && (orderData.pin != null) && !orderData.pin.isEmpty();
    }

    /**
     * Cancel is allowed for every status except these four, including an empty or unknown status.
     * Example: "pickup" gives false here and also false in isRedoEnable, so an order in pickup can
     * be neither cancelled nor redone.
     */
    public boolean isCancelEnable(){
        return (!workOrderStatus.equals("cancelCsrCust") &&
        !workOrderStatus.equals("pickup") &&
        !workOrderStatus.equals("delivered") &&
        !workOrderStatus.equals("fail"));
    }

    /**
     * Redo covers a subset of the statuses that block cancel, namely "cancelCsrCust", "fail" and
     * "delivered". For those three this returns true while isCancelEnable returns false.
     */
    public boolean isRedoEnable(){
        return (workOrderStatus.equals("cancelCsrCust") ||
                workOrderStatus.equals("fail") ||
                workOrderStatus.equals("delivered"));
    }

    public long getLastDispatchTime() {
        return lastDispatchTime;
    }

    public boolean isVirtualDispatch() {
        return isVirtualDispatch;
    }

    /**
     * Flat order record. Missing string keys become empty strings through optString, and missing
     * numbers become 0 or NaN through optInt and optDouble.
     */
    public class OrderData implements Serializable {
        private String id = "";
        /**
         * Filled from the same Wid key as workId, so getBookWid and getWorkId return the same
         * value.
         */
        private String BookWid = "";
        private String orderType = "";
        private String useTime = "";
        private Address onAddress = null;
        private Address offAddress = null;
        /**
         * Waypoints between pickup and drop-off. After the JSON constructor this is never null,
         * only possibly empty.
         */
        private ArrayList<Address> midwayLocation;  // 經過路線
        private String state = "";
        private String drvGroup = "";
        private String promoCode = "";
        private String idCardNumber = "";
        private String workId = "";
        private String flightNumber = "";
        private int tip = 0;
        private String mvpn = "";
        private String carNumber = "";
        private String mid = "";
        private boolean isDrvChatRoom = false;
        private String carId = "";
        /**
         * Stays null only on the no-arg constructor. The JSON constructor sets it through
         * optString, which is why isPinAirportPickUp checks both null and empty.
         */
        private String pin = null;
        private String pay = "";
        private String cash = "";
        private String carType = "";
        private String cancelTime = "";
        private String carColor = "";
        private String driverName = "";
        private String carBrand = "";
        private String carSubBrand = "";

        public OrderData() {
        }

        public OrderData(JSONObject jsonObject) {
            this();
            id = jsonObject.optString("Id");
            BookWid = jsonObject.optString("Wid");
            orderType = jsonObject.optString("OrderType");
            // Reformats UseTime from the T-separated form with seconds into slash form with
            // minutes only, dropping the seconds. If parsing fails useTime stays empty and no
            // error reaches the caller.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date d = sdf.parse(jsonObject.optString("UseTime"));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(d);
                Date date = calendar.getTime();
                sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                useTime = sdf.format(date);
            } catch (Exception ignore) {

            }
            // Coordinates come from optDouble, so a missing latitude or longitude becomes NaN
            // inside the LatLng rather than throwing.
            onAddress = new Address(jsonObject.optString("OnLocation"), new LatLng(jsonObject.optDouble("OnLocationLatitude"), jsonObject.optDouble("OnLocationLongitude")));
            offAddress = new Address(jsonObject.optString("OffLocation"), new LatLng(jsonObject.optDouble("OffLocationLatitude"), jsonObject.optDouble("OffLocationLongitude")));
            JSONArray midwayLocation_ = jsonObject.optJSONArray("MidwayLocation");
            // A local list is filled and then assigned, so midwayLocation ends up as an empty list
            // rather than null when the array is missing.
            ArrayList<Address> midwayLocation = new ArrayList<>();
            if (midwayLocation_ != null && midwayLocation_.length() > 0) {
                for (int i=0; i<midwayLocation_.length(); i++) {
                    // Each waypoint object supplies address, latitude, longitude, name, postal
                    // code, city and area, and these are passed to the six-argument Address
                    // constructor in that order.
                    midwayLocation.add(new Address(midwayLocation_.optJSONObject(i).optString("Address"),
                            new LatLng(midwayLocation_.optJSONObject(i).optDouble("Latitude"), midwayLocation_.optJSONObject(i).optDouble("Longitude")),
                            midwayLocation_.optJSONObject(i).optString("Name"), midwayLocation_.optJSONObject(i).optString("PostalCode"),
                            midwayLocation_.optJSONObject(i).optString("City"), midwayLocation_.optJSONObject(i).optString("Area")));
                }
            }
            this.midwayLocation = midwayLocation;
            state = jsonObject.optString("State");
            drvGroup = jsonObject.optString("DrvGroup");
            promoCode = jsonObject.optString("PromoCode");
            idCardNumber = jsonObject.optString("IdCardNumber");
            workId = jsonObject.optString("Wid");
            flightNumber = jsonObject.optString("FlightNumber");
            tip = jsonObject.optInt("Tip");
            mvpn = jsonObject.optString("MVPN");
            carNumber = jsonObject.optString("CarNumber");
            mid = jsonObject.optString("Mid");
            isDrvChatRoom = jsonObject.optBoolean("DrvChatRoom");
            carId = jsonObject.optString("Carid");
            pin = jsonObject.optString("ShiftPin");
            pay = jsonObject.optString("Pay");
            cash = jsonObject.optString("Cash");
            carType = jsonObject.optString("CarType");
            cancelTime = jsonObject.optString("CancelTime");
            carColor = jsonObject.optString("CarColor");
            driverName = jsonObject.optString("DriverName");
            carBrand = jsonObject.optString("CarBrand");
            carSubBrand = jsonObject.optString("CarSubBrand");
        }

        public String getId() {
            return id;
        }

        public String getBookWid() {
            return BookWid;
        }

        public String getOrderType() {
            return orderType;
        }

        public String getUseTime() {
            return useTime;
        }

        public Address getOnAddress() {
            return onAddress;
        }

        public Address getOffAddress() {
            return offAddress;
        }

        public ArrayList<Address> getMidwayLocation() {
            return midwayLocation;
        }

        public String getState() {
            return state;
        }

        public String getDrvGroup() {
            return drvGroup;
        }

        public String getPromoCode() {
            return promoCode;
        }

        public String getWorkId() {
            return workId;
        }

        public String getIdCardNumber() {
            return idCardNumber;
        }

        public String getFlightNumber() {
            return flightNumber;
        }

        /**
         * Returns the outer object's tipShow, so it gives the same value as
         * BookingOrderDetail.getTipShow and may be null.
         */
        public TipShow getTipShow() {
            return tipShow;
        }

        public int getTip() {
            return tip;
        }

        public String getMvpn() {
            return mvpn;
        }

        public String getCarNumber() {
            return carNumber;
        }

        public String getMid() {
            return mid;
        }

        public boolean isDrvChatRoom() {
            return isDrvChatRoom;
        }

        public String getCarId() {
            return carId;
        }

        public String getPin() {
            return pin;
        }

        public String getPay() {
            return pay;
        }

        public String getCash() {
            return cash;
        }

        public String getDetailTitle(BaseActivity mActivity) {
            String message = "";
            message += pay;
            message += pay.length() > 0 ? " | " : "";
            if (cash.length() > 0)
                message += mActivity.getString(R.string.booking_detail_bottom_fee).replace("@price", cash) + " | ";
            message += carType;
            return message;
        }

        /**
         * The first line is the cancel time and the state, joined by a space only when a cancel
         * time exists. A second block with vehicle and driver details is added only when mid is
         * non-empty and the outer status is not "cancelCsrCust".
         */
        public String getDetailMsg(BaseActivity mActivity) {
            String message = "";
            message += cancelTime;
            message += cancelTime.length() > 0 ? " " : "";
            message += state;
            if (mid!=null && !mid.isEmpty() && !workOrderStatus.equals("cancelCsrCust")) {
                message += '\n';
                message += carId.length() > 0 ? (carId + " | ") : "";
                message += carColor.length() > 0 ? (carColor + " | ") : "";
                message += driverName.length() > 0 ? (driverName + " | ") : "";
                // mvpn is added with no separator check, so the vehicle line ends with it even
                // when it is empty.
                message += mvpn;
                // Brand starts a third line only when present. The sub-brand is joined with " | "
                // and may stand on the vehicle line if the brand is empty.
                message += carBrand.length() > 0 ? ("\n" + carBrand) : "";
                message += carSubBrand.length() > 0 ? " | " : "";
                message += carSubBrand;
            }
            return message;
        }

        public String getCarType() {
            return carType;
        }

        public String getCancelTime() {
            return cancelTime;
        }

        public String getCarBrand() {
            return carBrand;
        }

        public String getCarSubBrand() {
            return carSubBrand;
        }
    }

    /**
     * One display row of the detail screen, with title, content, memo and their colors, plus an
     * optional button.
     */
    public class TextArray implements Serializable {

        private String title = "";
        private String titleColor = "";
        /**
         * The "false" defaults remain only with the no-arg constructor. The JSON constructor
         * overwrites them with optString results, which are empty when the key is absent.
         */
        private String content = "false";
        private String memo = "false";
        private String color = "";
        private String backgroundColor = "";
        /**
         * Null when the row has no Button object.
         */
        private BookingOrderDetailButton bookingOrderDetailButton = null;

        public TextArray() {
        }

        public TextArray(JSONObject jsonObject) throws JSONException {
            this();
            this.title = jsonObject.optString("Title");
            this.titleColor = jsonObject.optString("TitleColor");
            this.content = jsonObject.optString("Content");
            this.memo = jsonObject.optString("Memo");
            this.color = jsonObject.optString("Color");
            this.backgroundColor = jsonObject.optString("BGColor");
            if (jsonObject.optJSONObject("Button") != null) {
                bookingOrderDetailButton = new BookingOrderDetailButton(jsonObject.optJSONObject("Button"));
            }
        }

        public String getTitle() {
            return title;
        }

        public String getTitleColor() {
            return titleColor;
        }

        public String getContent() {
            return content;
        }

        public String getMemo() {
            return memo;
        }

        public String getColor() {
            return color;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public BookingOrderDetailButton getBookingOrderDetailButton() {
            return bookingOrderDetailButton;
        }

    }

    /**
     * A button can carry an alert whose own buttons are again BookingOrderDetailButton, so this
     * structure nests recursively to whatever depth the JSON has.
     */
    public class BookingOrderDetailButton implements Serializable {

        private String display = "";
        private String color = "";
        private String action = "";
        private String value = "";
        private ArrayList<BookingOrderDetailSignbill> bookingOrderDetailSignBillList = null;
        private Alert alert = null;

        public BookingOrderDetailButton() {
        }

        public BookingOrderDetailButton(JSONObject jsonObject) throws JSONException {
            this();
            // A null JSON object leaves every field at its default, including a null alert and a
            // null sign-bill list.
            if (jsonObject != null) {
                display = jsonObject.optString("Display");
                color = jsonObject.optString("Color");
                action = jsonObject.optString("Action");
                value = jsonObject.optString("Value");
                // Built even when Alert is absent. Alert then keeps an empty message and null
                // buttons, so callers get a non-null Alert whenever the button JSON exists.
                alert = new Alert(jsonObject.optJSONObject("Alert"));
                JSONArray signbillJsonArray = jsonObject.optJSONArray("Signbill");
                // Always allocated for non-null input, so an absent Signbill array yields an empty
                // list, not null.
                bookingOrderDetailSignBillList = new ArrayList<>();
                if (signbillJsonArray != null && signbillJsonArray.length() > 0) {
                    for (int i = 0; i < signbillJsonArray.length(); i++) {
                        bookingOrderDetailSignBillList.add(new BookingOrderDetailSignbill(signbillJsonArray.optJSONObject(i)));
                    }
                }
            }
        }

        public String getDisplay() {
            return display;
        }

        public String getColor() {
            return color;
        }

        public String getAction() {
            return action;
        }

        public String getValue() {
            return value;
        }

        public Alert getAlert() {
            return alert;
        }

        public ArrayList<BookingOrderDetailSignbill> getBookingOrderDetailSignBillList() {
            return bookingOrderDetailSignBillList;
        }


        public class Alert implements Serializable {
            private String message = "";
            private ArrayList<BookingOrderDetailButton> buttons = null;

            public Alert() {
            }

            /**
             * Buttons stays null when the Buttons key is missing but becomes an empty list for an
             * empty array. getJSONObject throws JSONException if an element is not an object, and
             * that aborts the whole button build.
             */
            public Alert(JSONObject jsonObject) throws JSONException {
                this();
                if (jsonObject != null) {
                    message = jsonObject.optString("Message");
                    JSONArray buttonsJSONArray = jsonObject.optJSONArray("Buttons");
                    if (buttonsJSONArray != null) {
                        buttons = new ArrayList<>();
                        for (int i=0;i<buttonsJSONArray.length();i++){
                            buttons.add(new BookingOrderDetailButton(buttonsJSONArray.getJSONObject(i)));
                        }
                    }
                }
            }

            public String getMessage() {
                return message;
            }

            public ArrayList<BookingOrderDetailButton> getButtons() {
                return buttons;
            }
        }

        /**
         * One sign-bill entry with its status code, its display text and attached pictures.
         */
        public class BookingOrderDetailSignbill implements Serializable {

            private String status = "";
            private String statusString = "";
            private ArrayList<BookingOrderDetailPicture> bookingOrderDetailPictureList = null;

            public BookingOrderDetailSignbill() {
            }

            public BookingOrderDetailSignbill(JSONObject jsonObject) throws JSONException {
                this();
                if (jsonObject != null) {
                    status = jsonObject.optString("Status");
                    statusString = jsonObject.optString("StatusString");
                    JSONArray pictureJsonArray = jsonObject.optJSONArray("PictureList");
                    // Allocated whenever the JSON object is non-null, so a missing PictureList
                    // gives an empty list.
                    bookingOrderDetailPictureList = new ArrayList<>();
                    if (pictureJsonArray != null && pictureJsonArray.length() > 0) {
                        for (int i = 0; i < pictureJsonArray.length(); i++) {
                            // optJSONObject returns null for non-object elements, and the picture
                            // constructor accepts that and keeps its empty defaults.
                            bookingOrderDetailPictureList.add(new BookingOrderDetailPicture(pictureJsonArray.optJSONObject(i)));
                        }
                    }
                }
            }

            public String getStatus() {
                return status;
            }

            public String getStatusString() {
                return statusString;
            }

            public ArrayList<BookingOrderDetailPicture> getBookingOrderDetailPictureList() {
                return bookingOrderDetailPictureList;
            }
        }

        /**
         * One uploaded picture record. Every field is an empty string when the JSON object is null
         * or a key is missing.
         */
        public class BookingOrderDetailPicture implements Serializable {

            private String wid = "";
            private String phone = "";
            private String imgPath = "";
            private String mvpn = "";
            private String createTime = "";

            public BookingOrderDetailPicture() {
            }

            public BookingOrderDetailPicture(JSONObject jsonObject) {
                this();
                if (jsonObject != null) {
                    wid = jsonObject.optString("Wid");
                    phone = jsonObject.optString("Phone");
                    imgPath = jsonObject.optString("ImgPath");
                    mvpn = jsonObject.optString("MVPN");
                    createTime = jsonObject.optString("CreateTime");
                }
            }

            public String getWid() {
                return wid;
            }

            public String getPhone() {
                return phone;
            }

            public String getImgPath() {
                return imgPath;
            }

            public String getMvpn() {
                return mvpn;
            }

            public String getCreateTime() {
                return createTime;
            }
        }
    }

    // LastDispatchTime
    public static class LastDispatchTime implements Serializable {
        private String display = "";
        private int minute = 0;

        public LastDispatchTime() {
        }

        /**
         * Plain holder pairing a display text with a minute count. It takes no JSON, so callers
         * must build it directly.
         */
        public LastDispatchTime(String display, int minute) {
            this();
            this.display = display;
            this.minute = minute;
        }

        public String getDisplay() {
            return display;
        }

        public int getMinute() {
            return minute;
        }

    }

    // Tip
    public class TipShow implements Serializable {
        private String tipTitle = "";
        private String tipDesc = "";
        private ArrayList<Integer> tipList = null;
        private ArrayList<String> carTypeList = null;

        public TipShow() {
        }

        /**
         * Reads the tip title, the description, the allowed tip amounts and the car types the
         * order can switch to.
         */
        public TipShow(JSONObject jsonObject) {
            this();
            tipTitle = jsonObject.optString("TipTitle");
            tipDesc = jsonObject.optString("TipDesc");
            JSONArray tipSelection = jsonObject.optJSONArray("TipSelection");
            // Keeps only positive amounts, and optInt returns 0 for non-numeric entries, so those
            // are skipped as well. Example: [0, 50, "x", 100] gives [50, 100]. The list stays null
            // when the array is missing or empty, but can be empty when no entry is positive.
            if (tipSelection != null && tipSelection.length() > 0) {
                tipList = new ArrayList<>();
                for (int i=0; i<tipSelection.length(); i++) {
                    if (tipSelection.optInt(i) > 0)
                        tipList.add(tipSelection.optInt(i));
                }
            }
            JSONArray carTypeChange = jsonObject.optJSONArray("CarTypeChange");
            // carTypeList stays null when CarTypeChange is missing or empty. Otherwise the strings
            // are added in JSON order.
            if (carTypeChange != null && carTypeChange.length() > 0) {
                carTypeList = new ArrayList<>();
                for (int i=0; i<carTypeChange.length(); i++) {
                    if (carTypeChange.optString(i) != null)
                        carTypeList.add(carTypeChange.optString(i));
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
}
