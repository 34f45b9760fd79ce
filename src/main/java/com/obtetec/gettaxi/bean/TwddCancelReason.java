/*
 * One reason the designated-driver service offers for cancelling: its id and text.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;

public class TwddCancelReason implements Serializable {
    private int id;
    private String content;

    public TwddCancelReason(int id, String content) {
        this.id = id;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
