/*
 * Drives the in-ride screen for the focused work: each time that work's state arrives,
 * onFocusWorkGetState updates the process state, stop editing, map, payment, driver, fare and
 * contact views from it, then hands on to the superclass. When the dispatch state carries an
 * unsynced redo work id, both onFocusWorkGetState and onWorkListChange switch to it and return
 * before any other step. The fields hold the work, dispatchState, carInfo and preFare, the
 * business settings, and one-shot flags (paySuccess, payFailure, isShowNoneMeterAlert) that are
 * checked alongside them. findView must fill the view fields before state handling reads them.
 */
package com.obtetec.gettaxi.callcar;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.R.ViewId;
import com.obtetec.gettaxi.adapter.WorkAdapter;
import com.obtetec.gettaxi.chatting.utils.ChatManager;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.CarInfo;
import com.obtetec.gettaxi.data.DispatchState;
import com.obtetec.gettaxi.data.PreFare;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.AdapterLinearLayout;
import com.obtetec.util.StrikeThroughSpanTextView;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * All view fields are public and filled by findView; paySuccess, payFailure and
 * isShowNoneMeterAlert start false and gate one-time actions in onFocusWorkGetState.
 */
public class OnCar extends DispatchActivity implements GoogleMap.OnCameraMoveStartedListener {
    public WorkAdapter adapter;
    public MtaxiButton btnCallCS;
    public MtaxiButton btnCouponShare;
    public MtaxiButton btnDispatchInfo;
    public MtaxiButton btnDriverInfo;
    public TextView btnEmailSetting;
    public MtaxiButton btnInvite;
    public MtaxiButton btnMoreCar;
    public MtaxiButton btnOffset;
    public MtaxiButton btnOpenCoupon;
    public MtaxiButton btnOther;
    public MtaxiButton btnPay;
    public MtaxiButton btnPaymethodChange;
    public MtaxiButton btnPersonal;
    public MtaxiButton btnRetarget;
    public MtaxiButton btnShare;
    public SharedPreferences businessSetting;
    public CarInfo carInfo;
    public DispatchState dispatchState;
    public MtaxiButton imgDriver;
    public ImageView imgEditDest;
    public LinearLayout layoutCarInfo;
    public LinearLayout layoutFare;
    public LinearLayout layoutMidPoint;
    public LinearLayout layoutPoint;
    public boolean payFailure;
    public boolean paySuccess;
    public PreFare preFare;
    public BottomSheetBehavior slideBottomLayout;
    public TextView textCarNo;
    public TextView textCoupon;
    public TextView textDriver;
    public TextView textDriverNo;
    public TextView textFare;
    public TextView textMidPointAddress;
    public TextView textMidPointHint;
    public StrikeThroughSpanTextView textOriginalFare;
    public TextView textPayHint;
    public TextView textPaymethod;
    public TextView textPreFarePrice;
    public TextView textRating;
    public TextView textTaskId;
    public TextView textTime;
    public TextView textTip;
    public TextView textTitle;
    public TextView textUserName;
    public TextView textUserPhone;
    public TextView textWid;
    public LinearLayout viewContactDriver;
    public View viewOffset;
    public HorizontalScrollView viewOtherWork;
    public AdapterLinearLayout viewOtherWorkMain;
    public ViewPager2 viewPager2;
    public ConstraintLayout viewWork;
    public Work work;
    public boolean isShowNoneMeterAlert = false;

    @Override
    public void onWorkListChange() {
        // A non-empty redo id that is not yet synced wins: changeRedoWid runs, and setMoreCar and
        // the superclass handler are skipped for this change. Unlike the focus path, getRedoWid is
        // not null-checked here.
        if(work.getDispatchState().getRedoWid().length() > 0 && app.isSyncRedoWid() == false){
            changeRedoWid();
            return;
        }
        setMoreCar();
        super.onWorkListChange();
    }

