/*
 * Builds a fare-estimate request for a booking, posts it as JSON on a background thread, and hands
 * the parsed estimate to a listener on the main thread. doInBackground reads one Request and
 * copies its trip, contact and flag fields into a JSON body. It serialises the route through the
 * Request's originToJson, midwaysToJson and destinationToJson. It builds the payment info from the
 * selected pay method plus the shared card, signing and negotiation state held in
 * DispatchActivity.dispatchInfo. The inner Request reads the outer task's bookType, so
 * doInBackground must set it before calling those serialisers; a 200 reply becomes a full
 * estimate, a 400 reply an error estimate, and anything else null.
 */
package com.obtetec.gettaxi.asynctask;

import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;

import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.bean.PpeNegoMsgBean;
import com.obtetec.gettaxi.bean.SigningTask;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingEstimate;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.util.CrashUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes Request input, reports no progress, and produces a BookingEstimate result that may be
 * null; like any AsyncTask, each instance can be executed only once.
 */
public class GetBookingEstimate extends AsyncTask<GetBookingEstimate.Request, Void, BookingEstimate> {
    public TaxiApp app;
    public OnTaskCompleted<BookingEstimate> listener;
    /**
     * Set from the request's type at the start of doInBackground and read by the Request
     * serialisers to decide whether receiver details are added; it stays null until doInBackground
     * has run.
     */
    public String bookType;

