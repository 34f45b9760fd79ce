/*
 * Places an immediate or scheduled taxi booking. doInBackground posts the order as JSON, turns the
 * reply into a BookingResult, and hands it, or null, to the listener on the main thread. If the
 * task was built with a signing bean for auto-debit payment and the booking succeeds, it also
 * starts a SigningLock for the new booking without waiting for it. A failed booking leaves the
 * server's message in the member profile rather than in the result.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 立即、預約
public class DoBooking extends AsyncTask<DoBooking.Request, Void, DoBooking.BookingResult> {

    public TaxiApp app;

    public OnTaskCompleted<BookingResult> listener;
    /**
     * signingBean, selectedPaymethodUi and expireTime matter only for the lock step after a
     * successful booking; the plain constructor sets them so that this step is skipped.
     */
    public PaySigningBean signingBean;
    public int selectedPaymethodUi;
    public String expireTime;

    private static final ExecutorService LOCK_EXECUTOR = Executors.newSingleThreadExecutor();

    public class Request {
        public String fareId;
        public String name;
        public String phone;
        public int tip;
        public String msgTemplate;
        public int carTypeId;
        public String editWelcomeSignTitle;
        public String editWelcomeSignMsg;
        public JSONArray otherFees;

        public Request(String fareId, String name, String phone, int tip, String msgTemplate, int carTypeId,
                       String editWelcomeSignTitle, String editWelcomeSignMsg, JSONArray otherFees) {
            this.fareId = fareId;
            this.name = name;
            this.phone = phone;
            this.tip = tip;
            this.msgTemplate = msgTemplate;
            this.carTypeId = carTypeId;
            this.editWelcomeSignTitle = editWelcomeSignTitle;
            this.editWelcomeSignMsg = editWelcomeSignMsg;
            this.otherFees = otherFees;
        }
    }

    public class BookingResult {
        /**
         * The no-argument constructor gives a failed result with empty strings, id 0 and no alert.
         */
        public boolean isOk = false;
        public String type = "";
        public int id = 0;
        public String workOrderId = "";
        public Alert alert = null;

        public BookingResult() {
        }

        public BookingResult(boolean isOk, String type, int id, String workOrderId, JSONObject jsonAlert)
                throws JSONException {
            this();
            this.isOk = isOk;
            this.type = type;
            this.id = id;
            this.workOrderId = workOrderId;
            // alert is always non-null here; a missing alert object gives an Alert holding three
            // empty strings.
            this.alert = new Alert(jsonAlert);
        }

        public boolean isOk() {
            return isOk;
        }

        public String getType() {
            return type;
        }

        public int getId() {
            return id;
        }

        public Alert getAlert() {
            return alert;
        }
    }

    // 提示訊息
    public class Alert implements Serializable {
        private String message = "";
        private String buttonText = "";
        private String action = "";

        public Alert() {
        }

        public Alert(JSONObject jsonAlert) throws JSONException {
            if (jsonAlert != null) {
                message = jsonAlert.optString("Message");
                buttonText = jsonAlert.optString("ButtonText");
                action = jsonAlert.optString("Action");
            }
        }

        public String getMessage() {
            return message;
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getAction() {
            return action;
        }
    }

    /**
     * For ordinary bookings: a null signingBean and a selectedPaymethodUi of -1 keep the lock step
     * from ever running.
     */
    public DoBooking(TaxiApp app, OnTaskCompleted listener) {
        this.app = app;
        this.listener = listener;

        // 一般訂車
        this.signingBean = null;
        this.selectedPaymethodUi = -1;
        this.expireTime = "";
    }

    // 新付款
    public DoBooking(TaxiApp app, OnTaskCompleted listener, PaySigningBean signingBean
            , int selectedPaymethodUi, String expireTime) {
        this.app = app;
        this.listener = listener;

        // 代扣訂車
        this.signingBean = signingBean;
        this.selectedPaymethodUi = selectedPaymethodUi;
        // A null expireTime is stored as an empty string before it is passed on to SigningLock.
        this.expireTime = expireTime != null ? expireTime : "";
    }

    @Override
    public BookingResult doInBackground(Request... params) {
        HttpConnection conn = new HttpConnection();
        BookingResult result = null;
        JSONObject jsonResult;

        try {
            Request param = params[0];

            JSONObject json = new JSONObject();
            json.put("FareId", param.fareId);
            json.put("Phone", app.getPhone());
            json.put("MemberName", app.getMemberProfile().getName());
            json.put("User", param.name);
            String customerPhone = param.phone;
            // param.phone must not be null. An empty phone in call-car mode is replaced by the
            // phone from the call-car info in the dispatch settings; otherwise the phone is sent
            // as given.
            if (param.phone.isEmpty() && TaxiApp.isCallCar()) {
                customerPhone = app.getDispatchSettings().getCallCarInfo().getPhone();
            }
            json.put("CustomerPhone", customerPhone);
            json.put("Tip", param.tip);
            json.put("MsgTemplate", param.msgTemplate);
            json.put("CarTypeId", param.carTypeId);
            json.put("OtherFeeList", param.otherFees);

            // 歡迎台
            JSONObject jsWelcomeSignInfo;
            // Both welcome-sign strings must be non-null, and the WelcomeSignInfo block is added
            // only when at least one of them is non-empty.
            if (param.editWelcomeSignTitle.length() > 0 || param.editWelcomeSignMsg.length() > 0) {
                jsWelcomeSignInfo = new JSONObject();
                jsWelcomeSignInfo.put("Title", param.editWelcomeSignTitle);
                jsWelcomeSignInfo.put("Content", param.editWelcomeSignMsg);
                json.put("WelcomeSignInfo", jsWelcomeSignInfo);
            }

            String url = "https://booking-api.taxi-company.example/api/v9.0/appcreateorder";
            conn.setUrl(url);

            conn.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);
            jsonResult = new JSONObject(conn.getResponseData());
            // A Msg key marks failure whatever its content: the message is saved with
            // setBookingErrMsg and result stays null. The listener therefore sees null for both a
            // rejected booking and an exception.
            if (jsonResult.has("Msg")) {
                //執行Booking結果失敗
                app.getMemberProfile().setBookingErrMsg(jsonResult.optString("Msg"));
            } else {
                //執行Booking結果成功
                result = new BookingResult(jsonResult.optBoolean("IsOK"), jsonResult.optString("Type"),
                        jsonResult.optInt("Id"), jsonResult.optString("WorkOrderId"),
                        jsonResult.optJSONObject("alert"));
            }

            // 當都完成預約後, 觸發一次 新付款> 代扣 鎖定流程
            if (result != null && result.isOk && result.getId() > 0) {// Id在>0時, 才為正常! <= 0 有可能為異常!!
                // The lock runs only for a bean with locking enabled and a payment UI type of 4 or
                // 8, the two types treated as auto-debit.
                if (signingBean != null && signingBean.isLockEnable()) {
                    int payMethodType = selectedPaymethodUi;
                    int uiTypeCashPay_AutoToPay = 8;
                    if (payMethodType == PayMethod.PAY_UI_EBILL || payMethodType == uiTypeCashPay_AutoToPay ) { // 代扣
                        String signingNo = signingBean.getSigningNo();
                        int bookingId = result.getId();
                        String bookingType = result.getType();

                        // Posting to the main looper starts SigningLock from the main thread, as
                        // AsyncTask requires, on a shared single-thread executor. Its callback
                        // ignores the outcome, and this task returns the booking result without
                        // waiting for the lock.
                        Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(() -> {
                            new SigningLock(app, new SigningLock.Param(
                                    signingNo, "", bookingId, bookingType,
                                    (app.getPhone() != null)?app.getPhone():"", expireTime)
                                    , unuse -> {}).executeOnExecutor(LOCK_EXECUTOR);
                        });
                    }
                }
            }
        } catch (Exception ex) {
            CrashUtil.logException(ex, "url", conn.getUrl(), "response", conn.getResponseData());
            // Any exception, including one thrown by the BookingResult or Alert constructors,
            // makes the listener receive null.
            result = null;
        }
        return result;
    }

    @Override
    public void onPostExecute(BookingResult result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