    @Override
    public void onFocusWorkGetState() {
        // Registers this screen with the chat manager only when no activity is set, so an existing
        // registration is kept.
        if(ChatManager.getInstance().getActivity() == null){
            ChatManager.getInstance().setActivity(this);
        }

        if(work != null){
            // process state 5: passenger is on the car
            if(work.getDispatchState() != null && work.getProcessState() != 5){
                work.setProcessState(5);
            }

            showOnCarDialog();
            //停點編輯
            boolean hasMidDest = work.getExtraMidUdt().length() > 0;
            // The edit-destination view is shown only when the extra mid-point stamp is non-empty,
            // and it is given the full point list.
            if(hasMidDest){
                showEditDest(work.getDispatchState().getPoint());
            }

            // This early return skips map padding, directions, payment and fare checks, and also
            // the superclass call at the end.
            if(work.getDispatchState() != null && work.getDispatchState().getRedoWid() != null && work.getDispatchState().getRedoWid().length() > 0 && app.isSyncRedoWid() == false){
                changeRedoWid();
                return;
            }
            setMapPadding();
            doDirection();
            //付款成功
            if(work.getPayState() != null && work.getPayState().getState() == 1 && paySuccess == false && work.getPayState().getEcid() != null){
                // Runs only when pay state is 1, an ecid is present and paySuccess is still false,
                // so one success is not reported twice once that flag is set.
                onPaySuccess(true);
            }

            // A car number shorter than 5 characters counts as not yet filled (an empty text has
            // length 0 and triggers it); diversified cars reload driver info on every state.
            if(textCarNo.getText().length() < 5 || carInfo != null && carInfo.isDiversified()) {
                setDriverInfo();
            }

            if(work.getPayState() != null){
                // Fetches the result either on a failure (-1) not yet flagged or alerted, or when
                // the saved pay_state_stamp is non-empty and differs from the new state time. For
                // example, a saved stamp "A" and a new time "B" trigger a fetch, while an empty
                // saved stamp never satisfies the second branch.
                if((work.getPayState().getState() == -1 && payFailure == false && businessSetting.getBoolean("isShowPayFailureAlert", false) == false) ||
                        (work.getPayState().getStateTime().length() > 0  && businessSetting.getString("pay_state_stamp", "").length() > 0
                                && businessSetting.getString("pay_state_stamp", "").equals(work.getPayState().getStateTime()) == false)){
                    getPayResult();
                }
            }

            // Once a fixed-fare stamp exists, an open no-meter fare alert is closed.
            if(noMeterFareAlert != null && noMeterFareAlert.isShowing() && work.getFixfareUdt().length() > 0){
                noMeterFareAlert.dismiss();
            }
            //顯示跳表前同意議價
            if(dispatchState != null && carInfo.getMeter() != null
                    && carInfo.getMeter().equals(CarInfo.METER_NONE) && isShowNoneMeterAlert == false
                    && app.isAgreeNoMeterFare() == false) {
                // With a pre-fare at hand, the alert shows the last point's locale display, or its
                // plain display when the locale one is empty.
                if(dispatchState.getPreFare() != null){
                    preFare = dispatchState.getPreFare();
                    showNoneMeterAlert( dispatchState.getPoint().get(dispatchState.getPoint().size() - 1).getLocaleDisplay().length() > 0 ?
                            dispatchState.getPoint().get(dispatchState.getPoint().size() - 1).getLocaleDisplay()
                            :
                            dispatchState.getPoint().get(dispatchState.getPoint().size() - 1).getDisplay()
                    );
                }else if(dispatchState.getPreFare() == null){
                    // The points are copied so that dropping invisible ones does not change the
                    // dispatch state's own list.
                    ArrayList<Address> points = new ArrayList<>();
                    points.addAll(dispatchState.getPoint());

                    // Iterator.remove is used because removing through the list while looping
                    // would throw ConcurrentModificationException.
                    for(Iterator<Address> i = points.iterator(); i.hasNext();){
                        Address point = i.next();
                        if(!point.isVisible()){
                            i.remove();
                        }
                    }

                    // Without at least two visible points and a destination with positive
                    // latitude, the alert is shown with empty text instead of asking for a
                    // pre-fare. For example, a visible origin and a hidden mid-point leave one
                    // point, so the alert is shown empty.
                    if(dispatchState == null || points.size() < 2 || dispatchState.getDestination() == null || dispatchState.getDestination().getLocation().latitude <= 0){
                        showNoneMeterAlert("");
                    }else{
                        getPreFare();
                    }
                }
            }
            // These three updates run on every state of a non-null work that did not take the redo
            // return.
            showContactDriver();
            showCouponAndTip();
            showArriveMidwayHint();
        }

        // Reached whether or not work is null; only the redo branch skips it.
        super.onFocusWorkGetState();
    }

