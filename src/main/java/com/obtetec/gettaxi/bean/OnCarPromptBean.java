/*
 * The prompt asked once the passenger is in the car (such as whether to pay by the app): the pay
 * method it belongs to, title, message, the labels of its buttons and the values sent for them,
 * and whether the pay method is an e-payment. Rows of PayDB's OnCarPrompt table.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;

public class OnCarPromptBean implements Serializable {
    private String paymethod = "";
    private String title = "";
    private String msgremid = "";
    private String key1 = "";
    private String key2 = "";
    private String key3 = "";
    private String key1val = "";
    private String key3val = "";
    private int epay = 0;

    public OnCarPromptBean() {
    }

    public String getPaymethod() {
        return paymethod;
    }

    public void setPaymethod(String paymethod) {
        this.paymethod = paymethod;
    }

    /**
     * The pay method as the number of the pay screen; 0 when it is not a number.
     */
    public int getPayMethodUI() {
        try {
            return Integer.parseInt(paymethod.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsgremid() {
        return msgremid;
    }

    public void setMsgremid(String msgremid) {
        this.msgremid = msgremid;
    }

    public String getKey1() {
        return key1;
    }

    public void setKey1(String key1) {
        this.key1 = key1;
    }

    public String getKey2() {
        return key2;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }

    public String getKey3() {
        return key3;
    }

    public void setKey3(String key3) {
        this.key3 = key3;
    }

    public String getKey1val() {
        return key1val;
    }

    public void setKey1val(String key1val) {
        this.key1val = key1val;
    }

    public String getKey3val() {
        return key3val;
    }

    public void setKey3val(String key3val) {
        this.key3val = key3val;
    }

    public int getEpay() {
        return epay;
    }

    public void setEpay(int epay) {
        this.epay = epay;
    }
}
