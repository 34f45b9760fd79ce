/*
 * An image uploaded to the chat server: the url to fetch it, its key and the target it was sent
 * to. A null object from the upload reply leaves all three empty.
 */
package com.obtetec.gettaxi.bean;

import org.json.JSONObject;

public class Image {
    private String url = "";
    private String imageKey = "";
    private String target = "";

    public Image(JSONObject obj) {
        if (obj != null) {
            this.url = obj.optString("url");
            this.imageKey = obj.optString("image_key");
            this.target = obj.optString("target");
        }
    }

    public String getUrl() {
        return url;
    }

    public String getImageKey() {
        return imageKey;
    }

    public String getTarget() {
        return target;
    }
}
