/*
 * One banner of the main or dispatch page: the page id its tap opens, with the action code and
 * target that lead there, and the banner image.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class MainPageIdBean implements Serializable {
    private String pageId = "";
    private String action = "";
    private String target = "";
    private String image = "";

    public MainPageIdBean(JSONObject obj) {
        this.pageId = obj.optString("PageId");
        this.action = obj.optString("Action");
        this.target = obj.optString("Target");
        this.image = obj.optString("Image");
    }

    public String getPageId() {
        return pageId;
    }

    public String getAction() {
        return action;
    }

    public String getTarget() {
        return target;
    }

    public String getImage() {
        return image;
    }
}
