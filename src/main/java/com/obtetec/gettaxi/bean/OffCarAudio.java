/*
 * The voice reminder played when the passenger gets off in an area: the audio url and the text
 * it speaks.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class OffCarAudio implements Serializable {
    private String url = "";
    private String text = "";

    public OffCarAudio(JSONObject obj) {
        this.url = obj.optString("url");
        this.text = obj.optString("text");
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }
}
