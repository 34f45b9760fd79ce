/*
 * What the server answers after a rating about asking the user for more: open the in-app review
 * or the store listing, or show a survey alert (content, button texts, survey url and the event
 * name to log).
 */
package com.obtetec.gettaxi.bean;

import org.json.JSONObject;

public class RatingScoreInfo {
    private boolean showInApp = false;
    private boolean showStore = false;
    private String content = "";
    private String buttonCancel = "";
    private String buttonGo = "";
    private String surveyUrl = "";
    private String surveyEvent = "";

    public RatingScoreInfo(JSONObject obj) {
        this.showInApp = obj.optBoolean("show_in_app");
        this.showStore = obj.optBoolean("show_store");
        this.content = obj.optString("content");
        this.buttonCancel = obj.optString("button_cancel");
        this.buttonGo = obj.optString("button_go");
        this.surveyUrl = obj.optString("survey_url");
        this.surveyEvent = obj.optString("survey_event");
    }

    public boolean isShowInApp() {
        return showInApp;
    }

    public boolean isShowStore() {
        return showStore;
    }

    public String getContent() {
        return content;
    }

    public String getButtonCancel() {
        return buttonCancel;
    }

    public String getButtonGo() {
        return buttonGo;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    public String getSurveyEvent() {
        return surveyEvent;
    }
}
