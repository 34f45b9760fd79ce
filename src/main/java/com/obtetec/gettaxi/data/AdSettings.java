/*
 * Holds the advertisement configuration as plain public fields, one per screen or slot: title bar
 * backgrounds, banner lists, and ad lists for the popup, dispatching, benefits, booking detail and
 * the several have-car stages. Every field starts null, so null means nothing has been set, which
 * readers must tell apart from an empty list. The setters store the list or array they are given,
 * not a copy, so later changes the caller makes to it show through here.
 */
package com.obtetec.gettaxi.data;

import com.obtetec.gettaxi.bean.AdvertisementDatas;
import com.obtetec.gettaxi.bean.MainPageIdBean;

import java.util.ArrayList;

// Advertisement Settings
public class AdSettings {
    // TitleBar
    public String[] titleBarBackground = null;

    // BannerList
    public ArrayList<MainPageIdBean> dispatchBannerList = null;
    /**
     * The two banner lists have no accessors and are read and written directly.
     */
    public ArrayList<MainPageIdBean> bannerList = null;
    public ArrayList<AdvertisementDatas> adPopup = null;

    public ArrayList<AdvertisementDatas> adHaveCarCarComing = null;
    public ArrayList<AdvertisementDatas> adHaveCarOnCar = null;
    public ArrayList<AdvertisementDatas> adHaveCarMap = null;
    public ArrayList<AdvertisementDatas> adHaveCarBooking = null;

    public ArrayList<AdvertisementDatas> adDispatch = null;
    /**
     * It has no initializer, but as a field it still defaults to null like the others.
     */
    public ArrayList<AdvertisementDatas> adBenefit;
    public ArrayList<AdvertisementDatas> adBookingDetail = null;

    public void setAdPopup(ArrayList<AdvertisementDatas> adPopup) {
        this.adPopup = adPopup;
    }

    public ArrayList<AdvertisementDatas> getAdPopup() {
        return adPopup;
    }

    public void setAdHaveCarMap(ArrayList<AdvertisementDatas> adHaveCarMap) {
        this.adHaveCarMap = adHaveCarMap;
    }

    public ArrayList<AdvertisementDatas> getAdHaveCarMap() {
        return adHaveCarMap;
    }

    public void setAdHaveCarCarComing(ArrayList<AdvertisementDatas> adHaveCarCarComing) {
        this.adHaveCarCarComing = adHaveCarCarComing;
    }

    public ArrayList<AdvertisementDatas> getAdHaveCarCarComing() {
        return adHaveCarCarComing;
    }

    public void setAdHaveCarOnCar(ArrayList<AdvertisementDatas> adHaveCarOnCar) {
        this.adHaveCarOnCar = adHaveCarOnCar;
    }

    public ArrayList<AdvertisementDatas> getAdHaveCarOnCar() {
        return adHaveCarOnCar;
    }

    public void setAdDispatch(ArrayList<AdvertisementDatas> adDispatch) {
        this.adDispatch = adDispatch;
    }

    public ArrayList<AdvertisementDatas> getAdDispatch() {
        return adDispatch;
    }

    public void setAdBenefit(ArrayList<AdvertisementDatas> adBenefit) {
        this.adBenefit = adBenefit;
    }

    public ArrayList<AdvertisementDatas> getAdBenefit() {
        return adBenefit;
    }

    public void setAdBookingDetail(ArrayList<AdvertisementDatas> adBookingDetail) {
        this.adBookingDetail = adBookingDetail;
    }

    public ArrayList<AdvertisementDatas> getAdBookingDetail() {
        return adBookingDetail;
    }

    public String[] getTitleBarBackground() {
        return titleBarBackground;
    }

    /**
     * Stores the array reference as given, and passing null clears the setting.
     */
    public void setTitleBarBackground(String[] titleBarBackground) {
        this.titleBarBackground = titleBarBackground;
    }
}
