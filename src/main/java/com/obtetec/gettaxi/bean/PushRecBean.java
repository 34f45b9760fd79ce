/*
 * One received push notification as PayDB's PUSHRec table keeps it: id, title, message, up to
 * three buttons (name and url), the date, whether it was read, the page it opens with its
 * parameter, an amount, the time it was saved and a text the user may copy.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;

/**
 * Holds one notification row. Only the read flag can change after construction; every other field
 * keeps the value it was built with.
 */
public class PushRecBean implements Serializable {
    private String notifyId;
    private String title;
    private String msg;
    /**
     * The three button slots pair by number: k1name goes with k1url, k2name with k2url, k3name
     * with k3url. Nothing here checks that both halves of a pair are set.
     */
    private String k1name, k1url, k2name, k2url, k3name, k3url;
    private String date;
    /**
     * A new notification starts unread. The short constructor also passes false explicitly.
     */
    private boolean readed = false;
    private String pageId;
    private String para;
    private String amt;
    private String saveTime;
    private String copyText;

    /**
     * A newly received notification, not read yet.
     */
    public PushRecBean(String notifyId, String title, String msg, String k1name, String k1url, String k2name,
                       String k2url, String k3name, String k3url, String date, String pageId, String para,
                       String amt, String saveTime, String copyText) {
        this(notifyId, title, msg, k1name, k1url, k2name, k2url, k3name, k3url, date, false, pageId, para, amt,
                saveTime, copyText);
    }

    /**
     * Full constructor for callers that already know the read state, unlike the short one above,
     * which always marks the notification unread.
     */
    public PushRecBean(String notifyId, String title, String msg, String k1name, String k1url, String k2name,
                       String k2url, String k3name, String k3url, String date, boolean readed, String pageId,
                       String para, String amt, String saveTime, String copyText) {
        // Each argument is stored as given. Nulls are not turned into "", unlike the JSON beans,
        // whose fields default to empty strings.
        this.notifyId = notifyId;
        this.title = title;
        this.msg = msg;
        this.k1name = k1name;
        this.k1url = k1url;
        this.k2name = k2name;
        this.k2url = k2url;
        this.k3name = k3name;
        this.k3url = k3url;
        this.date = date;
        this.readed = readed;
        this.pageId = pageId;
        this.para = para;
        this.amt = amt;
        this.saveTime = saveTime;
        this.copyText = copyText;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getK1name() {
        return k1name;
    }

    public String getK1url() {
        return k1url;
    }

    public String getK2name() {
        return k2name;
    }

    public String getK2url() {
        return k2url;
    }

    public String getK3name() {
        return k3name;
    }

    public String getK3url() {
        return k3url;
    }

    public String getDate() {
        return date;
    }

    public boolean isReaded() {
        return readed;
    }

    /**
     * Changes only this object's flag; nothing here writes the change anywhere else.
     */
    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public String getPageId() {
        return pageId;
    }

    public String getPara() {
        return para;
    }

    public String getAmt() {
        return amt;
    }

    public String getSaveTime() {
        return saveTime;
    }

    public String getCopyText() {
        return copyText;
    }
}
