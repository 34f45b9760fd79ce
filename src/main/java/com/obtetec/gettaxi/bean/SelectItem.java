/*
 * One choice of a check-box list: its id, its text and whether it may be chosen (true unless
 * given).
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;

public class SelectItem implements Serializable {
    private String id;
    private String content;
    private boolean enable = true;

    public SelectItem(String id, String content) {
        this(id, content, true);
    }

    public SelectItem(String id, String content, boolean enable) {
        this.id = id;
        this.content = content;
        this.enable = enable;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public boolean isEnable() {
        return enable;
    }
}
