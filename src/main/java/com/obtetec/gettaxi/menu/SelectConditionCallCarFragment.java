/*
 * Shows a menu screen with three call-car choices and sends the user into CallCarActivity with an
 * origin address, business, condition and pay value. onCreateView inflates the layout, binds the
 * buttons, attaches listeners and then runs init, which reads mode, pay and coupon from the
 * fragment arguments. init takes the origin from DispatchActivity.dispatchInfo, from the
 * arguments, or from a reverse-geocoding lookup. A button click goes straight to toCallTaxi when
 * busy-business data is already cached on app; otherwise it fetches that data through doCheckBusy,
 * or resolves an origin first through getCurrentLocation(boolean). The fields address, point,
 * mode, selectedPay and selectedPayCouponBean carry state from init to toCallTaxi.
 */
package com.obtetec.gettaxi.menu;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.ChkLatLngBusy;
import com.obtetec.gettaxi.asynctask.ChkLatLngBusyNew;
import com.obtetec.gettaxi.bean.PayCouponBean;
import com.obtetec.gettaxi.callcar.CallCarActivity;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.CouponSwitch;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.DispatchSettings;
import com.obtetec.gettaxi.data.PaySettings;
import com.obtetec.gettaxi.data.ReverseGeocoding;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;
import com.obtetec.util.LocationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

public class SelectConditionCallCarFragment extends BaseFragment {
    public View root;
    public MtaxiButton btnBack;
    public LinearLayout btnCallTaxi;
    public LinearLayout btnCallPrePayTaxi;
    public LinearLayout btnB330;