    /**
     * A null listener is allowed; onPostExecute then drops the result without calling anything.
     */
    public GetBookingEstimate(TaxiApp app, OnTaskCompleted listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public BookingEstimate doInBackground(Request... requests) {
        // Created outside the try block so that the catch block can still log its URL and response
        // data.
        HttpConnection http = new HttpConnection();
        try {
            // Only the first request is used; an empty varargs array throws, and the catch block
            // turns that into a null result.
            Request request = requests[0];
            JSONObject json = new JSONObject();
            // Must be assigned before the three point serialisers below, because they call
            // bookType.equals and would throw on null.
            bookType = request.type;
            json.put("Type", request.type);
            json.put("DateTime", request.date);
            json.put("InTime", request.inTime);
            // The origin is point 0, the destination is the last point and the midways are
            // everything in between. A one-point list sends the same address as origin and
            // destination with no midways, while an empty list throws and ends in null.
            json.put("OnTaxi", request.originToJson(request.point));
            json.put("Midways", request.midwaysToJson(request.point));
            json.put("OffTaxi", request.destinationToJson(request.point));
            json.put("Hours", request.hours);
            json.put("Name", request.name);
            json.put("Phone", request.phone);
            json.put("CallPhone", request.callPhone);
            json.put("Memo", request.memo);
            json.put("Passengers", request.passengers);
            json.put("Baggage", request.baggage);
            json.put("CarTypeId", request.carTypeId);
            json.put("OtherFeeList", request.otherFees);
            json.put("Class", request.appCategory);
            json.put("Platform", "Android");
            json.put("Source", request.source);
            // A fresh random id is generated on every run, so two estimates for the same trip
            // never share a FareId.
            json.put("FareId", UUID.randomUUID().toString());
            json.put("PartnerSn", request.partnerSn);
            json.put("APUCarType", request.aPUCarType);
            json.put("tokenFCM" , app.getFcmToken());
            json.put("ChatRoomUse" , true);
            json.put("DesignateRentCar" , request.designateRentCar);

            // other_data is sent only when both partner values are present; if only one is set,
            // neither is sent.
            if(request.partnerKey!=null && request.transactionID!=null){
                JSONObject ObjOtherData = new JSONObject();
                ObjOtherData.put("PartnerKey" , request.partnerKey);
                ObjOtherData.put("TransactionID" , request.transactionID);

                json.put("other_data" , ObjOtherData);
            }

            // Only locale strings without zh get Language set to en; for locale strings containing
            // zh the key is absent.
            if(!app.getLocaleStr().contains("zh")){
                json.put("Language", "en");
            }

            // A null terminal and an empty terminal both leave out IsInAirport and
            // AirportTerminal.
            if(request.airportTerminal!=null){
                if(request.airportTerminal.length()>0) {
                    json.put("IsInAirport", true);
                    json.put("AirportTerminal", request.airportTerminal);
                }
            }

            // Because && binds tighter than ||, this reads as (the first point's fleet id equals
            // B320) or (its display text contains both fixed markers). Either side alone sets
            // AirportShift, and the null checks keep each side from throwing.
            if((request.point.get(0).getDph()!=null) && (request.point.get(0).getDph().getFleetId()!=null) && ((request.point.get(0).getDph().getFleetId()).equals("B320")) ||
                (request.point.get(0).getDisplay()!=null && request.point.get(0).getDisplay().contains("桃園") && request.point.get(0).getDisplay().contains("機場排班"))) {
                json.put("AirportShift", true);
            }

            // The payment section is always built, with its side effects on stored card
            // preferences and signing state, even when payMethodEnable later keeps it out of the
            // request.
            JSONObject payInfo = new JSONObject();
            JSONObject pay = new JSONObject();
            JSONObject cCard = new JSONObject();
            JSONObject ePay = new JSONObject();
            JSONObject iPay = new JSONObject();

            PayCardBean cc = null;
            PaySigningBean signing = null;
            PpeNegoMsgBean nego = null;
            JSONObject icsSign = new JSONObject();
            JSONObject dpointP2 = new JSONObject();
            // The pay UI code steers everything below: 1 may mark a wallet or third-party card, 4
            // and 8 use signing data, 5 and 7 add ver_e-wallet, and 7 may add a ticket.
            pay.put("pay_method", String.valueOf(request.selectedPaymethod.getPayUi()));
            pay.put("pay_method_v2", "");
            pay.put("tip", "");
            pay.put("memo", "");
            pay.put("dynamic_flag_flag", request.selectedPaymethod.getDynamicFlagFlag());
            pay.put("dynamic_flag", request.selectedPaymethod.getDynamicFlag());
            pay.put("dispatch_cond_flag", request.selectedPaymethod.getDispatchCondFlag());
            pay.put("dispatch_cond", request.selectedPaymethod.getDispatchCond());
            pay.put("data_fleet_flag", request.selectedPaymethod.getFleetFlag());
            pay.put("data_fleet", request.selectedPaymethod.getFleet());
            if(request.selectedPaymethod.getPayUi() == PayMethod.PAY_UI_MPOINT){
                pay.put("ver_e-wallet","20220411");
            }else if(request.selectedPaymethod.getPayUi() == PayMethod.PAY_UI_DISCOUNT){
                pay.put("ver_e-wallet","dpointP2");
            }

            // Card fields default to empty strings so the ccard object has the same keys whether
            // or not a tokenised card is found below.
            cCard.put("card_no", "");
            cCard.put("card_no_4", "");
            cCard.put("card_no_6", "");
            cCard.put("card_type", "");
            cCard.put("cc_reward", "");
            cCard.put("cc_key", "");
            cCard.put("cc_token", "");
            cCard.put("cc_gw", "tappay");

            // pay method 8 uses the reimbursement card, all others the selected credit card
            if(request.selectedPaymethod.getPayUi() == PayMethod.PAY_UI_REIMBURSE){
                cc = DispatchActivity.dispatchInfo.getReimburseCardBean();
            }else {
                cc = DispatchActivity.dispatchInfo.getCreditCard();
            }

            // For pay UI 1, a third-party card keeps the provider name in its card number, and its
            // token goes to the matching wallet object; a provider name matching neither leaves
            // both wallet objects empty.
            if(request.selectedPaymethod.getPayUi() == PayMethod.PAY_UI_CREDITCARD && cc != null) {
                if("ANDROIDPAY".equals(cc.getCardType())){
                    pay.put("pay_method_v2",cc.getCardType());
                }else if("ThirdPay".equals(cc.getCardType())){
                    pay.put("pay_method_v2",cc.getCardNum());
                    if("ezpay".equals(cc.getCardNum())){
                        ePay.put("token", cc.getCardToken());
                    }else if("icashpay".equals(cc.getCardNum())){
                        iPay.put("token", cc.getCardToken());
                    }
                }
            }

            // Wallet and third-party entries are swapped for the selected stored credit card,
            // looked up with a list holding only creditcard. The PayDB is opened before the lookup
            // and closed after it.
            if(cc == null || "ANDROIDPAY".equals(cc.getCardType()) || "ThirdPay".equals(cc.getCardType())){
                PayDB payDB = new PayDB(app);
                payDB.open();
                ArrayList<String> cardTypes = new ArrayList<>();
                cardTypes.add("creditcard");
                cc = UiHelper.getSelectedCreditCard(app, cardTypes);
                payDB.close();
            }

            // Card details are filled only for a card with a non-empty token; otherwise the empty
            // defaults above stay.
            if((cc!=null) && (cc.getCardToken() != null) && (cc.getCardToken().length() > 0)){
                String cardNum = cc.getCardNum();
                cCard.put("card_no", cc.getEncodeNum());
                // Keeps the last four characters, or the last five for card type AE. For example,
                // 1234567890123456 gives 3456 here and 123456 as the first six; a number shorter
                // than six characters throws, and the estimate returns null.
                cCard.put("card_no_4", cardNum.substring(cardNum.length()-("AE".equals(cc.getCardType()) ? 5:4)));
                cCard.put("card_no_6", cardNum.substring(0,6));
                cCard.put("card_type", cc.getCardType());
                // cc_reward is 1 when the shared dispatch info has the card bonus flag set,
                // otherwise empty.
                cCard.put("cc_reward", (DispatchActivity.dispatchInfo.getCreditCardBonus()?"1":""));
                cCard.put("cc_key", cc.getCardKey());
                cCard.put("cc_token", cc.getCardToken());
                cCard.put("cc_gw", "tappay");

                // Stores the card id as recentUsedCard in the BusSetting preferences. apply writes
                // asynchronously, and the write happens even if the request later fails.
                app.getSharedPreferences("BusSetting", Activity.MODE_PRIVATE).edit().putString("recentUsedCard", String.valueOf(cc.getId())).apply();

            }

            // Pay UI 4 needs dispatchInfo to hold a signing, since getMode is called on it
            // directly; a signing in mode 2 also sets ver_e-wallet.
            if (request.selectedPaymethod.getPayUi() == PayMethod.PAY_UI_EBILL) {
                signing = DispatchActivity.dispatchInfo.getSigning();
                if(signing.getMode().equals("2")){
                    pay.put("ver_e-wallet","20220411");
                }
            }else if(request.selectedPaymethod.getPayUi() == PayMethod.PAY_UI_REIMBURSE) {
                signing = DispatchActivity.dispatchInfo.getReimburseSigning();
            }
            nego = DispatchActivity.dispatchInfo.getNego();
            // The voucher carries signing data only for UI 4 or 8 with a signing present; every
            // other case gets the placeholder voucher in the else branch.
            if(signing!=null && (request.selectedPaymethod.getPayUi() == PayMethod.PAY_UI_EBILL || request.selectedPaymethod.getPayUi() == PayMethod.PAY_UI_REIMBURSE)){
                icsSign.put("id", signing.getSigningNo());
                icsSign.put("isNewVersion", signing.isNewVersion());
                icsSign.put("dynamic_flag", signing.getDynamic_flag());
                icsSign.put("dynamic_flag_flag", signing.getDynamic_flag_flag());
                icsSign.put("dispatch_cond", signing.getCond());
                icsSign.put("dispatch_cond_flag", signing.getCond_flag());
                // delimiter characters are replaced with their full-width forms
                icsSign.put("depno", signing.getDepartment().replace("|","｜").replace("\\","＼").replace("/","／"));
                icsSign.put("pp_memo", signing.getMemo().replace("|","｜").replace("\\","＼").replace("/","／"));
                icsSign.put("bill_type", signing.getMode());
                icsSign.put("ppe_comid", signing.getCompanyId());
                icsSign.put("discount_percent", signing.getDiscountPercent());
                icsSign.put("lmtgrp", signing.getLmtgrp());
                icsSign.put("mem_name", signing.getMemName());
                icsSign.put("em_code", signing.getEmCode());
                icsSign.put("booking_cancel_payment_type", signing.getBookingCancelPaymentType());
                // The negotiation is read for every pay method but affects only this voucher. A
                // present nego sends Y with its fee, driver memo and addresses; an absent one
                // sends N with empty values.
                if(nego!=null){
                   icsSign.put("nego", "Y");
                   icsSign.put("nego_fee", nego.getPrice());
                   icsSign.put("memo", nego.getDrv_memo());
                   icsSign.put("nego_on_addr", nego.getOn_addr());
                   icsSign.put("nego_of_addr", nego.getOf_addr());
                }else {
                   icsSign.put("nego", "N");
                   icsSign.put("nego_fee", "");
                   icsSign.put("memo", "");
                   icsSign.put("nego_on_addr", "");
                   icsSign.put("nego_of_addr", "");
                }
                // Project id and reason get the same full-width replacement as department and
                // memo.
                icsSign.put("prj_id", signing.getProjectId().replace("|","｜").replace("\\","＼").replace("/","／"));
                icsSign.put("reason", signing.getReason().replace("|","｜").replace("\\","＼").replace("/","／"));

                // new-version signing without a chosen task falls back to the first task
                if(signing.isNewVersion() && signing.getSigningTask() == null && signing.getTask() != null && signing.getTask().size() > 0 ){
                    // This writes back into the shared signing object, so the chosen first task
                    // stays in dispatchInfo for later requests.
                    signing.setSigningTask(signing.getTask(0));
                }

                // Task fields are added only when a task is set, either chosen earlier or by the
                // fallback above; an old-version signing without a task sends none.
                if(signing.getSigningTask() != null){
                    SigningTask task = signing.getSigningTask();
                    icsSign.put("taskId", task.getTaskId());
                    icsSign.put("Name", task.getName());
                    icsSign.put("coride_flag", task.isCorideFlag());
                    icsSign.put("accum_quota_flag", task.isAccumQuotaFlag());
                    icsSign.put("task_quote", task.getTaskQuota());
                    icsSign.put("aid_mode", task.getAidMode());
                    icsSign.put("aid_period", task.getAidPeriod());
                    icsSign.put("aid_maxamt", task.getAidMaxAmt());
                    icsSign.put("aid_percent", task.getAidPercent());
                    icsSign.put("aid_deductible", task.getAidDeductible());
                    icsSign.put("trip_limit", task.isTripLimit());
                    icsSign.put("trip_no", task.getTripNo());
                    icsSign.put("trip_period", task.getTripPeriod());
                    icsSign.put("car_type", task.getCarType());
                    icsSign.put("sh_pax_quote", task.getShPaxQuote());
                    icsSign.put("sh_max_pax", task.getShMaxPax());
                    icsSign.put("total_maxamt", task.getAidMaxAmt());
                    icsSign.put("total_period", task.getTotalPeriod());
                    icsSign.put("loc_limit", task.isLocLimit());

                }
            } else {
                // The placeholder voucher has empty strings only and lacks the task keys and
                // several signing keys that the filled branch adds.
                icsSign.put("id", "");
                icsSign.put("nego", "");
                icsSign.put("nego_fee", "");
                icsSign.put("dynamic_flag", "");
                icsSign.put("dynamic_flag_flag", "");
                icsSign.put("dispatch_cond", "");
                icsSign.put("dispatch_cond_flag", "");
                icsSign.put("depno", "");
                icsSign.put("memo", "");
                icsSign.put("pp_memo", "");

                icsSign.put("prj_id", "");
                icsSign.put("reason", "");
                icsSign.put("bill_type", "");
                icsSign.put("ppe_comid", "");
                icsSign.put("discount_percent", "");
                icsSign.put("lmtgrp", "");
            }

            // The ticket id is sent only for pay UI 7 with a non-empty selection; otherwise dpoint
            // stays an empty object.
            if(request.selectedPaymethod.getPayUi() == PayMethod.PAY_UI_DISCOUNT && app.getSelectedTicketId().length() > 0){
                dpointP2.put("TicketId",app.getSelectedTicketId());
            }

            payInfo.put("pay",pay);
            payInfo.put("ccard",cCard);
            payInfo.put("ezpay",ePay);
            payInfo.put("icpay",iPay);
            payInfo.put("dpoint",dpointP2);
            payInfo.put("coupon","");
            payInfo.put("voucher",icsSign);

            // Without payMethodEnable the request has no PayInfo at all, even though the card
            // preference and signing task above were already written.
            if (request.payMethodEnable) {
                json.put("PayInfo", payInfo);
            }

            // A null promo code and an empty one are both omitted.
            if(request.promoCode!=null) {
                if (request.promoCode.length() > 0) {
                    json.put("pc", request.promoCode);
                }
            }

            // dph_site comes from the first point's dph when it has a fleet id. Otherwise a
            // designated rental car gets a fixed site with only fleet id B330 and flag 1, and any
            // other request sends no dph_site.
            if((request.point.get(0).getDph()!=null) && ( request.point.get(0).getDph().getFleetId()!=null)){

                JSONObject dphSite = new JSONObject();

                dphSite.put("dispatch_cond", request.point.get(0).getDph().getCond());
                // Boolean flags are sent as the strings 1 or 0, not as JSON booleans.
                dphSite.put("dispatch_cond_flag", request.point.get(0).getDph().isCondFlag()?"1":"0");
                dphSite.put("dynamic_flag", request.point.get(0).getDph().getDynamicFlag());
                dphSite.put("dynamic_flag_flag", request.point.get(0).getDph().isDynamicFlagFlag()?"1":"0");
                dphSite.put("Alert", request.point.get(0).getDph().getAlert());
                dphSite.put("Url", request.point.get(0).getDph().getUrl());
                dphSite.put("fleet_id", request.point.get(0).getDph().getFleetId());
                dphSite.put("fleet_id_flag", request.point.get(0).getDph().isFleetIdFlag()?"1":"0");

                json.put("dph_site", dphSite);
            }
            else if(request.designateRentCar){

                JSONObject icsSite = new JSONObject();

                icsSite.put("fleet_id", "B330");
                icsSite.put("fleet_id_flag", "1");

                json.put("dph_site", icsSite);
            }

            // CarDphTypeId looks only at the first point's dph, so a designated rental car with no
            // dph fleet id still gets 1, even though its dph_site above carries B330.
            if((request.point.get(0).getDph()!=null) && (request.point.get(0).getDph().getFleetId()!=null) && (request.point.get(0).getDph().getFleetId().equals("B330"))){
                json.put("CarDphTypeId", 2);
            }else {
                json.put("CarDphTypeId", 1);
            }

            // guide is added only when the first point has guide data.
            if((request.point.get(0).getGuide()!=null)){

                JSONObject guide = new JSONObject();

                guide.put("Url", request.point.get(0).getGuide().getGuideUrl());
                guide.put("driver",request.point.get(0).getGuide().getDriverMsg());
                guide.put("user",request.point.get(0).getGuide().getUserMsg());

                json.put("guide", guide);
            }

            json.put("FlightNumber", request.flightNumber);
            json.put("DesignateRentCar", request.designateRentCar);

            // Coordinates use six decimals, so a longitude of 121.5 becomes 121.500000. The fixed
            // locale keeps the decimal separator a dot, and a missing location sends empty strings
            // for both.
            Location location = UiHelper.getLocation(app);
            json.put("user_x",location==null?"":String.format(Locale.TAIWAN,"%.06f",location.getLongitude()));
            json.put("user_y",location==null?"":String.format(Locale.TAIWAN,"%.06f",location.getLatitude()));

            http.setUrl("https://api.booking.example/api/v9.0/estimate");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);
            // The body is parsed before the status code is checked, so a reply that is not a JSON
            // object throws and gives null whatever its code.
            JSONObject reply = new JSONObject(http.getResponseData());
            if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return new BookingEstimate(reply);
            } else if(http.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST ) {
                BookingEstimate estimate = new BookingEstimate();
                estimate.setStatus("Err");
                estimate.setMsg(reply.optString("Msg"));
                // optDouble yields NaN for a missing key, and NaN > 0 is false, so a missing, zero
                // or negative EstHours becomes 0, while 2.5 stays 2.5.
                estimate.setEstHours(reply.optDouble("EstHours")>0?reply.optDouble("EstHours"):0);
                estimate.setTimeNotAllow(reply.optBoolean("IsTimeNotAllow"));
                estimate.setNotYetStartedSn(reply.optInt("NotYetStartedSn"));
                estimate.setShiftToImmediatelyDispatch(reply.optBoolean("ShiftToImmediatelyDispatch"));
                estimate.setIsNeedBook(reply.optBoolean("IsNeedBook"));
                estimate.setBook(reply.optJSONObject("Book"));
                estimate.setFixRoute(reply.optBoolean("IsFixRoute"));
                estimate.setCarTypePriceList(reply.optJSONArray("CarTypePriceList"));
                // ShiftPin stays null when the key is absent but becomes a string when present, so
                // callers can tell the two cases apart.
                estimate.setShiftPin(reply.has("ShiftPin")?reply.optString("ShiftPin"):null);
                return estimate;
            } else
                return null;
        } catch (Exception ex) {
            // Any failure, including parse errors and missing point data, is logged with the URL
            // and raw response and then reported as null, the same as an unexpected status code.
            CrashUtil.logException(ex, "url", http.getUrl(), "response", http.getResponseData());
            return null;
        }
    }

    @Override
    public void onPostExecute(BookingEstimate result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * A non-static inner class, so it is created through a GetBookingEstimate instance, and its
     * serialisers read that instance's bookType.
     */
    public class Request {
        public String type;
        public String date;
        /**
         * The ordered route: origin first, destination last, stops between; it must hold at least
         * one address.
         */
        public ArrayList<Address> point;
        public int hours;
        public String name;
        public String phone;
        public String callPhone;
        public String memo;
        public int passengers;
        public int baggage;
        public int carTypeId;
        public JSONArray otherFees;
        public String source;
        public String appCategory;
        public String inTime;
        /**
         * Only the second constructor sets this; the first leaves it 0.
         */
        public int partnerSn;
        public String aPUCarType;
        public String airportTerminal;
        /**
         * Must not be null, since doInBackground reads its pay UI code unconditionally.
         */
        public PayMethod selectedPaymethod;
        public boolean payMethodEnable;
        public boolean isPartner;
        public String promoCode;
        public String flightNumber;
        public String welcomeSingTitle;
        public String welcomeSingMsg;

        public String transactionID;
        public String partnerKey;

        public boolean designateRentCar;


        /**
         * Every argument is stored as given except source, which also decides appCategory.
         */
        public Request(String type, String date, ArrayList<Address> point, int hours, String name, String phone, String callPhone, String memo, int passengers, int baggage, int carTypeId, JSONArray otherFees, String source, String inTime, String aPUCarType, String airportTerminal, PayMethod selectedPaymethod, boolean payMethodEnable, boolean isPartner, String promoCode, String flightNumber, String welcomeSingTitle, String welcomeSingMsg, String partnerKey, String transactionID, boolean designateRentCar) {
            this.type = type;
            this.date = date;
            this.point = point;
            this.hours = hours;
            this.name = name;
            this.phone = phone;
            this.callPhone = callPhone;
            this.memo = memo;
            this.passengers = passengers;
            this.baggage = baggage;
            this.carTypeId = carTypeId;
            this.otherFees = otherFees;
            this.source = source;
            // the app category sent as "Class" depends on the source
            switch(source){
                case "ftaxi":
                case "tmcCallCar":
                case "123":
                case "178":
                case "mtaxi":
                case "ataxi":
                    appCategory = "178";
                    break;
                case "173":
                    appCategory = "173";
                    break;
                case "168":
                    appCategory = "168";
                    break;
            }
            this.inTime = inTime;
            this.aPUCarType = aPUCarType;
            this.airportTerminal = airportTerminal;
            this.selectedPaymethod = selectedPaymethod;
            this.payMethodEnable = payMethodEnable;
            this.isPartner = isPartner;
            this.promoCode = promoCode;
            this.flightNumber = flightNumber;
            this.welcomeSingTitle = welcomeSingTitle;
            this.welcomeSingMsg = welcomeSingMsg;
            this.partnerKey = partnerKey;
            this.transactionID = transactionID;
            this.designateRentCar = designateRentCar;
        }

        /**
         * Delegates everything else to the first constructor, then adds partnerSn.
         */
        public Request(String type, String date, ArrayList<Address> point, int hours, String name, String phone, String callPhone, String memo, int passengers, int baggage, int carTypeId, JSONArray otherFees, String source, String inTime, int partnerSn, String aPUCarType, String airportTerminal, PayMethod selectedPaymethod, boolean payMethodEnable, boolean isPartner, String promoCode, String flightNumber, String welcomeSingTitle, String welcomeSingMsg, String partnerKey, String transactionID, boolean designateRentCar) {
            this(type, date, point, hours, name, phone, callPhone, memo, passengers, baggage, carTypeId, otherFees, source, inTime, aPUCarType, airportTerminal, selectedPaymethod, payMethodEnable, isPartner, promoCode, flightNumber, welcomeSingTitle, welcomeSingMsg, partnerKey, transactionID, designateRentCar);
            this.partnerSn = partnerSn;
            this.promoCode = promoCode;
            this.welcomeSingTitle = welcomeSingTitle;
            this.welcomeSingMsg = welcomeSingMsg;
        }

        /**
         * Serialises points.get(0): Name and Address both use the display text, and City comes
         * from getCountry. Receiver floor, contact and phone are added only for Delivery bookings
         * whose point has receiver info.
         */
        public JSONObject originToJson(ArrayList<Address> points) throws Exception {
            JSONObject json = new JSONObject();
            json.put("Name", points.get(0).getDisplay());
            json.put("Address", points.get(0).getDisplay());
            json.put("City", points.get(0).getCountry());
            json.put("Area", points.get(0).getDistrict());
            json.put("Street", points.get(0).getStreet());
            json.put("PostalCode", points.get(0).getPostalCode());
            json.put("Lat", points.get(0).getLocation().latitude);
            json.put("Lng", points.get(0).getLocation().longitude);
            json.put("visible", points.get(0).isVisible());
            json.put("short_address",points.get(0).getAddress());
            json.put("localeDisplay",points.get(0).getLocaleDisplay());

            // bookType belongs to the outer task and is null until doInBackground sets it, so
            // calling this earlier throws.
            if(bookType.equals("Delivery")) {
                if(points.get(0).getReceiverInfo() != null) {
                    json.put("Floor",points.get(0).getReceiverInfo().getFloor());
                    json.put("Contact", points.get(0).getReceiverInfo().getName());
                    json.put("Phone", points.get(0).getReceiverInfo().getPhone());
                }
            }

            return json;
        }

        /**
         * Mirrors originToJson for the last point, so with a single point both methods produce
         * identical objects.
         */
        public JSONObject destinationToJson(ArrayList<Address> points) throws Exception {
            JSONObject json = new JSONObject();
            json.put("Name", points.get(points.size()-1).getDisplay());
            json.put("Address", points.get(points.size()-1).getDisplay());
            json.put("City", points.get(points.size()-1).getCountry());
            json.put("Area", points.get(points.size()-1).getDistrict());
            json.put("Street", points.get(points.size()-1).getStreet());
            json.put("PostalCode", points.get(points.size()-1).getPostalCode());
            json.put("Lat", points.get(points.size()-1).getLocation().latitude);
            json.put("Lng", points.get(points.size()-1).getLocation().longitude);
            json.put("visible", points.get(points.size()-1).isVisible());
            json.put("short_address",points.get(points.size()-1).getAddress());
            json.put("localeDisplay",points.get(points.size()-1).getLocaleDisplay());

            if(bookType.equals("Delivery")) {
                if(points.get(points.size()-1).getReceiverInfo() != null) {
                    json.put("Floor",points.get(points.size()-1).getReceiverInfo().getFloor());
                    json.put("Contact", points.get(points.size()-1).getReceiverInfo().getName());
                    json.put("Phone", points.get(points.size()-1).getReceiverInfo().getPhone());
                }
            }

            return json;
        }

        /**
         * Emits the points between the first and the last, in order. For example, 4 points give
         * indices 1 and 2, while 1 or 2 points give an empty array.
         */
        public JSONArray midwaysToJson(ArrayList<Address> points) throws Exception {
            ArrayList<Address> midways = new ArrayList<>();
            if (points.size() > 2) {
                for (int i = 1; i < points.size()-1; i++) {
                    midways.add(points.get(i));
                }
            }
            JSONArray jsonArray = new JSONArray();
            // The loop bounds alone exclude the endpoints; each stop gets the same fields and the
            // same Delivery rule as the origin and destination serialisers.
            for (int i = 1; i < points.size()-1; i++) {
                Address point = points.get(i);
                JSONObject json = new JSONObject();
                json.put("Name", point.getDisplay());
                json.put("Address", point.getDisplay());
                json.put("City", point.getCountry());
                json.put("Area", point.getDistrict());
                json.put("Street", point.getStreet());
                json.put("PostalCode", point.getPostalCode());
                json.put("Lat", point.getLocation().latitude);
                json.put("Lng", point.getLocation().longitude);
                json.put("visible", point.isVisible());
                json.put("short_address",point.getAddress());
                json.put("localeDisplay",point.getLocaleDisplay());

                if(bookType.equals("Delivery")) {
                    if(point.getReceiverInfo() != null) {
                        json.put("Floor",point.getReceiverInfo().getFloor());
                        json.put("Contact", point.getReceiverInfo().getName());
                        json.put("Phone", point.getReceiverInfo().getPhone());
                    }
                }

                jsonArray.put(json);
            }
            return jsonArray;
        }
    }
}
