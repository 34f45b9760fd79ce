/*
 * Builds one credit log row from a positional JSON array. Index 0 is the trade date, 1 to 4 are
 * car number, licence number, trade state and amount, 5 is the work id and 6 is the create date.
 */
package com.obtetec.gettaxi.bean;

import org.json.JSONArray;
import org.json.JSONException;

public class CreditLogBean {

    public String workId;
    public String tradeDate;
    public String carNo;
    public String carLicenseNum;
    public String tradeState;
    public String amt;
    public String createDate;

    /**
     * getString throws JSONException when the array has fewer than seven entries, so a short row
     * fails construction.
     */
    public CreditLogBean(JSONArray jsonArray) throws JSONException {
        workId = jsonArray.getString(5);
        tradeDate = jsonArray.getString(0);
        carNo = jsonArray.getString(1);
        carLicenseNum = jsonArray.getString(2);
        tradeState = jsonArray.getString(3);
        amt = jsonArray.getString(4);
        createDate = jsonArray.getString(6);
    }

    public String getWorkId() { return workId; }
    public String getTradeDate() { return tradeDate; }
    public String getCarNo() {return carNo; }
    public String getCarLicenseNum() { return carLicenseNum; }
    public String getTradeState() { return tradeState; }
    public String getAmt() { return amt; }
}
