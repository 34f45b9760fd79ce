/*
 * Lets the user type a promo code and redeem it through the OpenCoupon background task, which is
 * sent the code along with a latitude and longitude. The view is wired only in lazyLoad, once the
 * layout is inflated and the fragment is visible. init then seeds the coordinates from stored
 * defaults, fills in and optionally submits a code passed in the arguments, and asks the fused
 * location client for the last known location. The reply is parsed as JSON: a coupon shows a
 * message whose button moves the host MenuEnterCoupon pager to page 1, an affiliate code opens its
 * promo URL, and failures show an error dialog with the same page-1 shortcut.
 */
package com.obtetec.gettaxi.menu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.obtetec.gettaxi.LazyFragment;
import com.obtetec.gettaxi.OnTaskCompletedOld;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.asynctask.OpenCoupon;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MenuCouponFragmentEnter extends LazyFragment {

    private static final Executor COUPON_EXECUTOR = Executors.newSingleThreadExecutor();

    public View child;
    public TaxiApp app;
    public MtaxiButton active_coupon;
    public EditText coupon_num;
    /**
     * Set only after the layout is inflated, so lazyLoad can never reach findView while child is
     * still null.
     */
    public boolean isPrepared;

    /**
     * Compared against the PromoCodeType field of the redeem reply; a reply of any other type gets
     * no reaction.
     */
    public String MODE_COUPON = "coupon";
    public String MODE_AFFILIATE = "affiliate";

    public FusedLocationProviderClient locationClient;
    /**
     * Sent as the second and third task parameters. They start as the PickTeam stored defaults, or
     * as empty strings when none are stored, and are overwritten when a last known location
     * arrives.
     */
    public String latitude, longitude;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        child = inflater.inflate(R.layout.menu_coupon_fragment_enter, container, false);
        app = (TaxiApp)getActivity().getApplicationContext();
        isPrepared = true;
        lazyLoad();
        return child;
    }
    @Override
    public void lazyLoad() {
        // Both isPrepared and the inherited isVisible flag must hold; otherwise nothing is wired,
        // and a later call must do the setup.
        if(!isPrepared || !isVisible) {
            return;
        }
        findView();
        setListener();
        init();
    }

    private void findView(){
        active_coupon = child.findViewById(R.id.btn_active_coupon);
        coupon_num = child.findViewById(R.id.coupon_num);
    }

    private void setListener() {
        active_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String couponNum = coupon_num.getText().toString().trim();
                // The code is trimmed first, so a code of only spaces counts as empty, and the
                // dialog returns focus to the input instead of calling the server.
                if(couponNum.length() == 0){
                    JDialog.showDialog(getActivity(), app.getString(R.string.note),
                            app.getString(R.string.coupon_enable_num_empty), -1,
                            app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    coupon_num.requestFocus();
                                    dialogInterface.dismiss();
                                }
                            });
                    return;
                }

                doOpenCoupon(couponNum);
            }
        });
    }

    private void init() {
        locationClient = LocationServices.getFusedLocationProviderClient(activity);
        latitude = activity.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("default_latitude", "");
        longitude = activity.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("default_longitude", "");

        Bundle extras = getArguments();
        if(extras != null){
            String coupon = null;
            // The coupon key takes priority; cp is read only when coupon is absent.
            if(extras.getString("coupon") != null){
                coupon = extras.getString("coupon");
            } else {
                coupon = extras.getString("cp");
            }
            if(coupon != null && coupon.length() > 0){
                coupon_num.setText(coupon);

                // auto_open defaults to true, so a passed code is submitted at once unless the
                // caller sets it to false. The click goes through the same empty check as a manual
                // tap, and both keys are removed afterwards so a later init on the same arguments
                // does not submit the code again.
                if(extras.getBoolean("auto_open", true)){
                    active_coupon.performClick();
                    extras.remove("coupon");
                    extras.remove("cp");
                }
            }
        }
        UiHelper.FirebaseLog(app, "open_coupon", "03", "open_coupon");
        // Runs after any auto-submit, so an auto-submitted code carries the stored default
        // coordinates rather than the current location.
        getCurrentLocation();
    }

    private void doOpenCoupon(String couponNum){
        // The loading dialog is skipped when the activity is going away, but the request is still
        // sent.
        if(!activity.isDestroy() && !activity.isFinishing()){
            JDialog.showLoading(getActivity(), app.getString(R.string.waiting));
        }
        // The parameters go in the order code, latitude, longitude and are read at the moment of
        // the call, so a location that arrives later does not change a request already sent.
        new OpenCoupon(app, new OnTaskCompletedOld() {
            @Override
            public void onTaskCompleted(String result) {
                // The loading dialog is cancelled first on every path, including parse failures.
                JDialog.cancelLoading();

                try {
                    JSONObject jRoot = new JSONObject(result);

                    // Success needs a non-empty object with IsOk true; everything else, including
                    // a missing IsOk, goes to the error branch.
                    if(jRoot.length() > 0 && jRoot.optBoolean("IsOk")) {
                        if(jRoot.optString("PromoCodeType").equals(MODE_COUPON)){
                            showCouponAlert(jRoot.optString("Message"), true);
                        } else if(jRoot.optString("PromoCodeType").equals(MODE_AFFILIATE)){
                            // An affiliate reply without a PromoUrl does nothing visible.
                            if(jRoot.optString("PromoUrl").length() > 0){
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jRoot.optString("PromoUrl")));
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Falls back to the no_resp string when Message is absent or empty.
                        String errMsg = jRoot.optString("Message").length() > 0 ?
                                jRoot.optString("Message") :app.getString(R.string.no_resp);
                        showErrorAlert(errMsg);
                    }
                } catch (Exception e) {
                    // A null or non-JSON result ends up here, and the error dialog is shown only
                    // while the activity still exists.
                    if(!activity.isDestroy()){
                        showErrorAlert(app.getString(R.string.no_resp));
                    }
                }
            }
        }).executeOnExecutor(COUPON_EXECUTOR, couponNum, latitude, longitude);
    }

    /**
     * With showCheckCoupon set, the button is labelled as a check-coupon action and, after
     * dismissing, moves the pager to page 1; otherwise it only dismisses under an OK label. The
     * host activity must be a MenuEnterCoupon for the cast to hold.
     */
    public final void showCouponAlert(String message, boolean showCheckCoupon){
        JDialog.showDialog(getActivity(), app.getString(R.string.note),
                message, -1,
                showCheckCoupon ? app.getString(R.string.menu_coupon_check_coupon) : app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if(showCheckCoupon) {
                            MenuEnterCoupon menuEnterCoupon = ((MenuEnterCoupon) getActivity());
                            // The target page is supplied as a callback set just before
                            // skipToFragment is called, and here that callback selects page 1.
                            menuEnterCoupon.setFragmentSkipInterface(new MenuEnterCoupon.FragmentSkipInterface() {
                                @Override
                                public void gotoFragment(ViewPager vp) {
                                    vp.setCurrentItem(1);
                                }
                            });
                            menuEnterCoupon.skipToFragment();
                        }
                    }
                });
    }

    private void showErrorAlert(String errMsg) {
        // Shown only while the host activity is not destroyed; the first button jumps to page 1
        // like the coupon alert, and the second only dismisses.
        if(!getActivity().isDestroyed()){
            JDialog.showDialog(getActivity(), app.getString(R.string.note),
                    errMsg, -1, app.getString(R.string.menu_coupon_check_coupon),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            MenuEnterCoupon menuEnterCoupon = ((MenuEnterCoupon) getActivity());
                            menuEnterCoupon.setFragmentSkipInterface(new MenuEnterCoupon.FragmentSkipInterface() {
                                @Override
                                public void gotoFragment(ViewPager vp) {
                                    vp.setCurrentItem(1);
                                }
                            });
                            menuEnterCoupon.skipToFragment();
                            dialogInterface.dismiss();
                        }
                    }, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
        }
    }

    @SuppressLint("MissingPermission")
    public final void getCurrentLocation() {
        // Either fine or coarse permission is enough; with neither granted nothing is requested
        // and the stored defaults remain.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationClient.getLastLocation()
                    .addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                latitude = String.valueOf(location.getLatitude());
                                longitude = String.valueOf(location.getLongitude());
                            }
                        }
                    });
        }
    }
}
