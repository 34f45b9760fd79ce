/*
 * What every stored means of payment shares: its row id in PayDB. Passed between screens, so it
 * is serializable.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;

public class PayBasicBean implements Serializable {
    private String id = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id == null ? "" : id;
    }
}