    @Override
    public void onBackgroundWorkGetState(Work state) {
        super.onBackgroundWorkGetState(state);
        // The adapter may still be null, so the list refresh happens only once one has been set.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run before state handling, since onFocusWorkGetState reads textCarNo's text directly
     * and would fail on a null field.
     */
    private void findView(){
        btnOpenCoupon = findViewById(ViewId.btn_open_coupon);
        btnPay = findViewById(ViewId.btn_pay);
        btnPersonal = findViewById(ViewId.btn_personal);
        btnRetarget = findViewById(ViewId.btn_retarget);
        btnPaymethodChange = findViewById(ViewId.btn_pay_change);
        btnDriverInfo = findViewById(ViewId.btn_driver_info);
        btnCallCS = findViewById(ViewId.btn_call_cs);
        textDriver = findViewById(ViewId.text_driver);
        textRating = findViewById(ViewId.text_driver_rating);
        textCarNo = findViewById(ViewId.text_car_no);
        textDriverNo = findViewById(ViewId.text_driver_no);
        viewWork = findViewById(ViewId.view_work);
        viewOtherWorkMain = findViewById(ViewId.view_other_work_main);
        viewOtherWork = findViewById(ViewId.view_other_work);
        imgDriver = findViewById(ViewId.img_driver);
        textPaymethod = findViewById(ViewId.text_pay_method);
        // BottomSheetBehavior.from throws IllegalArgumentException if the slide menu's layout
        // params do not carry a BottomSheetBehavior.
        slideBottomLayout = BottomSheetBehavior.from(findViewById(ViewId.view_slide_menu));
        btnShare = findViewById(ViewId.btn_share);
        btnInvite = findViewById(ViewId.btn_invite);
        btnCouponShare = findViewById(ViewId.btn_coupon_share);
        btnEmailSetting = findViewById(ViewId.btn_email_setting);
        textFare = findViewById(ViewId.text_fare);
        textTime = findViewById(ViewId.text_time);
        textPreFarePrice = findViewById(ViewId.text_pre_fare_price);
        textPayHint = findViewById(ViewId.text_pay_hint);
        imgEditDest = findViewById(ViewId.img_edit_dest);
        textUserName = findViewById(ViewId.text_user_name);
        textUserPhone = findViewById(ViewId.text_user_phone);
        btnOther = findViewById(ViewId.btn_other);

        layoutPoint = findViewById(ViewId.layout_point);
        viewContactDriver = findViewById(ViewId.view_contact_driver);
        textCoupon = findViewById(ViewId.text_coupon);
        layoutFare = findViewById(ViewId.layout_fare);
        textOriginalFare = findViewById(ViewId.text_original_fare);
        textTip = findViewById(ViewId.text_tip);

        // The offset, ad pager, dispatch-info and mid-point views are bound in the same pass, so
        // every view field is set before any handler uses it.
        btnOffset = findViewById(ViewId.btn_offset);
        viewPager2 = findViewById(ViewId.viewpager_ad);
        viewOffset = findViewById(ViewId.view_offset);
        btnDispatchInfo = findViewById(ViewId.btn_dispatch_info);
        textWid = findViewById(ViewId.text_work_id);
        textTaskId = findViewById(ViewId.text_task_id);
        layoutMidPoint = findViewById(ViewId.layout_mid_point);
        textMidPointAddress = findViewById(ViewId.text_mid_point_address);
        textMidPointHint = findViewById(ViewId.text_mid_point_hint);
        textTitle = findViewById(ViewId.text_title);
        btnMoreCar = findViewById(ViewId.btn_more_car);
        layoutCarInfo = findViewById(ViewId.layout_car_info);
    }

}
