/*
 * Holds the state of one payment in progress: the chosen method, the card, signing and negotiation
 * beans, QR and amount strings, route points and several mode flags, mostly exposed as public
 * fields with accessors. A bean can be rebuilt from a JSON string, and toString writes the core
 * payment fields back out in the same key layout. getPayMode derives a pay-mode string from the
 * explicit payMode, qrId, mpayMethod and cardBean. isWidDeduct and getThirdPayType classify the
 * card in the same way. backFromSelectPaymethod resets the QR-related strings while keeping
 * everything else.
 */
package com.obtetec.gettaxi.bean;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.MPayMethodItem;
import com.obtetec.gettaxi.data.PartnerSalesItem;
import com.obtetec.gettaxi.data.PreFare;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TmpMpayBean {
    /**
     * Command values returned by getCmd. deduct is the default when no command was set.
     */
    public static String PAY_CMD_ADD = "add";
    public static String PAY_CMD_DEDUCT = "deduct";

    public static int MPAY_METHOD_MVPN = 1;
    /**
     * MPAY_METHOD_QR is never assigned, so it holds 0, the same value the no-argument constructor
     * gives method.
     */
    public static int MPAY_METHOD_QR;

    /**
     * Subject values. Both constructors start subject as fare.
     */
    public static String WID_DEDUCT_SUBJECT_FARE = "fare";
    public static String WID_DEDUCT_SUBJECT_TIP = "tip";

    public MPayMethodItem mpayMethod;
    public PayCardBean cardBean;
    public boolean useBonus;
    public PaySigningBean signingBean;
    public PpeNegoMsgBean negoBean;

    public String sid;
    public String qrId;
    public String encode;
    public String amt;

    public String aKey;
    public String mid;

    public String ecid;
    public String dphwid;

    public String payMode;
    public String addPointPayMode;
    public String selectedTicketId;
    public String addPointType;
    public String workId;

    public boolean isPreFare;
    public String oldFare;

    public boolean showChangeCashMsg;

    public ArrayList<Address> points;
    public int method;

    public PreFare preFare;

    public String tip;

    public String bookType;

    public String subject;

    public boolean isAddPoint;

    public ArrayList<PartnerSalesItem.BankAllowed> bankAllowedList;

    public String point;


    public boolean isMeterCallCar;

    public String cmd;

    public boolean isOnCarChangePay;

    public boolean isChangedToCash;

    public String ppeComid;

    /**
     * Rebuilds a bean from JSON text. Keys read with getString or getBoolean are required and
     * throw JSONException when missing, whereas dphwid, old and tip are optional and default to "".
     * Fields this constructor never sets, such as workId, mvpn, bookType and points, keep Java
     * defaults (null, false, 0) instead of the "" the no-argument constructor uses.
     */
    public TmpMpayBean(String jsonStr) throws JSONException {
        JSONObject jobj = new JSONObject(jsonStr);

        this.mpayMethod = new MPayMethodItem(jobj.getString("mpayMethod"));
        this.useBonus = jobj.getBoolean("useBonus");
        this.sid = jobj.getString("sid");
        this.qrId = jobj.getString("qrId");
        this.encode = jobj.getString("encode");
        this.amt = jobj.getString("amt");

        this.aKey = jobj.getString("aKey");
        this.mid = jobj.getString("mid");

        this.ecid = jobj.getString("ecid");

        String cardBeanStr = jobj.getString("cardBean");
        String signingBeanStr = jobj.getString("signingBean");
        String negoBeanStr = jobj.getString("negoBean");

        // An empty cardBean string maps back to null, matching the "" that toString writes for a
        // missing card.
        this.cardBean = ("".equals(cardBeanStr) ? null : new PayCardBean(cardBeanStr));
        // If signingBean fails to parse, the field stays null and nothing is logged. A negoBean
        // failure below is logged but likewise leaves that field null.
        try {
            this.signingBean = new PaySigningBean(signingBeanStr);
        } catch (Exception e) {
        }

        try {
            this.negoBean = new PpeNegoMsgBean(negoBeanStr);
        } catch (Exception e) {
            CrashUtil.logException(e);
        }

        this.dphwid = jobj.optString("dphwid");
        this.payMode = "";
        this.addPointPayMode = "";
        this.selectedTicketId = "";
        this.addPointType = "";
        this.oldFare = jobj.optString("old");

        this.showChangeCashMsg = false;

        this.tip = jobj.optString("tip");

        this.subject = WID_DEDUCT_SUBJECT_FARE;

        this.isMeterCallCar = false;

        this.isOnCarChangePay = false;

        isChangedToCash = false;
    }

    /**
     * Starts most string fields at "" and object fields at null. cmd, ppeComid, bookingType and
     * point are not set here and stay null; getCmd supplies its own default.
     */
    public TmpMpayBean() {
        mpayMethod = null;
        cardBean = null;
        useBonus = false;
        signingBean = null;
        negoBean = null;

        sid = "";
        qrId = "";
        encode = "";
        amt = "";

        this.aKey = "";
        this.mid = "";

        this.dphwid = "";

        this.dynamicParamMap = null;

        this.payMode = "";
        this.addPointPayMode = "";
        this.addPointType = "";
        this.isPreFare = false;
        this.selectedTicketId = "";
        this.oldFare = "";
        this.showChangeCashMsg = false;

        this.workId = "";

        this.ecid = "";

        this.points = null;

        this.method = 0;

        this.preFare = null;

        this.tip = "";

        this.bookType = "";

        this.subject = WID_DEDUCT_SUBJECT_FARE;

        this.isAddPoint = false;

        this.bankAllowedList = null;

        this.mvpn = "";

        this.isMeterCallCar = false;

        this.isOnCarChangePay = false;

        isChangedToCash = false;
    }

    public MPayMethodItem getMpayMethod() {
        return mpayMethod;
    }

    public void setMpayMethod(MPayMethodItem mpayMethod) {
        this.mpayMethod = mpayMethod;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String mvpn;

    public void setMvpn(String mvpn) {
        this.mvpn = mvpn;
    }

    public String getMvpn() {
        return mvpn;
    }

    public PayCardBean getCardBean() {
        return cardBean;
    }

    public void setCardBean(PayCardBean cardBean) {
        this.cardBean = cardBean;
    }

    public boolean isUseBonus() {
        return useBonus;
    }

    public void setUseBonus(boolean useBonus) {
        this.useBonus = useBonus;
    }

    public PaySigningBean getSigningBean() {
        return signingBean;
    }

    public void setSigningBean(PaySigningBean signingBean) {
        this.signingBean = signingBean;
    }

    public PpeNegoMsgBean getNegoBean() {
        return negoBean;
    }

    public void setNegoBean(PpeNegoMsgBean negoBean) {
        this.negoBean = negoBean;
    }

    public String getSid() {
        return sid;
    }

    /**
     * Null is stored as "", so the setter never leaves sid null. setQrId, setEncode and setAmt
     * follow the same rule, which matters for qrId because getPayMode switches on it.
     */
    public void setSid(String sid) {
        if (sid != null)
            this.sid = sid;
        else
            this.sid = "";
    }

    public String getQrId() {
        return qrId;
    }

    public void setQrId(String qrId) {
        if (qrId != null)
            this.qrId = qrId;
        else
            this.qrId = "";
    }

    public String getEncode() {
        return encode;
    }

    public void setEncode(String encode) {
        if (encode != null)
            this.encode = encode;
        else
            this.encode = "";
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        if (amt != null)
            this.amt = amt;
        else
            this.amt = "";
    }

    // a null old fare falls back to the current amount
    public void setOldFare(String oldFare) {
        // The fallback copies amt as it is at this moment. A later setAmt does not change the
        // stored old fare.
        if (oldFare != null)
            this.oldFare = oldFare;
        else
            this.oldFare = amt;
    }

    /**
     * An empty stored value also resolves to amt at read time. For example, oldFare "" with amt
     * "150" returns "150", while oldFare "120" returns "120".
     */
    public String getOldFare() {
        if (oldFare.length() > 0)
            return oldFare;
        else
            return amt;
    }

    public void setPreFare(PreFare preFare) {
        this.preFare = preFare;
    }

    public PreFare getPreFare() {
        return preFare;
    }

    public void setEcid(String ecid) {
        this.ecid = ecid;
    }

    public String getEcid() {
        return this.ecid;
    }

    public void setDphwid(String dphwid) {
        this.dphwid = dphwid;
    }

    public String getDphwid() {
        return this.dphwid;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    /**
     * Stores PAY_CMD_DEDUCT on first read when no command was set, so both this getter and the
     * field read deduct from then on.
     */
    public String getCmd() {
        if (this.cmd == null)
            this.cmd = PAY_CMD_DEDUCT;
        return this.cmd;
    }

    public void setPpeComid(String ppeComid) {
        this.ppeComid = ppeComid;
    }

    public String getPpeComid() {
        return this.ppeComid;
    }

    public void setAddPointPayMode(String addPointPayMode) {
        this.addPointPayMode = addPointPayMode;
    }

    public String getAddPointPayMode() {
        return this.addPointPayMode;
    }

    public void setAddPointType(String addPointType) {
        this.addPointType = addPointType;
    }

    public String getAddPointType() {
        return this.addPointType;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    /**
     * Resolves the pay mode in a fixed order: a non-empty payMode first, then the two listed qrId
     * values, then the mpayMethod code, then card checks for method type 1, and finally "credit".
     * For example, with payMode "", qrId "" and an mpayMethod whose code is "discount", the result
     * is "dpoint". With no mpayMethod at all the result is "credit".
     */
    public String getPayMode(TaxiApp application) {
        // an explicitly set pay mode takes precedence
        if (this.payMode != null && this.payMode.length() > 0)
            return this.payMode;

        switch (this.qrId) {
            case "54405":
                return "point_add";
            case "54413":
                // For this qrId, a ppeComid that differs from the app's phone number gives
                // "voucher_add". A null ppeComid, or one equal to the phone, falls through to
                // "dpoint_add".
                if (this.ppeComid != null && !this.ppeComid.equals(application.getPhone()))
                    return "voucher_add";
                return "dpoint_add";
        }

        if (this.mpayMethod != null) {
            switch (this.mpayMethod.getmCode()) {
                case "mpoint":
                    return "point";
                case "ebillqr":
                    return "voucher";
                case "signing":
                    return "voucher";
                case "discount":
                    return "dpoint";
                case "reimburse":
                    return "reimburse";
                default:
                    // Reached only for codes not listed above. A type-1 method whose card type is
                    // ANDROIDPAY maps to "androidpay". One whose card type is ThirdPay returns the
                    // card number itself as the mode, which is the same value getThirdPayType
                    // gives.
                    if (this.mpayMethod.getmType() == 1 &&
                            this.cardBean != null && "ANDROIDPAY".equals(this.cardBean.getCardType()))
                        return "androidpay";

                    if (this.mpayMethod.getmType() == 1 &&
                            this.cardBean != null && "ThirdPay".equals(this.cardBean.getCardType()))
                        return this.cardBean.getCardNum();//third party
            }
        }

        // Fallback when nothing above matched, including a null mpayMethod or a type-1 method with
        // any other card type.
        return "credit";
    }

    public void setBookingOrderId(int bookingOrderId) {
        this.bookingOrderId = bookingOrderId;
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
    }

    public String getBookingType() {
        return this.bookingType;
    }

    public int getBookingOrderId() {
        return this.bookingOrderId;
    }

    public int bookingOrderId;

    public String bookingType;

    public HashMap<String, String> dynamicParamMap;

    public void setDynamicParamMap(HashMap<String, String> dynamicParamMap) {
        this.dynamicParamMap = dynamicParamMap;
    }

    public void setPreFare(boolean isPreFare) {
        this.isPreFare = isPreFare;
    }

    public boolean isPreFare() {
        return isPreFare;
    }

    public boolean isShowChangeCashMsg() {
        return showChangeCashMsg;
    }

    public void setShowChangeCashMsg(boolean showChangeCashMsg) {
        this.showChangeCashMsg = showChangeCashMsg;
    }

    public void setPoint(ArrayList<Address> addrs) {
        this.points = addrs;
    }

    public ArrayList<Address> getPoints() {
        return this.points;
    }

    /**
     * Returns the first point, or null when points is unset or empty.
     */
    public Address getOrigin() {
        if (points == null || (points != null && points.size() == 0))
            return null;

        return this.points.get(0);
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getMethod() {
        return this.method;
    }

    /**
     * Requires at least two points, so a one-point list has an origin but no destination.
     * Otherwise it returns the last point, passing over any stops in between.
     */
    public Address getDestination() {
        if (points == null || (points != null && points.size() < 2))
            return null;

        return this.points.get(this.points.size() - 1);
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    // clears the pass-on payment info
    public void backFromSelectPaymethod() {
        // Only these four strings are reset. The method, card, bonus and mode flags are kept.
        this.sid = "";
        this.encode = "";
        this.qrId = "";
        this.amt = "";
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    /**
     * Returns true unless a card is set whose number is one of the four listed names, and having
     * no card counts as true. For example, a card number of "linepay" gives false, and any other
     * number gives true.
     */
    public boolean isWidDeduct() {
        if (this.cardBean == null)
            return true;

        switch (this.cardBean.getCardNum()) {
            case "pluspay":
            case "jkos":
            case "linepay":
            case "androidpay":
                return false;
        }

        return true;
    }

    /**
     * Returns the card number when the card type is ThirdPay, and "" otherwise. If a card is set,
     * its card type must not be null here.
     */
    public String getThirdPayType() {

        if (this.cardBean != null && this.cardBean.getCardType().equals("ThirdPay"))
            return this.cardBean.getCardNum();

        return "";
    }

    public void setAddPoint(boolean isAddPoint) {
        this.isAddPoint = isAddPoint;
    }

    public boolean isAddPoint() {
        return this.isAddPoint;
    }

    public void setBankAllowedList(ArrayList<PartnerSalesItem.BankAllowed> bankAllowedList) {
        this.bankAllowedList = bankAllowedList;
    }

    public ArrayList<PartnerSalesItem.BankAllowed> getBankAllowedList() {
        return this.bankAllowedList;
    }

    public String getBookType() {
        return this.bookType;
    }

    public String getPoint(){
        return this.point;
    }

    public void setMeterCallCar(boolean isMeterCallCar) {
        this.isMeterCallCar = isMeterCallCar;
    }

    public boolean isOnCarChangePay() {
        return this.isOnCarChangePay;
    }

    public void setIsOnCarChangePay(boolean isOnCarChangePay) {
        this.isOnCarChangePay = isOnCarChangePay;
    }

    public boolean isChangedToCash() {
        return this.isChangedToCash;
    }

    public void setChangedToCash(boolean isChangedToCash) {
        this.isChangedToCash = isChangedToCash;
    }

    @Override
    public String toString() {
        // Writes only the core payment fields, and null nested beans become "" so the JSON
        // constructor reads the card back as null. The mpayMethod put runs first, so a null
        // mpayMethod throws before anything is added: the exception is logged and "{}" is
        // returned.
        JSONObject jobj = new JSONObject();

        try {
            jobj.put("mpayMethod", mpayMethod.toString());
            jobj.put("cardBean", (cardBean != null ? cardBean.toString() : ""));
            jobj.put("useBonus", useBonus);
            jobj.put("signingBean", (signingBean != null ? signingBean.toString() : ""));
            jobj.put("negoBean", (negoBean != null ? negoBean.toString() : ""));
            jobj.put("sid", sid);
            jobj.put("qrId", qrId);
            jobj.put("encode", encode);
            jobj.put("amt", amt);
            jobj.put("aKey", aKey);
            jobj.put("mid", mid);
            jobj.put("ecid", ecid);
        } catch (Exception e) {
            CrashUtil.logException(e);
        }

        return jobj.toString();
    }
}
