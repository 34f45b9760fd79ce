/*
 * Creates a call order on the billing service from a filled-in Request and reports the outcome
 * through a listener. The caller builds a Request with every pickup, destination, case, account,
 * reservation and payment value, then executes the task with it. doInBackground copies those
 * values into one JSON object, posts it, and turns the reply into a single string. onPostExecute
 * hands that string to the listener on the main thread. The result is "OK" on success, the
 * server's message on a refused order, or null when the request fails.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

/**
 * The result type is String. It carries three outcomes: "OK", a server message (which may be
 * empty), or null.
 */
public class DoCallCaseSave extends AsyncTask<DoCallCaseSave.Request, Void, String>{

    /**
     * May be null, in which case the result is dropped. It is public and is set only by the
     * constructor shown.
     */
    public OnTaskCompleted<String> listener;

    public DoCallCaseSave(OnTaskCompleted<String> listener) {
        this.listener = listener;
    }

    /**
     * The HTTP call runs here, on the AsyncTask background thread. Any exception, including a bad
     * number in caseCategory or caseNum, ends in the null return at the bottom.
     */
    @Override
    public String doInBackground(Request... params) {
        HttpConnection httpConnection = new HttpConnection();
        // Only the first Request is read; any further arguments are ignored, and calling with none
        // throws before the try.
        Request createbillRequest = params[0];

        try {

            JSONObject JSONobj = new JSONObject();
            JSONobj.put("pickupCompany", createbillRequest.pickupCompany);
            JSONobj.put("pickupContact", createbillRequest.pickupContact);
            JSONobj.put("pickupTel", createbillRequest.pickupTel);
            JSONobj.put("pickupExtension", createbillRequest.pickupExtension);
            JSONobj.put("pickupPhoneNum", createbillRequest.pickupPhoneNum);
            JSONobj.put("pickupAddress", createbillRequest.pickupAddress);

            JSONobj.put("sendCompany", createbillRequest.sendCompany);
            JSONobj.put("sendContact", createbillRequest.sendContact);
            JSONobj.put("sendTel", createbillRequest.sendTel);
            JSONobj.put("sendExtension", createbillRequest.sendExtension);
            JSONobj.put("sendPhoneNum", createbillRequest.sendPhoneNum);
            JSONobj.put("sendAddress", createbillRequest.sendAddress);

            // caseCategory and caseNum are the only fields sent as JSON numbers. For example,
            // caseNum "3" becomes 3, while "3a" or null throws and the task returns null.
            JSONobj.put("caseCategory", Integer.valueOf(createbillRequest.caseCategory));
            JSONobj.put("caseCategoryShow", createbillRequest.caseCategoryShow);
            JSONobj.put("caseNum", Integer.valueOf(createbillRequest.caseNum));
            JSONobj.put("notes", createbillRequest.notes);

            // The server key is accountID, but its value comes from accountPhoneNum.
            JSONobj.put("accountID", createbillRequest.accountPhoneNum);
            JSONobj.put("accountPassWord", createbillRequest.accountPassWord);

            JSONobj.put("accountExtension", createbillRequest.accountExtension);

            JSONobj.put("thesameExtension", createbillRequest.thesameExtension);
            JSONobj.put("thesameCompanyName", createbillRequest.thesameCompanyName);
            JSONobj.put("thesameContact", createbillRequest.thesameContact);
            JSONobj.put("thesamePhone", createbillRequest.thesamePhone);
            JSONobj.put("thesameCellPhone", createbillRequest.thesameCellPhone);
            JSONobj.put("thesameDepartCustomAddress", createbillRequest.thesameDepartCustomAddress);
            // Always sent as an empty string; the thesameSpotZone value held by Request is not
            // read here.
            JSONobj.put("thesameSpotZone", "");
            JSONobj.put("thesameDepartmentName", createbillRequest.thesameDepartmentName);

            JSONobj.put("reservationDate", createbillRequest.reservationDate);
            JSONobj.put("reservationTime", createbillRequest.reservationTime);

            JSONobj.put("paymenttype", createbillRequest.paymenttype);
            JSONobj.put("paymenttypeShow", createbillRequest.paymenttypeShow);
            JSONobj.put("suspenseAccount", createbillRequest.suspenseAccount);

            httpConnection.setUrl("https://bill.service.example/api/v1/customerservice/createcallorder");
            httpConnection.post(JSONobj.toString(), HttpConnection.MEDIA_TYPE_JSON);
            // The body is parsed before the status code is checked, so a non-JSON body throws and
            // yields null even on a 200 reply.
            JSONObject json = new JSONObject(httpConnection.getResponseData());
            // On any status other than 200 the task falls through to null. On 200 it returns "OK"
            // when Status is exactly "OK"; otherwise it returns Message, which optString turns
            // into "" when the key is missing.
            if (httpConnection.getResponseCode() == 200){
                String status = json.optString("Status");
                if (status.equals("OK")){
                    return status;
                } else {
                    String msg = json.optString("Message");
                    return msg;
                }
            }

        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    /**
     * Calls the superclass first, then passes the result on, including null.
     */
    @Override
    public void onPostExecute(String status) {
        super.onPostExecute(status);
        if (listener != null) {
            listener.onTaskCompleted(status);
        }
    }



    /**
     * This is an inner, non-static class, so it can only be built through an outer instance, e.g.
     * task.new Request(...).
     */
    public class Request {
    //基本請求
    public String pickupCompany;
    public String pickupContact;
    public String pickupTel;
    public String pickupExtension;
    public String pickupPhoneNum;
    public String pickupAddress;

    public String sendCompany;
    public String sendContact;
    public String sendTel;
    public String sendExtension;
    public String sendPhoneNum;
    public String sendAddress;

    public String caseCategory;
    public String caseCategoryShow;
    public String caseNum;
    public String notes;

    public String accountPhoneNum;
    public String accountPassWord;

    public String accountExtension;

    public String thesameExtension;
    public String thesameCompanyName;
    public String thesameContact;
    public String thesamePhone;
    public String thesameCellPhone;
    public String thesameDepartCustomAddress;
    public String thesameSpotZone;
    public String thesameDepartmentName;

    public String reservationDate;
    public String reservationTime;

    public String paymenttype;
    public String paymenttypeShow;
    public String suspenseAccount;



        /**
         * The 32 arguments are assigned by position, so their order must match the parameter list
         * exactly; swapping two strings compiles but sends wrong fields.
         */
        public Request(String pickupCompany, String pickupContact, String pickupTel, String pickupExtension, String pickupPhoneNum, String pickupAddress, String sendCompany, String sendContact, String sendTel, String sendExtension, String sendPhoneNum, String sendAddress, String caseCategory, String caseCategoryShow, String caseNum, String notes, String accountPhoneNum, String accountPassWord, String accountExtension, String thesameExtension, String thesameCompanyName, String thesameContact, String thesamePhone, String thesameCellPhone, String thesameDepartCustomAddress, String thesameSpotZone, String thesameDepartmentName, String reservationDate, String reservationTime, String paymenttype, String paymenttypeShow, String suspenseAccount) {
            this.pickupCompany = pickupCompany;
            this.pickupContact = pickupContact;
            this.pickupTel = pickupTel;
            this.pickupExtension = pickupExtension;
            this.pickupPhoneNum = pickupPhoneNum;
            this.pickupAddress = pickupAddress;
            this.sendCompany = sendCompany;
            this.sendContact = sendContact;
            this.sendTel = sendTel;
            this.sendExtension = sendExtension;
            this.sendPhoneNum = sendPhoneNum;
            this.sendAddress = sendAddress;
            this.caseCategory = caseCategory;
            this.caseCategoryShow = caseCategoryShow;
            this.caseNum = caseNum;
            this.notes = notes;
            this.accountPhoneNum = accountPhoneNum;
            this.accountPassWord = accountPassWord;
            this.accountExtension = accountExtension;
            this.thesameExtension = thesameExtension;
            this.thesameCompanyName = thesameCompanyName;
            this.thesameContact = thesameContact;
            this.thesamePhone = thesamePhone;
            this.thesameCellPhone = thesameCellPhone;
            this.thesameDepartCustomAddress = thesameDepartCustomAddress;
            this.thesameSpotZone = thesameSpotZone;
            this.thesameDepartmentName = thesameDepartmentName;
            this.reservationDate = reservationDate;
            this.reservationTime = reservationTime;
            this.paymenttype = paymenttype;
            this.paymenttypeShow = paymenttypeShow;
            this.suspenseAccount = suspenseAccount;
        }
    }
}
