/*
 * One entry of a benefit list shown under a sliding item: its title.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;

public class SubSlidingBean implements Serializable {
    private String title;

    public SubSlidingBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
