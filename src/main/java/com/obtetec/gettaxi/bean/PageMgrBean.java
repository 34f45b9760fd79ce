/*
 * One entry of the page map that PayDB keeps: a target page, the up to four pages on the way to
 * it from the menu, and its description.
 */
package com.obtetec.gettaxi.bean;

public class PageMgrBean {
    private String target = "";
    private String page1 = "";
    private String page2 = "";
    private String page3 = "";
    private String page4 = "";
    private String desc = "";

    public PageMgrBean() {
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getPage1() {
        return page1;
    }

    public void setPage1(String page1) {
        this.page1 = page1;
    }

    public String getPage2() {
        return page2;
    }

    public void setPage2(String page2) {
        this.page2 = page2;
    }

    public String getPage3() {
        return page3;
    }

    public void setPage3(String page3) {
        this.page3 = page3;
    }

    public String getPage4() {
        return page4;
    }

    public void setPage4(String page4) {
        this.page4 = page4;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