    public FusedLocationProviderClient locationClient;
    /**
     * Candidate origin addresses. The first entry is the fallback origin when geocoding gives
     * nothing, and in non-zero modes toCallTaxi writes the whole list into the shared
     * dispatchInfo.
     */
    public ArrayList<Address> point;
    /**
     * Origin handed to CallCarActivity. It stays null until init or a geocoding callback fills it,
     * and every click handler checks it first.
     */
    public Address address;
    /**
     * Requires fragment arguments: with none, bundle is null and bundle.getInt throws. Mode 0 is
     * the coupon path, which reads the coupon bean, asks for location permission and seeds point;
     * any other mode takes point straight from the arguments.
     */
    private void init() {
        locationClient = LocationServices.getFusedLocationProviderClient(activity);
        //取得優惠券牽扯到的資訊
        Bundle bundle = getArguments();
        mode = bundle.getInt("mode");
        // -1 marks that no pay value was passed; toCallTaxi later turns -1 into 1 or 0 depending
        // on the button.
        selectedPay = bundle.containsKey("pay") ? bundle.getInt("pay") : -1;
        if (mode == 0){
            selectedPayCouponBean = (PayCouponBean) bundle.getSerializable("selectedPayCouponBean");
            if (!checkLocationPermission()){
                requestLocationPermission();
            }
            // dispatchInfo is a static shared with DispatchActivity, so points already picked
            // there win over a fresh lookup.
            if(DispatchActivity.dispatchInfo !=null && DispatchActivity.dispatchInfo.getPoint() != null){
                this.point = DispatchActivity.dispatchInfo.getPoint();
            }else{
                // Asynchronous: address is set later in the geocoding callback, not by the time
                // the check below runs.
                getCurrentLocation();
            }
        }else{
            this.point = (ArrayList<Address>) bundle.getSerializable("point");
        }
        // Only an address with non-empty display text counts; a single point whose display is
        // empty leaves address null, so a later click goes through getCurrentLocation(boolean).
        if (point != null && !point.isEmpty() && point.get(0) != null && point.get(0).getDisplay().length() > 0) {
            address = point.get(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_menu_coupon_call_car, container, false);
        // findView must come before setListener because the listeners are attached to the views it
        // binds; init runs last so the arguments are read once the buttons exist.
        findView();
        setListener();
        init();
        return root;
    }

    private void findView() {
        btnBack = (MtaxiButton) root.findViewById(R.id.btn_back);
        btnCallTaxi = (LinearLayout) root.findViewById(R.id.btn_call_taxi);
        btnCallPrePayTaxi = (LinearLayout) root.findViewById(R.id.btn_call_prepay_taxi);
        btnB330 = (LinearLayout) root.findViewById(R.id.btn_call_b330);

    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With an origin and a non-empty cached busy list the call proceeds at once; isAdded false
        // sends it through doCheckBusy instead.
        btnCallTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(address != null && address.getLocation() != null ){
                    if(app.getBusyBusiness() != null && app.getBusyBusiness().size() > 0 && isAdded()){
                        toCallTaxi(activity,address,false);
                    }else{
                        doCheckBusy(false);
                    }
                }else{
                    getCurrentLocation(false);
                }
            }
        });
        // Same flow as the taxi button but with the prepay flag set, which later selects the
        // fixed-fare switch item or keeps the default business and condition.
        btnCallPrePayTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (address != null && address.getLocation() != null ){
                    if(app.getBusyBusiness() != null && app.getBusyBusiness().size() > 0 && isAdded()){
                        toCallTaxi(activity,address,true);
                    }else{
                        doCheckBusy(true);
                    }
                 } else{
                    getCurrentLocation(true);
                }
            }
        });

        // This handler checks only address, not its location. The prepay flag is true on the
        // cached, fetch and location paths alike.
        btnB330.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(address != null){
                    if(app.getBusyBusiness() != null && app.getBusyBusiness().size() > 0 && isAdded()){
                        toCallTaxi(activity,address,true);
                    }else{
                        doCheckBusy(true);
                    }
                }else{
                    getCurrentLocation(true);
                }
            }
        });

    }

    /**
     * Runs only when permission is granted. The coordinates it geocodes are the stored defaults
     * under default_latitude and default_longitude, falling back to LocationUtil.getDefaultLatLng;
     * the Location passed to onSuccess is not read. It only updates address and never navigates.
     */
    private void getCurrentLocation(){
        if (checkLocationPermission()){
            String def_lat = String.valueOf(LocationUtil.getDefaultLatLng().latitude);
            String def_lon = String.valueOf(LocationUtil.getDefaultLatLng().longitude);
            String lat = app.getSharedPreferences( "PickTeam", Context.MODE_PRIVATE ).getString( "default_latitude", def_lat );
            String lon = app.getSharedPreferences( "PickTeam", Context.MODE_PRIVATE ).getString( "default_longitude", def_lon );
            // The activity-scoped listener is removed when the activity stops, so a late result
            // does not reach a stopped screen.
            locationClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    LatLng latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
                    LatLng[] params = new LatLng[1];
                    params[0] = latLng;
                    // A geocode with no display text keeps point.get(0) as the origin, and leaves
                    // address unchanged when point is empty. Each call creates its own
                    // single-thread executor.
                    new ReverseGeocoding(app, new OnTaskCompleted<ReverseGeocoding.Response>() {
                        @Override
                        public void onTaskCompleted(ReverseGeocoding.Response response) {
                            if (response != null && response.getAddress() != null && response.getAddress().getDisplay().length() > 0) {
                                address = response.getAddress();
                            }else {
                                if (point != null && point.size() > 0) {
                                    address = point.get(0);
                                }
                            }
                        }
                    }, app.getMapApiSetting().getType()).executeOnExecutor(Executors.newSingleThreadExecutor(), params);
                }
            });
        }
    }
    public PayCouponBean selectedPayCouponBean;
    /**
     * Geocoding runs when fine or coarse location is granted, using the stored defaults
     * with LocationUtil.getSettingLatLng as the fallback. When both permissions are denied it
     * calls toCallTaxi with the current address, which may still be null and then triggers the
     * need-origin dialog.
     */
    public final void getCurrentLocation(boolean isPrePay){
        int finePermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if (finePermission == PackageManager.PERMISSION_GRANTED || coarsePermission == PackageManager.PERMISSION_GRANTED){
            String def_lat = String.valueOf(LocationUtil.getSettingLatLng().latitude);
            String def_lon = String.valueOf(LocationUtil.getSettingLatLng().longitude);
            String lat = app.getSharedPreferences( "PickTeam", Context.MODE_PRIVATE ).getString( "default_latitude", def_lat );
            String lon = app.getSharedPreferences( "PickTeam", Context.MODE_PRIVATE ).getString( "default_longitude", def_lon );
            locationClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    LatLng latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
                    LatLng[] params = new LatLng[1];
                    params[0] = latLng;
                    // The loading dialog is cancelled first thing in the callback, so it also
                    // closes when the response is null.
                    JDialog.showLoading(activity);
                    new ReverseGeocoding(app, new OnTaskCompleted<ReverseGeocoding.Response>() {
                        @Override
                        public void onTaskCompleted(ReverseGeocoding.Response response) {
                            JDialog.cancelLoading();
                            if (response != null && response.getAddress() != null && response.getAddress().getDisplay().length() > 0) {
                                address = response.getAddress();
                            }else {
                                if (point != null && point.size() > 0) {
                                    address = point.get(0);
                                }
                            }
                            // Navigation proceeds whatever the geocoding outcome; a still-null
                            // address ends in the need-origin dialog inside toCallTaxi.
                            toCallTaxi(activity,address,isPrePay);

                        }
                    }, app.getMapApiSetting().getType()).executeOnExecutor(Executors.newSingleThreadExecutor(), params);
                }
            });
        }else{
            toCallTaxi(activity,address,isPrePay);
        }
    }



    /**
     * Invoked when the user acknowledges the need-origin dialog, just before the fragment
     * finishes. setCallback must be called before then, because the dialog listener dereferences
     * the field directly.
     */
    public interface Callback {
        void callback();
    }

    public Callback callback;


    /**
     * Wall-clock milliseconds at which the most recent busy-business fetch started.
     */
    public long lastTimeGetBusyBusiness;


    /**
     * 檢查繁忙地區
     */
    public final void doCheckBusy(boolean isPrepay) {
        lastTimeGetBusyBusiness = System.currentTimeMillis();
        // 沒有 Busy Info，需要拿 Busy Info
        if (app.getDispatchSettings().getBusyVersion().equals(DispatchSettings.BUSY_VERSION_V0)) {
            new ChkLatLngBusy(app, new OnTaskCompleted<ArrayList<String>>() {
                @Override
                public void onTaskCompleted(ArrayList<String> result) {
                    if (result != null) {
                        app.setBusyBusiness(result);
                        toCallTaxi(activity,address,isPrepay);
                    }
                }
            }).executeOnExecutor(Executors.newSingleThreadExecutor(), address.getLocation());
        } else {
            new ChkLatLngBusyNew(new OnTaskCompleted<ArrayList<String>>() {

                @Override
                public void onTaskCompleted(ArrayList<String> result) {
                    if (result != null) {
                        app.setBusyBusiness(result);
                        toCallTaxi(activity,address,isPrepay);
                    }
                }
            }).executeOnExecutor(Executors.newSingleThreadExecutor(),address.getLocation());
        }
    }

    public int selectedPay;
    /**
     * The whole body sits in a try that swallows every exception, so any failure leaves the screen
     * as it is, with no message. Mode 0 builds a coupon call; any other mode resolves the pay
     * from selectedPay, which it leaves as given, and looks up the pay switch settings.
     */
    public void toCallTaxi(BaseActivity activity, Address address, boolean isPrePay) {
        try {
            if (address == null ||
                    address.getLocation() == null) {

                app.getMemberProfile().getBookingSettingErrMsg();
                JDialog.showDialog(activity, app.getString(R.string.note),
                        app.getString(R.string.menu_coupon_need_origin),
                        DialogInterface.BUTTON_POSITIVE, new Object[]{app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                callback.callback();
                                finish();
                            }
                        }});
                return;


            }
            // These defaults survive only on the coupon prepay path, because the meter path always
            // overwrites them.
            String business = "pack-gacha";
            String condition = "fix0_auto_cond";
            Intent intent = null;
            Bundle bundle;
            if (mode == 0){
                // The coupon switch comes from the coupon's callflag, then the key "0"; a callflag
                // with no switch leaves cs null. The same cs also supplies failmsg below.
                HashMap<String, CouponSwitch> switchMap = app.getDispatchSettings().getCouponSwitch().get(this.selectedPayCouponBean.getCallflag());
                CouponSwitch cs = (switchMap != null) ? switchMap.get("0") : null;
                // Prepay keeps the defaults; a meter call takes the switch business and condition,
                // or a fixed fallback pair when no switch exists.
                if(!isPrePay){
                    if (cs != null) {
                        business = cs.getSwitchBusiness();
                        condition = cs.getSwitchCondition();
                    }else{
                        business = "pack-taxi";
                        condition = "coupon_B_compPay_Mtaxi";
                    }
                }
                intent = new Intent(activity, CallCarActivity.class);
                bundle = new Bundle();
                bundle.putBoolean("isCouponCallCar",true);
                bundle.putSerializable("currentAddress", address);
                bundle.putString("business", business);
                bundle.putString("condition", condition);
                // Coupon calls always send pay 1, ignoring selectedPay.
                bundle.putInt("pay",1);
                bundle.putString("autocoupon",selectedPayCouponBean.getActId());
                bundle.putString("autoCouponId", selectedPayCouponBean.getCoupon());
                bundle.putString("failmsg",(cs != null) ? cs.getFailMessage() : "");
                intent.putExtras(bundle);

                // When app holds scheme data, that bundle is updated with the same coupon values
                // and stored back. This is a separate object from the intent's bundle.
                if (app.getSchemeData() != null){
                    bundle = app.getSchemeData();
                    bundle.putBoolean("isCouponCallCar",true);
                    bundle.putSerializable("currentAddress", address);
                    bundle.putString("business", business);
                    bundle.putString("condition", condition);
                    bundle.putInt("pay",1);
                    bundle.putString("autocoupon",selectedPayCouponBean.getActId());
                    bundle.putString("autoCouponId", selectedPayCouponBean.getCoupon());
                    bundle.putString("failmsg",(cs != null) ? cs.getFailMessage() : "");
                    app.setSchemeData(bundle);
                }

                // startActivity on a fragment that is not attached throws, so the launch is
                // skipped once the fragment is detached.
                if (isAdded()){
                    startActivity(intent);
                }
            }else{
                // Examples: prepay with selectedPay -1 becomes 1. Meter in mode 1 becomes 0. Meter
                // in mode 2 with selectedPay 3 stays 3. Prepay with selectedPay 2 in mode 1 falls
                // into the second branch and becomes 0.
                int pay = selectedPay ;
                if (isPrePay && (selectedPay == 0 || selectedPay == -1)){
                    pay = 1;
                }else if (mode == 1 || (!isPrePay && selectedPay == -1)){
                    pay = 0;
                }
                intent = new Intent(activity, CallCarActivity.class);
                bundle = new Bundle();
                // The shared static is created on demand and then holds this screen's point list.
                if (DispatchActivity.dispatchInfo == null){
                    DispatchActivity.dispatchInfo = new DispatchInfo();
                }
                DispatchActivity.dispatchInfo.setPoint(point);
                PaySettings.PaySwitchItem switchItem = null;
                bundle.putBoolean("isCouponCallCar",true);
                // isJsonBook is set only when the stored book info is a non-empty string.
                if(DispatchActivity.dispatchInfo.getJsonBookInfo() != null && DispatchActivity.dispatchInfo.getJsonBookInfo().length() > 0){
                    bundle.putBoolean("isJsonBook",true);
                }
                //以目標的付款方式來找對應的switch資訊
                if (app.getPaySettings().getPaySettingMap() != null && app.getPaySettings().getPaySettingMap().containsKey(pay) ){
                    HashMap<String,PaySettings.PaySwitchItem> itemMap = app.getPaySettings().getPaySettingMap().get(pay);
                    String key = (isPrePay)?"fixfare" : "meter";
                    switchItem = (itemMap != null)? itemMap.get(key) : null;
                    if (switchItem != null){
                        bundle.putString("business", switchItem.getFid());
                        bundle.putString("condition", switchItem.getCond());
                    }
                }else{
                    if (isPrePay){
                        bundle.putString("business", "pack-gacha");
                        bundle.putString("condition", "fix0_auto_cond");
                    }else{
                        bundle.putString("business", "pack-gacha");
                        bundle.putString("condition", "coupon_autocond");
                    }
                }
                bundle.putInt("pay",pay);
                intent.putExtras(bundle);

                // Non-coupon calls drop any pending scheme data instead of updating it.
                if (app.getSchemeData() != null ){
                    app.setSchemeData(null);
                }


                if (isAdded()) {
                    startActivity(intent);


                }
            }


        } catch (Exception e) {
            // eat exception
        }


    }

    /**
     * Set from the "mode" argument in init; 0 selects the coupon flow in both init and toCallTaxi.
     */
    public int mode;
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
