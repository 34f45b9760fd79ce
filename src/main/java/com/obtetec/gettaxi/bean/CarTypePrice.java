/*
 * One car type offered by a booking estimate, with its id, name, the price after discounts and
 * the original price. It is passed in fragment arguments, so it is serializable.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class CarTypePrice implements Serializable {
    private int id = 0;
    private String name = "";
    private int totalPrice = 0;
    private int orignalPrice = 0;

    public CarTypePrice(JSONObject obj) {
        if (obj != null) {
            this.id = obj.optInt("Id");
            this.name = obj.optString("Name");
            this.totalPrice = obj.optInt("TotalPrice");
            // Without an original price the total is the original.
            this.orignalPrice = obj.optInt("OrignalPrice", this.totalPrice);
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public int getOrignalPrice() {
        return orignalPrice;
    }
}
