/*
 * Drives the main pickup map. It shows a Google map with a fixed centre image. When the camera
 * stops, the centre is reverse-geocoded into a pickup address, the origin and info-window markers
 * are drawn, and nearby landmarks and fleet cars are placed on the map. onCreate runs findView,
 * then setListener, then init. init requests the map asynchronously, and its ready callback wires
 * the camera listeners and reads the launching bundle or scheme data. Most buttons then return the
 * origin to the caller through setResult and finish; actionToCallCar or toBooking continue the
 * flow inside this activity. The shared state is the inherited dispatchInfo plus flags:
 * isOrigAddrOk and isOrigAddrComplete gate the call button, and isUpdateAddr and
 * isNearbyOriginAddr each make the next camera-idle callback skip geocoding once. Call-car mode
 * pins the origin to a configured address and disables map gestures. GPS direction mode draws a
 * looping animated route instead of the slide panel.
 */
package com.obtetec.gettaxi.callcar;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.OnTaskCompletedOld;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.Signing.EBillRedeemFragment;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.AdViewPagerAdapter;
import com.obtetec.gettaxi.adapter.FormAdapter;
import com.obtetec.gettaxi.adapter.ServiceAdapter;
import com.obtetec.gettaxi.adapter.WorkAdapter;
import com.obtetec.gettaxi.asynctask.SetTermReadTime;
import com.obtetec.gettaxi.asynctask.CallCaseLogin;
import com.obtetec.gettaxi.asynctask.GetAddressFromPlaceIdUrl;
import com.obtetec.gettaxi.asynctask.GetAdvertisementData;
import com.obtetec.gettaxi.asynctask.GetBookingOrder;
import com.obtetec.gettaxi.asynctask.GetBookingSetting;
import com.obtetec.gettaxi.asynctask.GetCarList;
import com.obtetec.gettaxi.asynctask.GetEmail;
import com.obtetec.gettaxi.asynctask.GetNearby;
import com.obtetec.gettaxi.asynctask.GetTMCRoute;
import com.obtetec.gettaxi.asynctask.LogPositionChange;
import com.obtetec.gettaxi.asynctask.OpenCoupon;
import com.obtetec.gettaxi.asynctask.SmsLoginState;
import com.obtetec.gettaxi.asynctask.StopTimeGet;
import com.obtetec.gettaxi.bean.AdvertisementDatas;
import com.obtetec.gettaxi.bean.DirectionBean;
import com.obtetec.gettaxi.bean.FavoriteBean;
import com.obtetec.gettaxi.bean.DriverCannedMsg;
import com.obtetec.gettaxi.bean.Form;
import com.obtetec.gettaxi.bean.GmapMainBean;
import com.obtetec.gettaxi.bean.NearbyResult;
import com.obtetec.gettaxi.bean.PayCouponBean;
import com.obtetec.gettaxi.booking.BookingMainActivity;
import com.obtetec.gettaxi.callcase.ActivityCallCaseLogin;
import com.obtetec.gettaxi.callcase.data.CallCaseLoginState;
import com.obtetec.gettaxi.chatting.activity.ChatRoomListActivity;
import com.obtetec.gettaxi.chatting.utils.ChatManager;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.data.BookingState;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.data.ReverseGeocoding;
import com.obtetec.gettaxi.data.Service;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.login.EmailVerifiedFragment;
import com.obtetec.gettaxi.login.LoginSuccessActivity;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.AdapterLinearLayout;
import com.obtetec.util.CirclePagerIndicatorDecoration;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.JDialog;
import com.obtetec.util.JumpPermissionManagement;
import com.obtetec.util.LocationUtil;
import com.obtetec.util.OnCircularPageChangeCallback;
import com.obtetec.util.Triple;

import de.p72b.maps.animation.AnimatedPolyline;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The three camera callbacks are registered only in mapUiSettings outside call-car mode, so in
 * call-car mode onCameraMoveStarted, onCameraMove and onCameraIdle never run and the centre pin
 * never triggers geocoding.
 */
public class GmapMainActivity extends DispatchActivity implements GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener {
    public LinearLayout btnCallCar;
    public MtaxiButton btnOpenCoupon;
    public MtaxiButton btnPersonal;
    public MtaxiButton btnPay;
    public MtaxiButton btnOther;
    public MtaxiButton btnRetarget; //gotoMyLocation
    public TextView textSlider;
    public ImageView imgCenter;
    public ConstraintLayout mapConstraintLayout;
    public ConstraintLayout layoutUpdate;
    public MtaxiButton btnUpdateSkip;
    public MtaxiButton btnUpdateNow;
    public LinearLayout layoutMain;
    public BottomSheetBehavior slideBottomLayout;
    public TextView textCallcarName;
    public HorizontalScrollView viewOtherWork;
    public ConstraintLayout viewSlider;
    public ConstraintLayout layoutSlideButton;
    public ClickableRecyclerView recyclerService;
    public ClickableRecyclerView recyclerForm;
    public AdapterLinearLayout viewOtherWorkMain;
    public TextView textCallcarContact;
    public MtaxiButton btnChatMsg;
    /**
     * Hidden in call-car mode and in GPS direction mode; on click, guests are sent to the
     * login-later flow and members go to the share page.
     */
    public MtaxiButton btnShare;
    public LinearLayout layoutHint;
    public ImageView imgHintMarker;
    public TextView textAddressHint;
    public MtaxiButton btnOpenGps;
    public LinearLayout layoutBookingAlarm; // 訂單未接圖標
    public TextView textBookingAlarmCount; // 訂單未接數量
    public LinearLayout layoutBookingAlarmCount; // 訂單未接數量圖標
    public LinearLayout layoutAd; // 廣告Layout
    public LinearLayout layoutGpsDirection; // 按GPS校位
    public TextView textAddress; // 按GPS校位上車位置
    public MtaxiButton btnGpsDirectionSearch; // 按GPS校位搜尋
    public MtaxiButton btnGpsDirectionCheck; // 按GPS校位確認
    public ViewPager2 viewPager2; // 首頁廣告
    public MtaxiButton btnChangeTextMode; // 切換文字模式

    /**
     * Set true by getBookingState when the first booking list is not empty and cleared by it
     * otherwise; showOriginConfirm and setErrorInfoation read it so the alarm appears
     * together with the call button.
     */
    public boolean isShowBookingAlarm = false; // 顯示訂單未接圖標y/n
    /**
     * One-shot suppressor: updateAddr(Address) clears it before moving the camera, so the next
     * onCameraIdle just sets it back to true and does not geocode over the address that was
     * supplied.
     */
    public boolean isUpdateAddr = true;

    /**
     * Set true by the nearby-list zoomToFit just before it animates the camera; while true,
     * onCameraMove does not track the centre, and the following onCameraIdle only re-adds the pin
     * and clears it.
     */
    public boolean isNearbyOriginAddr;
    public SupportMapFragment mapFragment;
    /**
     * Null until onMapReady assigns it and again after onDestroy; most map helpers check it first,
     * and callbacks that fire after destruction return early because of that.
     */
    public GoogleMap mapView;
    /**
     * 是否已取得目前位置，可使用 mLoc 定位。
     */
    public boolean isGpsReady;
    /**
     * 開了gps時，手機所在的位置。
     */
    public LatLng mLoc;
    /**
     * 定位物件。
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    public LocationRequest locationRequest;

    /**
     * Built in onMapReady before mapView is assigned, so getCarList, which returns while mapView
     * is null, never paints markers with unset icons.
     */
    public BitmapDescriptor CAR_UNAVAILABLE_IMG;
    public BitmapDescriptor CAR_AVAILABLE_IMG;
    public BitmapDescriptor CAR_OUT_OF_SERVICE_IMG;
    public BitmapDescriptor CAR_UNKNOW_STATE_IMG;
    public Marker landMarker;
    public Marker originMarker;
    public Marker centerPinMarker;
    public Marker infoWindowMarker;
    public Marker currentMarker;
    /**
     * Rebuilt for every car inside the getCarList callback; it holds no state between cars.
     */
    public MarkerOptions carOptions = new MarkerOptions();
    /**
     * The latest centre reverse-geocoding task; a running one is cancelled before a new one starts
     * and again in onStop, so a stale result cannot overwrite a newer position.
     */
    public ReverseGeocoding getOrigAddr;
    public FormAdapter formAdapter;
    public ServiceAdapter serviceAdapter;
    public WorkAdapter moreTaxiAdapter;
    /**
     * Set when the caller supplies an origin; while true, the location callbacks in
     * targetCurrentLatLng leave the camera on that origin instead of moving it to GPS.
     */
    public boolean isDefaultOrigAddr; // 是否為預設起點
    /**
     * Position of the last car-list request; getCarList skips a new request whose coordinates
     * match this one to six decimal places.
     */
    public LatLng lastPositionDoCarList;
    /**
     * Both this and isOrigAddrComplete must be true for setErrorInfoation to show the call button;
     * showOriginConfirm sets both, and getNotCompleteAddr clears both.
     */
    public boolean isOrigAddrOk;
    public boolean isOrigAddrComplete;
    /**
     * Set when the user taps a NearbyResult marker, so showOriginConfirm skips zoomToFit for the
     * address picked there; any camera move clears it again.
     */
    public boolean isNearbyOrigin;
    /**
     * When set, targetCurrentLatLng and retargetLocation move the camera to it, and
     * showOriginConfirm replaces any resolved address with it if its display text is not empty;
     * the retarget button clears it.
     */
    public Address lockOrigAddr = null;
    /**
     * Opened from the "CallCase" preferences when the CallCase service is tapped; the three
     * strings below are loaded from it and written back to it after a correct login.
     */
    public SharedPreferences callCaseSP;
    public String callCaseAccount;
    public String callCasePassword;
    public String callCaseExt;

    /**
     * Camera target recorded by showCenterCoordinate during camera moves; setOriginAddress
     * searches nearby landmarks around it when the geocoded address is unusable.
     */
    public LatLng position;
    /**
     * 是否為預設地址。
     */
    public boolean isDefaultAddr;
    /**
     * Written by every showOriginConfirm, including in GPS direction mode where dispatchInfo's
     * origin is left alone; the check button copies it into dispatchInfo before returning.
     */
    public Address gpsAddress = null; // 最後確認的起點位址
    public StopTimeGet getStopTime;
    public boolean isGpsDirection = false; // 是否開啟GPS校位
    /**
     * Bound to the main looper so the replay runnable can touch map objects; all its callbacks are
     * dropped in onStop and at the start of each animatedPolyline call.
     */
    public final Handler polylineReplayHandler = new Handler(Looper.getMainLooper());
    public AnimatedPolyline animatedPolyline;
    public PolylineOptions polylineOptions;
    public AdViewPagerAdapter adViewPagerAdapter;
    public OnCircularPageChangeCallback onCircularPageChangeCallback;
    /**
     * The 200 ms timer from setHintMarkerTimer; a new geocode cancels the previous one, and onStop
     * cancels it too.
     */
    public CountDownTimer hintMarkerTimer;

    public boolean isShowGpsAlert = false;
    /**
     * Set when the user chooses to open location settings; the receiver records GPS being enabled
     * only while this is true, and onResume then requests fresh location updates.
     */
    public boolean isChangeGPS; // 監聽GPS開啟
    public boolean isEnableGps; // GPS開啟
    /**
     * Three-second timer with one-second ticks: each tick checks for a current location and
     * cancels the timer as soon as one exists, so onFinish runs only if no fix appears within
     * three seconds. onStop cancels it.
     */
    public CountDownTimer noGpsRetryTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (LocationUtil.getCurrentLocation(GmapMainActivity.this) != null) noGpsRetryTimer.cancel();
        }

        @Override
        public void onFinish() {
            try {
                // Any exception while building or showing the dialog is swallowed so the timer
                // callback cannot crash the activity.
                JDialog.showDialog(GmapMainActivity.this, app.getString(R.string.note), app.getString(R.string.map_main_location_fail), -1, new Object[] {
                        app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Formatting with Locale.TAIWAN keeps a '.' decimal separator and six
                        // decimals; the package restriction targets the Google Maps app, and
                        // resolveActivity guards against it not being installed.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(String.format(Locale.TAIWAN, "geo:%.06f, %.06f", LocationUtil.getDefaultLatLng().latitude, LocationUtil.getDefaultLatLng().longitude)));
                        intent.setPackage("com.google.android.apps.maps");
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                        dialog.dismiss();
                    }
                }
                });
            }catch (Exception e){}
        }
    };
    /**
     * A null location, meaning no cached fix, is ignored, so the retarget button then has no
     * visible effect; otherwise the fix becomes mLoc, the camera moves and the current-position
     * marker is redrawn.
     */
    public OnSuccessListener<Location> retargetGetLocationSuccessListener = new OnSuccessListener<Location>() {
        @Override
        public void onSuccess(Location location) {
            if (location != null) {
                mLoc = new LatLng(location.getLatitude(), location.getLongitude());
                retargetLocation(new LatLng(location.getLatitude(), location.getLongitude()));
                setCurrentLoc(mLoc);
            }
        }
    };
    /**
     * Logs the failure and retargets to the default coordinate, so the camera still moves
     * somewhere predictable.
     */
    public OnFailureListener retargetGetLocationFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            CrashUtil.logException(e);
            LatLng defaultLatLng = LocationUtil.getDefaultLatLng();
            retargetLocation(defaultLatLng);
        }
    };
    /**
     *CallCase登入回應
     */
    public final OnTaskCompleted<CallCaseLoginState> callCaseLoginHandler = new OnTaskCompleted<CallCaseLoginState>() {
        @Override
        public void onTaskCompleted(CallCaseLoginState callCaseLoginState) {
            if (callCaseLoginState != null && callCaseLoginState.isCorrect()) {
                saveCallCaseLoginInfo();
                toCallCaseLogin(callCaseLoginState);
            }
        }
    };
    /**
     * Copies the three stop times into dispatchInfo; a null response leaves any earlier values
     * untouched.
     */
    public OnTaskCompleted<StopTimeGet.Response> getStopTimeHandler = new OnTaskCompleted<StopTimeGet.Response>() {
        @Override
        public void onTaskCompleted(StopTimeGet.Response resp) {
            if (resp != null) {
                dispatchInfo.setNoshowStopTime(resp.getNoshowStopTime());
                dispatchInfo.setCancelStopTime(resp.getCancelStopTime());
                dispatchInfo.setLatecancelStopTime(resp.getLatecancelStopTime());
            }
        }
    };
    /**
     * Registered in init and again by setAdAdapter; it runs once after layout, when view heights
     * are known, to shrink the ad, size the bottom sheet and map, unregister itself, and rebuild
     * the other-work list.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutMainGlobalFocusChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (adViewPagerAdapter != null) adViewPagerAdapter.setHaveCarOriginalSize(false);
            setSlideBottomLayoutHeight();
            layoutMain.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(this);
            setMoreCar();
        }
    };

    /**
     * Stores a non-null coupon list on the application object; a null response keeps the previous
     * list.
     */
    public OnTaskCompleted<ArrayList<PayCouponBean>> getCouponV8Handler = new OnTaskCompleted<ArrayList<PayCouponBean>>() {
        @Override
        public void onTaskCompleted(ArrayList<PayCouponBean> resp) {
            if (resp != null) {
                app.setCouponList(resp);
            }
        }
    };

    /**
     * Listens for location provider changes after the user was sent to settings; it only ever sets
     * isEnableGps to true, never back to false.
     */
    public BroadcastReceiver locationStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (intent.getAction()
                    .matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                if (isChangeGPS) {
                    boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (isGpsEnable) {
                        isEnableGps = true;
                    }
                }
            }
        }
    };

    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
            setBackup();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!app.isLoginSuccess()) return;
        setContentView(R.layout.activity_gmap_main);
        findView();
        setListener();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The update banner is shown here only when the alert has exactly one button.
        if (app.getUpdateAlert() != null && app.getUpdateAlert().getAlertButtonList() != null && app.getUpdateAlert().getAlertButtonList().size() == 1)
            showUpdateAlert(app.getUpdateAlert());

        // Retries positioning on every resume until a location has been obtained, but only once
        // the map exists.
        if (mapView != null && !isGpsReady) gmapFindPosInit();
        // Coming back from location settings with GPS now on, a one-shot high-accuracy request
        // recentres the camera on the first fix.
        if (isEnableGps && isChangeGPS) {
            requestLocationUpdates();
            isEnableGps = false;
        }

        // A single-item ad list is rebuilt through setAdMediaHaveCar on resume.
        if (adViewPagerAdapter != null && adViewPagerAdapter.getItemCount() == 1) {
            setAdMediaHaveCar();
        }
        // 取消監聽GPS開關
        if (locationStateChangedReceiver != null && isChangeGPS) {
            isChangeGPS = false;
            try {
                unregisterReceiver(locationStateChangedReceiver);
            } catch (Exception e) {
                CrashUtil.logException(e);
            }
        }

        // Restarts the carousel countdown from the current page, since onPause and onStop paused
        // it.
        if (adViewPagerAdapter != null && adViewPagerAdapter.getItemCount() > 0 && onCircularPageChangeCallback != null) {
            onCircularPageChangeCallback.setCountDownTimer(viewPager2.getCurrentItem());
        }
        // Each resume refreshes the pending-booking badge, the update alert, the chat button and
        // email verification, and registers this activity with ChatManager.
        getBookingState(); // 重取得有訂單狀態
        getUpdateAlert();
        setupChatMsgButton();
        ChatManager.getInstance().setActivity(this);
        checkEmailVerified();
        showTermAlert();
    }

    /**
     * Asks a member who has not yet agreed to the updated terms ("isTermAgree", set by
     * GetTermReadTime at login) to agree to them.
     */
    private void showTermAlert() {
        if (getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getBoolean("isTermAgree", false)) return;
        JDialog.showDialog(this, app.getString(R.string.note), app.getString(R.string.term_update_msg), -1, new Object[] {
                app.getString(R.string.term_agree), new DialogInterface.OnClickListener() {
            /*
             * On the dialog's button click, sends the terms read time through SetTermReadTime on a new
             * single-thread executor and dismisses the dialog.
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new SetTermReadTime(app).executeOnExecutor(Executors.newSingleThreadExecutor());
                dialog.dismiss();
            }
        }
        });
    }

    /**
     * Runs only while the "show_email_verified" flag is set. A member whose required email or name
     * is missing is sent to LoginSuccessActivity, and the flag stays set so the check repeats.
     * Without a stored "EmailVerified" flag the request flag is cleared. Otherwise GetEmail runs
     * off the main thread; a true result with the verified flag still set clears both flags and
     * shows the verified dialog.
     */
    public final void checkEmailVerified() {
        SharedPreferences register = getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
        if (!register.getBoolean("show_email_verified", false)) return;
        if (!app.getMemberProfile().isGuest() && app.getRecommend() != null && app.getRecommend().isEmailMust()
                && (app.getMemberProfile().getMail().isEmpty() || app.getMemberProfile().getName().isEmpty())) {
            startActivity(new Intent(GmapMainActivity.this, LoginSuccessActivity.class));
            return;
        }
        SharedPreferences recommend = getSharedPreferences("Recommend", Context.MODE_PRIVATE);
        if (!recommend.getBoolean("EmailVerified", false)) {
            register.edit().putBoolean("show_email_verified", false).apply();
            return;
        }
        GetEmail getEmail = new GetEmail(app, b -> {
            if (Boolean.TRUE.equals(b) && recommend.getBoolean("EmailVerified", false)) {
                register.edit().putBoolean("show_email_verified", false).apply();
                // The request flag is cleared before the finishing check, so a dialog skipped
                // because the activity is closing is not retried, while "EmailVerified" stays set.
                if (isFinishing() || isDestroyed()) return;
                recommend.edit().putBoolean("EmailVerified", false).apply();
                new EmailVerifiedFragment().show(getSupportFragmentManager(), "email_verified");
            }
        });
        getEmail.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    @Override
    public void onStop() {
        super.onStop();
        noGpsRetryTimer.cancel();
        if (getOrigAddr != null && getOrigAddr.getStatus() == AsyncTask.Status.RUNNING) getOrigAddr.cancel(true);
        if (getStopTime != null && getStopTime.getStatus() == AsyncTask.Status.RUNNING) getStopTime.cancel(true);
        if (hintMarkerTimer != null) hintMarkerTimer.cancel();
        if (onCircularPageChangeCallback != null) onCircularPageChangeCallback.setPause();

        polylineReplayHandler.removeCallbacksAndMessages(null);
        if (animatedPolyline != null) {
            animatedPolyline.remove();
            animatedPolyline = null;
        }
        // locationCallback is non-null only after requestLocationUpdates ran, and that method
        // already used locationClient, so locationClient is set here.
        if (locationCallback != null) removeLocationUpdates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animatedPolyline != null) {
            animatedPolyline.remove();
            animatedPolyline = null;
        }

        if (mapView != null) {
            mapView.clear();
            mapView = null;
        }

        mapFragment = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (onCircularPageChangeCallback != null) onCircularPageChangeCallback.setPause();
    }

    @Override
    public void onWorkListChange() {
        super.onWorkListChange();
        setMoreCar();
    }

    @Override
    public void onBackgroundWorkGetState(Work work) {
        super.onBackgroundWorkGetState(work);
        moreTaxiAdapter.notifyDataSetChanged();
    }

    //上層activity回傳處理
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 7 comes from actionToCallCar and 0 also from the location-settings screens,
        // which return no data. Results for 9 (booking) and 11 (CallCase login) reach only the
        // superclass.
        switch (requestCode) {
            case 10:
                finish();
                break;
            case 0:
                // With an OK result, the returned driver text and point list replace
                // dispatchInfo's, the map is moved to the new origin, and a non-empty list sends
                // the user straight on to call a car, with isDefaultAddr cleared so the GPS alert
                // is not shown.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.hasExtra("disp_msg"))
                        dispatchInfo.setDriverText((HashMap<String, DriverCannedMsg>) data.getSerializableExtra("disp_msg"));
                    if (data.hasExtra("point")) {
                        dispatchInfo.setPoint((ArrayList<Address>) data.getSerializableExtra("point"));
                        updateAddr(dispatchInfo.getOrigin());
                        setDestinationAddress(dispatchInfo.getDestination());
                    }
                    if (dispatchInfo.getPoint().size() >= 1) {
                        isDefaultAddr = false;
                        actionToCallCar();
                    }
                }
                break;
            case 8:
                // Unlike request code 0, returned data is applied whatever the result code, the
                // destination is not reapplied, and only an OK result goes on to call a car.
                if (data != null) {
                    if (data.hasExtra("disp_msg"))
                        dispatchInfo.setDriverText((HashMap<String, DriverCannedMsg>) data.getSerializableExtra("disp_msg"));
                    if (data.hasExtra("point")) {
                        dispatchInfo.setPoint((ArrayList<Address>) data.getSerializableExtra("point"));
                        updateAddr(dispatchInfo.getOrigin());
                    }
                    if (resultCode == Activity.RESULT_OK && dispatchInfo.getPoint().size() >= 1)
                        actionToCallCar();
                }
                break;
            case 12:
                // Passes the address returned by the child up to this activity's caller and
                // finishes; the address is attached only while dispatchInfo already has an origin.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Address address = (Address) data.getSerializableExtra("address");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    if (dispatchInfo != null && dispatchInfo.getOrigin() != null) bundle.putSerializable("address", address);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case 6:
                // Refreshes the driver message after taking the canned message from the result.
                if (resultCode == Activity.RESULT_OK) {
                    if (data.hasExtra("driverCannedMessage")) {
                        dispatchInfo.setDriverText((HashMap<String, DriverCannedMsg>) data.getSerializableExtra("driverCannedMessage"));
                    }
                    setDriverMessage();
                }
                break;
            case 7:
                // A cancelled call-car screen restores the map to dispatchInfo's origin and
                // destination. An OK result finishes only when "target" is the last point index,
                // for example 2 with three points.
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (dispatchInfo.getOrigin() != null) updateAddr(dispatchInfo.getOrigin());
                    setDestinationAddress(dispatchInfo.getDestination());
                } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("target") && data.getIntExtra("target", 0) == dispatchInfo.getPoint().size() - 1) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 911 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (UiHelper.isGPSProvider(this) && !isDefaultOrigAddr) { // 有開啟gps且不為預設地址時
                gmapFindPosInit();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Binds every view field; MtaxiButton and layout IDs are fixed by activity_gmap_main.
     */
    private void findView() {
        btnOpenCoupon = findViewById(R.id.btn_open_coupon);
        btnPersonal = findViewById(R.id.btn_personal);
        btnPay = findViewById(R.id.btn_pay);
        btnOther = findViewById(R.id.btn_other);
        imgCenter = findViewById(R.id.img_center);
        btnRetarget = findViewById(R.id.btn_retarget);
        textSlider = findViewById(R.id.text_slider);
        btnChatMsg = findViewById(R.id.btn_chatting);
        btnShare = findViewById(R.id.fuck2);
        textSlider = findViewById(R.id.text_slider);
        layoutAd = findViewById(R.id.layout_ad);
        slideBottomLayout = BottomSheetBehavior.from(findViewById(R.id.slideLayout));
        viewOtherWorkMain = findViewById(R.id.view_other_work_main);
        viewOtherWork = findViewById(R.id.view_other_work);
        btnCallCar = findViewById(R.id.layout_call_car);
        mapConstraintLayout = findViewById(R.id.layout_map);
        layoutMain = findViewById(R.id.layout_main);
        btnShare = findViewById(R.id.fuck2);
        textCallcarName = findViewById(R.id.text_callcar_name);
        textCallcarContact = findViewById(R.id.text_callcar_contact);
        viewSlider = findViewById(R.id.view_slider);
        layoutUpdate = findViewById(R.id.layout_update);
        btnUpdateSkip = findViewById(R.id.btn_update_skip);
        btnUpdateNow = findViewById(R.id.btn_update_now);
        recyclerService = findViewById(R.id.recycler_service);
        recyclerForm = findViewById(R.id.recycler_form);
        layoutHint = findViewById(R.id.layout_hint);
        imgHintMarker = findViewById(R.id.img_hint_marker);
        textAddressHint = findViewById(R.id.text_address_hint);
        btnOpenGps = findViewById(R.id.btn_open_gps);
        layoutBookingAlarm = findViewById(R.id.layout_booking_alarm);
        textBookingAlarmCount = findViewById(R.id.text_booking_alarm_count);
        layoutBookingAlarmCount = findViewById(R.id.layout_booking_alarm_count);
        viewPager2 = findViewById(R.id.viewpager_ad);
        btnChangeTextMode = findViewById(R.id.btn_change_text_mode);
        layoutSlideButton = findViewById(R.id.layout_slide_button);

        layoutGpsDirection = findViewById(R.id.layout_gps_direction);
        textAddress = findViewById(R.id.text_address);
        btnGpsDirectionSearch = findViewById(R.id.btn_gps_direction_search);
        btnGpsDirectionCheck = findViewById(R.id.btn_gps_direction_check);

        // The certificate view is looked up defensively because the layout may not contain it; it
        // is shown only when the stored refer level is "vvip".
        boolean isVvip = "vvip".equals(app.getSharedPreferences("Recommend", Context.MODE_PRIVATE)
                .getString("referLevel", ""));
        View certView = findViewById(R.id.img_vvip_cert);
        if (certView != null) certView.setVisibility(isVvip ? View.VISIBLE : View.GONE);
    }

    private void setListener() {
        btnOpenCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                changePage(Page.PAGE_COUPON, bundle, null);
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePage(Page.PAGE_MPAY, null, null);
            }
        });

        btnPersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePage(Page.PAGE_MENU, null, null);
            }
        });

        btnOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePage(Page.PAGE_OTHER, null, null);
            }
        });

        btnRetarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the lock lets retargeting follow the real position again instead of the
                // origin the caller fixed.
                lockOrigAddr = null;
                // 確認GPS或Google服務有開啟.
                if (UiHelper.isAnyProvider(GmapMainActivity.this) && checkFineLocationPermission()) {
                    // 確認Location與FineLocation權限有沒有允許。
                    if (ContextCompat.checkSelfPermission(GmapMainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(GmapMainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Without either location permission, the request is made and the click
                        // ends; the user must tap again after granting.
                        requestLocationPermission();
                        return;
                    }
                    // Uses the cached last location rather than a fresh fix, so the result can be
                    // null and is then ignored by the success listener.
                    locationClient.getLastLocation().addOnSuccessListener(retargetGetLocationSuccessListener).addOnFailureListener(retargetGetLocationFailureListener);

                } else {
                    // The OK button sends the user to this app's permission page when fine
                    // location is denied, or else to the system location settings, with request
                    // code 0.
                    JDialog.showDialog(GmapMainActivity.this, app.getString(R.string.note), app.getString(R.string.gps_is_not_connected_msg), -1, new Object[] {
                            app.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }, app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (!checkFineLocationPermission()) {
                                JumpPermissionManagement.GoToSetting(GmapMainActivity.this);
                            } else {
                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                            }
                        }
                    }
                    });
                }
            }
        });

        recyclerService.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int id) {
                // The service with id "fex" goes to CallCase: stored account and password trigger
                // an automatic login, otherwise the login screen opens with a null state.
                Service service = serviceAdapter.getItem(position);
                if (service.getId().equals("fex")) { // CallCase
                    callCaseSP = getSharedPreferences("CallCase", MODE_PRIVATE);
                    if (callCaseSP.getString("callCaseAccount", "").length() > 0 && callCaseSP.getString("callCasePassword", "").length() > 0) { // 不是第一次登入
                        setCallCaseLoginInfo();
                        doCallCaseLogin();
                    } else toCallCaseLogin(null);
                    return;
                }
                // Service type "2" opens the link in an external viewer, "3" goes through
                // setPageIdAction, "4" opens the in-app web view, and other types do nothing.
                switch (service.getType()) {
                    case "2":
                        Uri uri = Uri.parse(service.getLink());
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        break;
                    case "3":
                        setPageIdAction(GmapMainActivity.this, 2, service.getLink(), "");
                        break;
                    case "4":
                        MWebView.open(GmapMainActivity.this, service.getName(), service.getLink());
                        break;
                    default:
                        break;
                }
            }
        });

        recyclerForm.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int id) {
                // && binds tighter than ||, so a click is ignored when the map is not ready
                // outside call-car mode, or when dispatchInfo has no points at all.
                if (mapView == null && !TaxiApp.isCallCar() || dispatchInfo.getPoint().size() < 1) return;
                Form form = formAdapter.getItem(position);
                // Only the booking form URLs react. Guests get a dialog to register, which clears
                // the stored login JSON and logs out, or to book on the web; members see a loading
                // dialog and go to toBooking with the URL as the booking type. "CallTaxi" and
                // unknown forms do nothing.
                switch (form.getUrl()) {
                    case "AirportPickUp":
                    case "AirportSeeOff":
                    case "General":
                    case "Tour":
                    case "TourList":
                    case "Delivery":
                        if (app.getMemberProfile().isGuest()) {
                            JDialog.showDialog(GmapMainActivity.this, getString(R.string.note),
                                    getString(R.string.login_register_booking_hint), -1, new Object[] {
                                            app.getString(R.string.login_register_booking_to_register), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (getSharedPreferences("loginJson", Context.MODE_PRIVATE).contains
                                                            ("loginJson"))
                                                        getSharedPreferences("loginJson", Context.MODE_PRIVATE).edit().remove
                                                                ("loginJson").apply();
                                                    UiHelper.logout(GmapMainActivity.this, true);
                                                    dialog.dismiss();
                                                }
                                            }, app.getString(R.string.login_register_booking_to_web), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            UiHelper.getBookingWeb(GmapMainActivity.this, form.getUrl());
                                            dialog.dismiss();
                                        }
                                    }
                                    });
                        } else {
                            if (!isDestroy()) JDialog.showLoading(GmapMainActivity.this, app.getString(R.string.waiting));
                            toBooking(form.getUrl());
                        }
                        break;
                }
            }
        });

        viewOtherWorkMain.setOnItemClickListener(new AdapterLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterLinearLayout parent, View view, int position, long id) {
                // A work whose process state is 9 is handed to onFocusWorkCarAbort instead of
                // being focused; otherwise it becomes the focus work, and state 0 or 1
                // reinitialises this screen while any other state switches view.
                if (((Work) parent.getAdapter()
                        .getItem(position)).getDispatchState()
                        .getProcessState() == 9) {
                    onFocusWorkCarAbort();
                    return;
                }
                app.setFocusWork((Work) parent.getAdapter()
                        .getItem(position));
                if (app.getFocusWork().getState() == 0 || app.getFocusWork().getState() == 1) {
                    init();
                } else {
                    changeView();
                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (app.getMemberProfile().isGuest()) {
                    UiHelper.loginLaterAct(GmapMainActivity.this, false);
                } else changePage(Page.PAGE_SHARE, null, null);
            }
        });

        btnChangeTextMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the origin as target 0 with the autocomplete list suppressed, then
                // stores "text" as the home page mode and logs it. apply updates the in-memory
                // value at once, so the value read back and logged is always "text".
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if (dispatchInfo != null && dispatchInfo.getOrigin() != null) {
                    bundle.putSerializable("address", dispatchInfo.getOrigin());
                }
                bundle.putInt("target", 0);
                bundle.putBoolean("showAutoCompleteList", false);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                // 儲存首頁模式為文字模式
                SharedPreferences register = getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
                register.edit().putString("home_page_mode", "text").apply();
                LogPositionChange or = new LogPositionChange(app);
                or.executeOnExecutor(Executors.newSingleThreadExecutor(), register.getString("home_page_mode", "").equals("map") ? "map" : "text");
            }
        });

        btnCallCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the current origin to the caller as target 0 and finishes; the call flow
                // itself continues in the caller.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if (dispatchInfo != null && dispatchInfo.getOrigin() != null) {
                    bundle.putSerializable("address", dispatchInfo.getOrigin());
                }
                bundle.putInt("target", 0);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        layoutHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if (dispatchInfo != null && dispatchInfo.getOrigin() != null) {
                    bundle.putSerializable("address", dispatchInfo.getOrigin());
                }
                bundle.putInt("target", 0);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnOpenGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts listening for provider changes before leaving. Both branches open a
                // settings screen: the permission jump helper when fine location is missing,
                // otherwise this app's details page, kept out of history and recents.
                isChangeGPS = true;
                registerReceiver(locationStateChangedReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)); // 監聽GPS開關
                if (!checkFineLocationPermission()) {
                    JumpPermissionManagement.GoToSetting(GmapMainActivity.this);
                } else {
                    final Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.setData(Uri.parse("package:" + getPackageName()));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(i);
                }
            }
        });

        btnUpdateSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutUpdate.setVisibility(View.INVISIBLE);
            }
        });

        btnUpdateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store link from resources and hides the update banner either way.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.service_googleplay))));
                layoutUpdate.setVisibility(View.INVISIBLE);
            }
        });

        layoutBookingAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the booking page on its state list.
                Bundle bundle = new Bundle();
                bundle.putString("type", "bookingstatelist");
                changePage(Page.PAGE_BOOKING, bundle, null);
            }
        });

        btnChatMsg.setOnClickListener(v -> {
            Intent intent = new Intent(GmapMainActivity.this, ChatRoomListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromChatRoom", false);
            intent.putExtras(bundle);
            startActivity(intent);
        });

        btnGpsDirectionSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other return buttons, "target" is added only when an origin exists.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if (dispatchInfo != null && dispatchInfo.getOrigin() != null) {
                    bundle.putSerializable("address", dispatchInfo.getOrigin());
                    bundle.putInt("target", 0);
                }
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnGpsDirectionCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In GPS direction mode showOriginConfirm writes only gpsAddress, so it is copied
                // into dispatchInfo here before the origin is returned with both map-mode flags.
                if (gpsAddress != null) dispatchInfo.setOrigin(gpsAddress);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if (dispatchInfo != null && dispatchInfo.getOrigin() != null) {
                    bundle.putSerializable("address", dispatchInfo.getOrigin());
                }
                bundle.putBoolean("isOriginFromMapMode", true);
                bundle.putBoolean("isCheckOrigin", true);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Order matters: dispatchInfo is created before scheme data is applied to it, and
     * locationClient exists before the map-ready callback calls targetCurrentLatLng.
     */
    private void init() {
        hideKeyboard();
        setAdMediaHaveCar();
        smsLoginState();
        initFormAdapter();
        // Initialises the Maps SDK before BitmapDescriptorFactory is used in the map-ready
        // callback.
        MapsInitializer.initialize(getApplicationContext());
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // remove dispatchPayUi
        SharedPreferences busSetting = getSharedPreferences("BusSetting", Context.MODE_PRIVATE);
        // Drops two stale payment keys from "BusSetting" on every init.
        if (busSetting.contains("dispatchPayUi")) busSetting.edit()
                .remove("dispatchPayUi")
                .apply();
        if (busSetting.contains("isPaySupportSuccess")) busSetting.edit().remove("isPaySupportSuccess").apply();
        // Locales without "zh" use the English variant of the hint marker image.
        if (!app.getLocaleStr().contains("zh")) {
            imgHintMarker.setImageResource(R.drawable.ic_origin_marker_en);
        }
        if (dispatchInfo == null) dispatchInfo = new DispatchInfo();
        // Scheme data can carry a hail message for the driver and a coupon id that is opened at
        // once when it is not empty.
        if (app.getSchemeData() != null) {
            if (app.getSchemeData().containsKey("driver_msg_hail")) dispatchInfo.setExtraMessageHail(app.getSchemeData().getString("driver_msg_hail"));
            if (app.getSchemeData().containsKey("autocoupon")) {
                String autocoupon = app.getSchemeData().getString("autocoupon");
                if (autocoupon != null && autocoupon.length() > 0) doOpenCoupon(autocoupon);
            }
        }
        // Stop times are fetched in the background on every init; onStop cancels the task if it is
        // still running.
        getStopTime = new StopTimeGet(app, getStopTimeHandler);
        getStopTime.executeOnExecutor(Executors.newSingleThreadExecutor());
        // The login alert appears only when the member profile has non-empty alert text.
        if (app.getMemberProfile() != null && app.getMemberProfile().getAlertText() != null && app.getMemberProfile().getAlertText().length() > 0) showLoginAlert();
        // The fragment is committed and then asked for its map; everything that needs the
        // GoogleMap waits for the callback below.
        addMapFragment();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                CAR_UNAVAILABLE_IMG = BitmapDescriptorFactory.fromResource(R.drawable.ic_car_state_unavailable);
                CAR_AVAILABLE_IMG = BitmapDescriptorFactory.fromResource(R.drawable.ic_car_state_available);
                CAR_OUT_OF_SERVICE_IMG = BitmapDescriptorFactory.fromResource(R.drawable.ic_car_state_out_of_service);
                CAR_UNKNOW_STATE_IMG = BitmapDescriptorFactory.fromResource(R.drawable.ic_car_state_unknown);

                // The style is applied as soon as the map arrives, followed by gesture settings
                // and an initial positioning.
                mapView = googleMap;
                mapView.setMapStyle(MapStyleOptions.loadRawResourceStyle(GmapMainActivity.this, R.raw.mapstyle));
                mapUiSettings();
                targetCurrentLatLng();
                // A tap on the map only shrinks an enlarged ad back to its small size; it does not
                // move the pickup point.
                mapView.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        if (mapView == null || adViewPagerAdapter == null) return;
                        // 點擊地圖恢復大廣告原始尺寸
                        if (adViewPagerAdapter.isEnableHaveCarChangeSize()) adViewPagerAdapter.setHaveCarOriginalSize(false);
                    }
                });

                // Marker tags decide the action. An Address tag is a nearby candidate: the current
                // origin is re-added as a faded landmark, so it stays selectable, the tapped
                // address is confirmed, and the tapped marker is removed. A NearbyResult is first
                // resolved through its place URL. A String tag is the info-window bubble and
                // returns the origin. Returning true stops the map's default marker handling.
                mapView.setOnMarkerClickListener(marker -> {
                    if (marker.getTag() instanceof Address) {
                        // 點擊地標改為起點
                        if (dispatchInfo.getOrigin() != null) {
                            landMarker = mapView.addMarker(new MarkerOptions()
                                    .position(dispatchInfo.getOrigin()
                                            .getLocation())
                                    .icon(dispatchInfo.getOrigin()
                                            .getPageId() != null && dispatchInfo.getOrigin()
                                            .getPageId()
                                            .equals("bookingairportpickup") ? bitmapDescriptorFromVector(GmapMainActivity.this, R.drawable.ic_origin_orange_marker) : BitmapDescriptorFactory.fromResource(app.getLocaleStr()
                                            .contains("zh") ? R.drawable.ic_nearby_marker : R.drawable.ic_nearby_marker_en))
                                    .alpha(0.5f)
                                    .zIndex(0.9f));
                            landMarker.setTag(dispatchInfo.getOrigin());
                        }
                        showOriginConfirm((Address) marker.getTag());
                        marker.remove();
                    } else if (marker.getTag() instanceof NearbyResult) {
                        // The replacement landmark is built from dispatchInfo's origin before
                        // showOriginConfirm replaces it, and the tapped marker is removed even
                        // when no address comes back.
                        GetAddressFromPlaceIdUrl place = new GetAddressFromPlaceIdUrl(app, new OnTaskCompleted<Address>() {
                            @Override
                            public void onTaskCompleted(Address address) {
                                if (address != null) {
                                    if (dispatchInfo.getOrigin() != null) mapView.addMarker(new MarkerOptions()
                                            .position(dispatchInfo.getOrigin()
                                                    .getLocation())
                                            .icon(dispatchInfo.getOrigin()
                                                    .getPageId() != null && dispatchInfo.getOrigin()
                                                    .getPageId()
                                                    .equals("bookingairportpickup") ? bitmapDescriptorFromVector(GmapMainActivity.this, R.drawable.ic_origin_orange_marker) : BitmapDescriptorFactory.fromResource(app.getLocaleStr()
                                                    .contains("zh") ? R.drawable.ic_nearby_marker : R.drawable.ic_nearby_marker_en))
                                            .alpha(0.5f)
                                            .zIndex(0.9f))
                                            .setTag(dispatchInfo.getOrigin());
                                    showOriginConfirm(address);
                                }
                                marker.remove();
                            }
                        });
                        place.executeOnExecutor(Executors.newSingleThreadExecutor(), ((NearbyResult) marker.getTag()).getNextUrl());
                        // Set at once, before the place lookup finishes, so the confirm that
                        // follows does not re-zoom the camera.
                        isNearbyOrigin = true;
                    } else if (marker.getTag() instanceof String && dispatchInfo.getPoint().size() > 0) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        if (dispatchInfo != null && dispatchInfo.getOrigin() != null) {
                            bundle.putSerializable("address", dispatchInfo.getOrigin());
                        }
                        bundle.putInt("target", 0);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    return true;
                });
                // In call-car mode the stored address index is clamped: with three configured
                // addresses a stored 5 or -1 falls back to 0. The origin, memo and services come
                // from that entry, and the camera moves to it.
                if (TaxiApp.isCallCar()) {
                    int index = getSharedPreferences
                            ("PickTeam", MODE_PRIVATE).getInt("callcar_address_index", 0);
                    if (index >= app.getDispatchSettings().getCallCarInfo().getAddress().size() || index < 0) {
                        index = 0;
                    }
                    Address addr = app.getDispatchSettings().getCallCarInfo().getAddress(index).getFirst();
                    setOriginAddress(addr, true);
                    moveCamera(addr.getLocation());
                    dispatchInfo.setExtraMessageCallcar(app.getDispatchSettings().getCallCarInfo().getAddrMemo(index));
                    initServiceAdapter(addr.getLocation());
                    setDriverMessage();
                } else {
                    // Launch extras win over scheme data; only one of the two bundles is read.
                    Bundle bundle = getIntent().getExtras();
                    if (bundle == null) bundle = app.getSchemeData();
                    if (bundle != null) {
                        if (bundle.containsKey("Sn")) showRemindAction();
                        if (bundle.containsKey("currentLat") && bundle.containsKey("currentLng")) {
                            mLoc = new LatLng(bundle.getDouble("currentLat"), bundle.getDouble("currentLng"));
                        }
                        if (bundle.containsKey("isShowGpsAlert")) {
                            isShowGpsAlert = true;
                        }
                        if (bundle.containsKey("is_gps_direction")) {
                            isGpsDirection = true;
                            showGpsDirection();
                        }
                        if (bundle.containsKey("page") && bundle.getString("page").equals("bookingnocar") && bundle.getString("para") != null) {
                            showBookingNoCarAlert(bundle.getString("para"));
                        }
                        if (bundle.containsKey("page") && bundle.getString("page").equals("ebqr_redeem")) {
                            if (app.getMemberProfile().isGuest()) {
                                UiHelper.loginLaterAct(GmapMainActivity.this, false);
                            } else {
                                showRedeemAction(bundle.getString("id", ""));
                            }
                        }
                        // "1" applies the supplied origin and calls a car if one was given. "auto"
                        // needs location permission, then uses the existing origin, or
                        // reverse-geocodes the last location and calls a car from the result. Any
                        // other value only sets the destination.
                        if (bundle.containsKey("auto_next")) { // 自動進入叫車
                            String para = bundle.getString("auto_next");
                            Address destAddress = (Address) bundle.getSerializable("destination_address");
                            if (destAddress != null) setDestinationAddress(destAddress);
                            switch (para) {
                                case "1":
                                    Address orgAddress = (Address) bundle.getSerializable("origin_address");
                                    if (orgAddress != null) {
                                        updateAddr(orgAddress);
                                        isDefaultOrigAddr = true;
                                    }
                                    if (orgAddress != null) actionToCallCar();
                                    break;
                                case "auto":
                                    if (!checkLocationPermission()) {
                                        requestLocationPermission();
                                    } else {
                                        if (dispatchInfo.getOrigin() != null) {
                                            actionToCallCar();
                                        } else {
                                            locationClient = LocationServices.getFusedLocationProviderClient(
                                                    GmapMainActivity.this);
                                            locationClient.getLastLocation()
                                                    .addOnSuccessListener(GmapMainActivity.this,
                                                            new OnSuccessListener<Location>() {
                                                                @Override
                                                                public void onSuccess(Location location) {
                                                                    if (location != null) {
                                                                        // This is a local task, not the field, so onStop's
                                                                        // cancel does not reach it.
                                                                        ReverseGeocoding getOrigAddr = new ReverseGeocoding(
                                                                                app, new OnTaskCompleted<ReverseGeocoding.Response>() {
                                                                            @Override
                                                                            public void onTaskCompleted(
                                                                                    ReverseGeocoding.Response re) {
                                                                                if (re != null) {
                                                                                    setOriginAddress(re.getAddress(),
                                                                                            re.isFromMtaxiApi());
                                                                                    actionToCallCar();
                                                                                }
                                                                            }
                                                                        },
                                                                                app.getMapApiSetting()
                                                                                        .getType());
                                                                        getOrigAddr.executeOnExecutor(Executors.newSingleThreadExecutor(),
                                                                                new LatLng(
                                                                                        location.getLatitude(),
                                                                                        location.getLongitude()));
                                                                    }
                                                                }
                                                            });
                                        }
                                    }
                                    break;
                            }
                        } else {
                            Address origAddress = (Address) bundle.getSerializable("origin_address");
                            if (origAddress != null) {
                                updateAddr(origAddress);
                                isDefaultOrigAddr = true;
                            }
                            Address destAddress = (Address) bundle.getSerializable("destination_address");
                            if (destAddress != null) setDestinationAddress(destAddress);

                            // The origin and destination keys are removed from this bundle once
                            // applied.
                            bundle.remove("origin_address");
                            bundle.remove("destination_address");

                            if (dispatchInfo.getPoint().size() > 1) {
                            }
                            // The "only" addresses are honoured only when "time" lies within the
                            // last ten minutes: a stamp 11 minutes old, or a missing one read as
                            // 0, is zeroed and the branch is skipped.
                            long bundleTime = bundle.getLong("time", 0);
                            if ((System.currentTimeMillis() - bundleTime) > 10 * 60 * 1000) {
                                bundleTime = 0;
                            }
                            if (bundleTime > 0) {
                                // time 在10分鐘內才處理
                                Address origAddressOnly = (Address) bundle.getSerializable("origin_address_only");
                                // A fixed origin detaches the three camera listeners, so moving
                                // the map can no longer re-geocode it; the origin is locked and
                                // used to call a car, and the method returns.
                                if (origAddressOnly != null) {
                                    mapView.setOnCameraMoveStartedListener(null);
                                    mapView.setOnCameraMoveListener(null);
                                    mapView.setOnCameraIdleListener(null);
                                    lockOrigAddr = origAddressOnly;
                                    updateAddr(origAddressOnly);
                                    actionToCallCar();
                                    return;
                                } else {
                                    // A fixed destination with no origin yet reverse-geocodes the
                                    // last known location before calling a car; the method returns
                                    // either way.
                                    Address destAddressOnly = (Address) bundle.getSerializable("destination_address_only");
                                    if (destAddressOnly != null) {
                                        setDestinationAddress(destAddressOnly);
                                        if (dispatchInfo.getOrigin() != null) {
                                            actionToCallCar();
                                        } else {
                                            locationClient = LocationServices.getFusedLocationProviderClient(
                                                    GmapMainActivity.this);
                                            locationClient.getLastLocation()
                                                    .addOnSuccessListener(GmapMainActivity.this,
                                                            new OnSuccessListener<Location>() {
                                                                @Override
                                                                public void onSuccess(Location location) {
                                                                    if (location != null) {
                                                                        ReverseGeocoding getOrigAddr = new ReverseGeocoding(
                                                                                app, new OnTaskCompleted<ReverseGeocoding.Response>() {
                                                                            @Override
                                                                            public void onTaskCompleted(
                                                                                    ReverseGeocoding.Response re) {
                                                                                if (re != null) {
                                                                                    setOriginAddress(re.getAddress(),
                                                                                            re.isFromMtaxiApi());
                                                                                    actionToCallCar();
                                                                                }
                                                                            }
                                                                        },
                                                                                app.getMapApiSetting()
                                                                                        .getType());
                                                                        getOrigAddr.executeOnExecutor(Executors.newSingleThreadExecutor(),
                                                                                new LatLng(
                                                                                        location.getLatitude(),
                                                                                        location.getLongitude()));
                                                                    }
                                                                }
                                                            });
                                        }
                                        return;
                                    }
                                }
                            }

                            // A business id or bfleet id together with a condition, plus a
                            // supplied origin, confirms that origin and calls a car at once.
                            if (((bundle.getString("business", "").length() > 0 && bundle.getString("condition", "")
                                    .length() > 0) || (bundle.getString("bfleet_id", "")
                                    .length() > 0 && bundle.getString("condition", "")
                                    .length() > 0)) && origAddress != null) {
                                showOriginConfirm(origAddress);
                                actionToCallCar();

                            }
                        }
                    }
                }
            }
        });

        // Call-car mode hides the free-map controls and sets the ready flags itself, since no
        // geocoding will run. The maximum car count comes from the call-car settings, and the
        // configured address is applied here as well as again in the map-ready callback, which
        // also moves the camera.
        if (TaxiApp.isCallCar()) {
            btnShare.setVisibility(View.GONE);
            btnPay.setVisibility(View.GONE);
            btnOther.setVisibility(View.GONE);
            imgCenter.setVisibility(View.GONE);
            btnRetarget.setVisibility(View.GONE);
            textCallcarName.setVisibility(View.VISIBLE);
            textCallcarContact.setVisibility(View.VISIBLE);
            isGpsReady = true;
            isOrigAddrOk = true;
            isOrigAddrComplete = true;
            app.getDispatchSettings().setMaxCar(
                    app.getDispatchSettings().getCallCarInfo().getMaxCar());
            textCallcarName.setText(app.getDispatchSettings().getCallCarInfo().getName());
            textCallcarContact.setText(app.getDispatchSettings().getCallCarInfo().getContact());
            int index = getSharedPreferences
                    ("PickTeam", MODE_PRIVATE).getInt("callcar_address_index", 0);
            if (index >= app.getDispatchSettings().getCallCarInfo().getAddress().size() || index < 0) {
                index = 0;
            }
            Address addr = app.getDispatchSettings().getCallCarInfo().getAddress(index).getFirst();
            setOriginAddress(addr, true);
            dispatchInfo.setExtraMessageCallcar(app.getDispatchSettings().getCallCarInfo().getAddrMemo(index));
            initServiceAdapter(addr.getLocation());
        } else {
            requestLocationPermission();
        }

        // Both this and the open-GPS button pick their text colour from whether the app type
        // string equals "173".
        btnChangeTextMode.setTextColor(getResources().getColor(app.getString(R.string.appTypeNew).equals("173") ? R.color.text_btn : R.color.Light_Red));
        setDriverMessage();
        layoutMain.getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutMainGlobalFocusChangeListener);
        updateSlideBottomLayoutHeight();
        setCurrentActivity(this);
    }

    /**
     * Runs only when "isSmsLoginSuccess" is stored as false, since a missing key counts as true;
     * any non-null status marks it true so later launches skip the request.
     */
    public final void smsLoginState() {
        if (!app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE)
                .getBoolean("isSmsLoginSuccess", true)) {
            SmsLoginState smsLoginState = new SmsLoginState(app, new OnTaskCompleted<String>() {
                @Override
                public void onTaskCompleted(String statusDesc) {
                    if (statusDesc != null) {
                        app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit()
                                .putBoolean("isSmsLoginSuccess", true)
                                .apply();
                    }
                }
            });
            smsLoginState.executeOnExecutor(Executors.newSingleThreadExecutor(), smsLoginState.new Request(true, ""));
        }
    }

    /**
     * Positions 5 km or less from (0,0) are ignored, so a zero coordinate never filters services.
     * The form row shows when the service count equals 2 for "ftaxi" or 1 otherwise and the first
     * service has forms; the service row hides when the single service has forms.
     */
    public final void initServiceAdapter(LatLng latLng) {
        if (LocationUtil.getDistance(latLng, new LatLng(0, 0)) > 5000) {
            int size = "ftaxi".equals(getString(R.string.appTypeNew)) ? 2 : 1;
            recyclerForm.setVisibility(app.getDispatchSettings().getService() != null && app.getDispatchSettings().getService().size() == size && app.getDispatchSettings().getService(0) != null && app.getDispatchSettings().getService(0).getForm() != null && app.getDispatchSettings().getService(0).getForm().size() > 0 ? View.VISIBLE : View.GONE);
            recyclerService.setVisibility(app.getDispatchSettings().getService() != null && app.getDispatchSettings().getService().size() == 1 && app.getDispatchSettings().getService(0) != null && app.getDispatchSettings().getService(0).getForm() != null && app.getDispatchSettings().getService(0).getForm().size() > 0 ? View.GONE : View.VISIBLE);
            ArrayList<Service> services = app.getDispatchSettings().getService() != null ? new ArrayList<Service>(app.getDispatchSettings().getService()) : null;
            if (app.getDispatchSettings() != null && services != null) {
                // Services are filtered on a copy, so the application's own list keeps every
                // service for later positions. Non-GPS services outside their
                // range go, and "fex" goes when the app name equals a fixed string.
                for (Iterator<Service> it = services.iterator(); it.hasNext();) {
                    Service service = it.next();
                    if (service.getId().equals("fex") && "範例車隊".equals(app.getString(R.string.app_name))) it.remove();
                    else if (!service.isGps() && !service.getRange().isInArea(latLng)) it.remove();
                }
            }
            serviceAdapter = new ServiceAdapter(this, services);
            recyclerService.setAdapter(serviceAdapter);
        }
    }

    /**
     * Uses the first service's forms and gives known URLs a localised name and icon on the Form
     * objects themselves; unknown URLs keep whatever name and drawable they already had.
     */
    public final void initFormAdapter() {
        if (app.getDispatchSettings().getService() != null && app.getDispatchSettings().getService().size() > 0) {
            ArrayList<Form> formList = app.getDispatchSettings().getService(0).getForm();
            for (Form form : formList) {
                switch (form.getUrl()) {
                    case "CallTaxi":
                        form.setName(app.getString(R.string.map_main_form_taxi));
                        form.setDrawable(getResources().getDrawable(R.drawable.ic_form_taxi_focus));
                        break;
                    case "AirportPickUp":
                        form.setName(app.getString(R.string.map_main_form_booking_airport_pickup));
                        form.setDrawable(getResources().getDrawable(R.drawable.ic_form_booking_airport_pickup));
                        break;
                    case "AirportSeeOff":
                        form.setName(app.getString(R.string.map_main_form_booking_airport_seeoff));
                        form.setDrawable(getResources().getDrawable(R.drawable.ic_form_booking_airport_seeoff));
                        break;
                    case "Tour":
                        form.setName(app.getString(R.string.map_main_form_booking_tour));
                        form.setDrawable(getResources().getDrawable(R.drawable.ic_form_booking_tour));
                        break;
                    case "Delivery":
                        form.setName(app.getString(R.string.map_main_form_booking_delivery));
                        form.setDrawable(getResources().getDrawable(R.drawable.ic_form_booking_delivery));
                        break;
                    case "General":
                        form.setName(app.getString(R.string.map_main_form_booking_general));
                        form.setDrawable(getResources().getDrawable(R.drawable.ic_form_booking_general));
                        break;
                    default:break;
                }
            }
            formAdapter = new FormAdapter(this, formList);
            recyclerForm.setAdapter(formAdapter);
        }
    }

    // Fragment生成map物件
    private void addMapFragment() {
        // Each call installs a fresh map fragment in the container, replacing any earlier one.
        FragmentManager fm = getSupportFragmentManager();
        mapFragment = SupportMapFragment.newInstance();
        fm.beginTransaction().replace(R.id.map_container, mapFragment).commit();
    }

    private void showLoginAlert() {
        // "Update now" opens the store link without dismissing the dialog; "later" only dismisses
        // it.
        JDialog.showDialog(this, app.getMemberProfile().getAlertTitle(), app.getMemberProfile().getAlertText(), -1, new Object[] {
                app.getString(R.string.map_main_update_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.service_googleplay))));
            }
        }, app.getString(R.string.later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }
        });
    }

    /**
     * Defers the sizing to the next layout pass, when the views have real heights, and unregisters
     * after one run.
     */
    public void updateSlideBottomLayoutHeight() {
        layoutMain.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        setSlideBottomLayoutHeight();
                        layoutMain.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });
    }

    /**
     * Peek height is the slide button plus the slider plus 1.5 times the ad height: 48 + 40 + 1.5
     * × 100 gives 238 px. The map takes what remains of layoutMain below the service row, the form
     * row when shown, and the peek area.
     */
    private void setSlideBottomLayoutHeight() {
        int peekHeight = (int) (layoutSlideButton.getHeight() + viewSlider.getHeight() + (viewPager2.getHeight() * 1.5));
        slideBottomLayout.setPeekHeight(peekHeight);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mapConstraintLayout.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(dm);

        if (isGpsDirection) {
            layoutParams.height = layoutMain.getHeight() - recyclerService.getHeight() - (recyclerForm.isShown() ? recyclerForm.getHeight() : 0) - slideBottomLayout.getPeekHeight();
        } else {
            // Outside GPS direction mode the slide button height is added back and a margin
            // subtracted. The cast truncates density before multiplying, so a density of 2.75
            // yields 2 × 15 = 30 px.
            int marginBottom = (int) Resources.getSystem()
                    .getDisplayMetrics().density * 15;
            layoutParams.height = layoutMain.getHeight() - recyclerService.getHeight() - (recyclerForm.isShown() ? recyclerForm.getHeight() : 0) - slideBottomLayout.getPeekHeight() + layoutSlideButton.getHeight() - marginBottom;
        }
        mapConstraintLayout.setLayoutParams(layoutParams);

        ConstraintLayout.LayoutParams retargetParams = (ConstraintLayout.LayoutParams) btnRetarget.getLayoutParams(); //位置更新
        int retargetMarginBottom = (int) Resources.getSystem()
                .getDisplayMetrics().density * 15;
        // Places the retarget button just above the call button inside the peek area, using the
        // same truncated 15 × density margin.
        retargetParams.bottomMargin = peekHeight - btnCallCar.getHeight() - retargetMarginBottom;
        btnRetarget.setLayoutParams(retargetParams);

    }

    @Override
    public void onCameraMoveStarted(int i) {
        imgCenter.setAlpha(1f);
        layoutHint.setVisibility(View.GONE);
        removePinMarker();
        if (mapView == null || adViewPagerAdapter == null) return;
        // 拖動地圖恢復大廣告原始尺寸
        if (adViewPagerAdapter.isEnableHaveCarChangeSize() && adViewPagerAdapter.isHaveCarOriginalSize()) adViewPagerAdapter.setHaveCarOriginalSize(false);
    }

    @Override
    public void onCameraMove() {
        isNearbyOrigin = false;
        if (isNearbyOriginAddr) return;
        showCenterCoordinate();
    }

    @Override
    public void onCameraIdle() {
        if (!isUpdateAddr) {
            isUpdateAddr = true;
            return;
        }
        if (isNearbyOriginAddr) {
            addPinMarker();
            isNearbyOriginAddr = false;
            isOrigAddrComplete = true;
            return;
        }
        // clear also drops car and landmark markers, so they reappear only when getCarList and the
        // geocode callback redraw them.
        mapView.clear();
        if (isGpsReady && mLoc != null) setCurrentLoc(mLoc);
        if (isGpsDirection) textAddressHint.setVisibility(View.GONE);
        if (mapView.getCameraPosition().target.longitude != LocationUtil.getDefaultLatLng().longitude) {
            isDefaultAddr = false;
            textAddressHint.setText(app.getString(R.string.map_main_hint_address));
            btnOpenGps.setVisibility(View.GONE);
            layoutHint.setVisibility(View.VISIBLE);
            // A latitude of exactly 0 skips geocoding but still shows the hint.
            if (mapView.getCameraPosition().target.latitude != 0) {
                updateAddr(mapView.getCameraPosition().target);
            }
        } else {
            textAddressHint.setText(app.getString(R.string.map_main_hint_address));
            btnOpenGps.setVisibility(View.GONE);
            layoutHint.setVisibility(View.VISIBLE);
            initServiceAdapter(LocationUtil.getDefaultLatLng());
        }
        addPinMarker();
    }

    private void showCenterCoordinate() {
        if (mapView == null) return;
        position = mapView.getCameraPosition().target;
        imgCenter.setAlpha(1f);
    }

    /**
     * Geocodes the centre, re-filters services and requests cars for the same point; each step
     * runs its own task.
     */
    private void updateAddr(LatLng latLng) {
        doPositionToAddress(latLng);
        initServiceAdapter(latLng);
        getCarList(latLng);
    }

    /**
     * Ignored in call-car mode and for null. The skip flag is cleared before moving the camera, so
     * the resulting idle does not geocode over this address; if the map is not ready yet, the flag
     * stays cleared until the first idle.
     */
    private void updateAddr(Address origin) {
        if (TaxiApp.isCallCar() || origin == null) return;
        isUpdateAddr = false;
        moveCamera(origin.getLocation());
        setOriginAddress(origin, true);
        initServiceAdapter(origin.getLocation());
        getCarList(origin.getLocation());
    }


    /**
     * Compares both coordinates truncated to millionths of a degree, so 25.0330001 and 25.0330009
     * both become 25033000 and count as the same point; a null on either side counts as different.
     */
    private boolean samePoint(LatLng pPoint1, LatLng pPoint2) {
        return (pPoint1 != null && pPoint2 != null && ((int) (pPoint1.longitude * 1E6) == (int) (pPoint2.longitude * 1E6) && (int) (pPoint1.latitude * 1E6) == (int) (pPoint2.latitude * 1E6)));
    }

    /**
     * Skips null, repeated or pre-map positions. When the queried point is farther from mLoc than
     * the settings' map GPS distance, only the first two cars are drawn unless the member is a
     * test user: with a limit of 1000 m and 1500 m apart, cars 3 onward are dropped.
     */
    public final void getCarList(LatLng position) {
        if (position == null || samePoint(position, lastPositionDoCarList) || mapView == null) return;
        GetCarList stopCarList = new GetCarList(app, new OnTaskCompleted<ArrayList<GmapMainBean>>() {
            @Override
            public void onTaskCompleted(ArrayList<GmapMainBean> carList) {
                int distance = (int) LocationUtil.getDistance(mLoc, position);// 與目前位置的距離
                if (carList == null) return;
                for (int i = 0; i < carList.size(); i++) {
                    if ((i >= 2) && (distance > app.getDispatchSettings().getMapGpsDistance()) && !app.getMemberProfile().isTestUser()) break;
                    GmapMainBean car = carList.get(i);
                    try {
                        carOptions = new MarkerOptions().position(car.getLatLng());
                        // States "1" and "9" use the available icon, "2" and "8" the unavailable
                        // one, "a" the out-of-service one, and anything else the unknown icon.
                        switch (car.getCarState()) {
                            case "1":
                                carOptions.icon(CAR_AVAILABLE_IMG);
                                break;
                            case "2":
                                carOptions.icon(CAR_UNAVAILABLE_IMG);
                                break;
                            case "8":
                                carOptions.icon(CAR_UNAVAILABLE_IMG);
                                break;
                            case "9":
                                carOptions.icon(CAR_AVAILABLE_IMG);
                                break;
                            case "a":
                                carOptions.icon(CAR_OUT_OF_SERVICE_IMG);
                                break;
                            default:
                                carOptions.icon(CAR_UNKNOW_STATE_IMG);
                                break;
                        }
                        mapView.addMarker(carOptions);

                    } catch (Exception e) {
                        CrashUtil.logException(e);
                    }

                }
            }
        });
        // The request always uses the fleet ids of the first business in the dispatch settings.
        stopCarList.executeOnExecutor(Executors.newSingleThreadExecutor(),
                stopCarList.new Request(app.getDispatchSettings()
                        .getBusiness(0)
                        .getFleetId(),
                        app.getDispatchSettings()
                                .getBusiness(0)
                                .getBfleetId(),
                        position.latitude,
                        position.longitude));

        // Recorded when the request is sent, not when it succeeds, so a failed lookup for the same
        // point is not retried until the position changes.
        lastPositionDoCarList = position;
    }

    /**
     * After positioning, the GPS alert is shown at most once per application session, tracked on
     * app.mTmpPayBean, and not at all when the launch asked to show its own GPS alert.
     */
    public final void gmapFindPosInit() {
        targetCurrentLatLng();
        if ((!UiHelper.isAnyProvider(this) || !checkFineLocationPermission()) && !app.mTmpPayBean.isNetChecked && !isShowGpsAlert) {
            app.mTmpPayBean.isNetChecked = true;
            showEnableGPSAlert();
        }
    }

    /**
     * A locked origin recentres at once. With permission, the last location sets mLoc and the
     * current marker, and the camera moves there only when no origin was supplied or locked; the
     * first such move in an app session prefers a nearby favourite or history address. Without
     * permission or on failure, the default coordinate is used.
     */
    public final void targetCurrentLatLng() {
        if (mapView != null && lockOrigAddr != null) moveCamera(lockOrigAddr.getLocation());
        if (checkLocationPermission() && locationClient != null) {
            locationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            LatLng latLng;
                            if (location != null) {
                                latLng = new LatLng(location.getLatitude(), location.getLongitude());
                                mLoc = latLng;
                                isGpsReady = true;
                                setCurrentLoc(latLng);
                            } else {
                                latLng = LocationUtil.getDefaultLatLng();
                            }
                            if (mapView != null && !isDefaultOrigAddr && lockOrigAddr == null) {
                                LatLng filterLocation = filterRecommendLatLng(latLng);
                                if (filterLocation != null && !app.isShowRecommend) {
                                    moveCamera(filterRecommendLatLng(latLng));
                                } else {
                                    moveCamera(latLng);
                                }
                                app.isShowRecommend = true;
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            LatLng latLng = LocationUtil.getDefaultLatLng();
                            if (mapView != null && !isDefaultOrigAddr) {
                                moveCamera(latLng);
                            }
                            if (dispatchInfo.getOrigin() != null) {
                                LocationUtil.getDistance(latLng, dispatchInfo.getOrigin()
                                        .getLocation());
                            }
                        }
                    });
        } else {
            LatLng latLng = LocationUtil.getDefaultLatLng();
            if (mapView != null) {
                moveCamera(latLng);
            }
            if (dispatchInfo!=null && dispatchInfo.getOrigin() != null) {
                LocationUtil.getDistance(latLng, dispatchInfo.getOrigin()
                        .getLocation());
            }
        }
    }

    /**
     * Call-car mode disables scroll and zoom and registers no camera listeners; the free mode
     * enables both and the my-location layer. Zoom is limited to 5–20, and tilt, rotate, compass
     * and the built-in buttons are off.
     */
    private void mapUiSettings() {
        UiSettings ui = mapView.getUiSettings();
        if (TaxiApp.isCallCar()) {
            ui.setScrollGesturesEnabled(false);
            ui.setZoomGesturesEnabled(false);
        } else {
            mapView.setOnCameraMoveStartedListener(this);
            mapView.setOnCameraMoveListener(this);
            mapView.setOnCameraIdleListener(this);
            setMyLocation();
            ui.setScrollGesturesEnabled(true);
            ui.setZoomGesturesEnabled(true);
        }
        mapView.setMaxZoomPreference(20f);
        mapView.setMinZoomPreference(5f);
        ui.setTiltGesturesEnabled(false);
        ui.setRotateGesturesEnabled(false);
        ui.setCompassEnabled(false);
        ui.setMyLocationButtonEnabled(false);
        ui.setZoomControlsEnabled(false); // (+/-block)
        ui.setMapToolbarEnabled(false);
    }

    /**
     * The my-location layer follows the permission check, so it turns off again if permission has
     * been withdrawn.
     */
    private void setMyLocation() {
        if (mapView == null) return;
        if (checkLocationPermission()) {
            mapView.setMyLocationEnabled(true);
        } else {
            mapView.setMyLocationEnabled(false);
        }
    }

    /**
     * Cancels a running geocode, starts the 200 ms hint timer, then geocodes. A result draws its
     * nearby landmarks before choosing the origin; a null result leaves the markers and flags as
     * they were.
     */
    private void doPositionToAddress(LatLng loc) {
        if (getOrigAddr != null && getOrigAddr.getStatus() == AsyncTask.Status.RUNNING) getOrigAddr.cancel(true);
        setHintMarkerTimer();
        getOrigAddr = new ReverseGeocoding(app, new OnTaskCompleted<ReverseGeocoding.Response>() {
            @Override
            public void onTaskCompleted(ReverseGeocoding.Response re) {
                if (re != null) {
                    getNearby(re.getNearbyResult());
                    setOriginAddress(re.getAddress(), re.isFromMtaxiApi());
                }
            }
        }, app.getMapApiSetting()
                .getType());
        getOrigAddr.executeOnExecutor(Executors.newSingleThreadExecutor(), loc);

    }

    /**
     * A locked origin wins. Otherwise the camera moves to the position; because moveCamera is
     * immediate, the target then lies within 5 m and the method returns, and originMarker is
     * hidden only when the camera did not reach the point.
     */
    private void retargetLocation(LatLng retargetPosition) {
        if (lockOrigAddr != null) {
            moveCamera(lockOrigAddr.getLocation());
        } else {
            moveCamera(retargetPosition);
            if (mapView != null && mapView.getCameraPosition() != null) {
                double distance = LocationUtil.getDistance(retargetPosition, mapView.getCameraPosition().target);
                if (distance >= 0 && distance < 5.0) return;
            }
            if (originMarker != null) originMarker.setVisible(false);
        }
    }

    /**
     * A null address, a missing location, or a non-API address without a number falls back to a
     * landmark search around the camera centre. API addresses are confirmed directly; other
     * addresses are confirmed only within 300 m of the camera target, so one 450 m away triggers a
     * landmark search around it. The call button is then updated.
     */
    public final void setOriginAddress(Address addr, boolean origAddrFromAPI) {
        if (addr == null || addr.getLocation() == null || !(origAddrFromAPI || addr.getNumber()
                .length() > 0)) { //出現取得位址為空
            getNearbyLandMark(position);
        } else if (origAddrFromAPI) {
            showOriginConfirm(addr);
        } else {
            if (LocationUtil.getDistance(mapView.getCameraPosition().target, addr.getLocation()) <= 300) {
                showOriginConfirm(addr);
            } else {
                getNearbyLandMark(addr.getLocation());
            }
        }
        setErrorInfoation();
    }

    /**
     * Call-car mode never takes a destination; a null argument clears the current one.
     */
    public final void setDestinationAddress(Address addr) {
        if (TaxiApp.isCallCar()) return;
        if (addr != null) {
            dispatchInfo.setDestination(addr);
        } else {
            dispatchInfo.setDestination(null);
        }
    }
    
    /**
     * Also hides the call button and booking alarm, which return only when an origin is confirmed
     * again.
     */
    private void removePinMarker() {
        if (centerPinMarker != null) centerPinMarker.remove();
        if (originMarker != null) originMarker.remove();
        if (infoWindowMarker != null) infoWindowMarker.remove();
        btnCallCar.setVisibility(View.INVISIBLE);
        layoutBookingAlarm.setVisibility(View.INVISIBLE);

    }

    /**
     * Replaces the floating centre image with a real pin marker at the camera target, so the pin
     * stays on the map.
     */
    private void addPinMarker() {
        imgCenter.setAlpha(0);
        centerPinMarker = mapView.addMarker(new MarkerOptions().position(mapView.getCameraPosition().target)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_black)));

    }

    /**
     * Before the map exists, outside GPS direction mode, the address is only stored. Otherwise a
     * locked origin with display text replaces it, the old markers are removed, a bubble marker is
     * drawn at the address latitude and camera longitude, the origin marker is drawn, and the
     * coordinates are saved as the "default_latitude" and "default_longitude" strings.
     */
    private void showOriginConfirm(Address address) {
        if (mapView == null && !isGpsDirection) {
            dispatchInfo.setOrigin(address);
            return;
        }
        if (lockOrigAddr != null && lockOrigAddr.getDisplay().length() > 0) {
            address = lockOrigAddr;
        }
        if (originMarker != null) originMarker.remove();
        if (infoWindowMarker != null) infoWindowMarker.remove();
        layoutHint.setVisibility(View.GONE);

        if (mapView != null && address.getLocation() != null) {
            if (infoWindowMarker != null) infoWindowMarker.remove();
            if (!isGpsDirection) {
                infoWindowMarker = mapView.addMarker(new MarkerOptions().position(new LatLng(address.getLocation().latitude, mapView.getCameraPosition().target.longitude))
                        .icon(BitmapDescriptorFactory.fromBitmap(getInfoWindowMarker(address)))
                        .snippet(address.getLocaleDisplay().length() > 0 ? address.getLocaleDisplay() : address.getDisplay()));
                infoWindowMarker.setTag(address.getLocaleDisplay().length() > 0 ? address.getLocaleDisplay() : address.getDisplay());
            }
            textAddress.setText(address.getLocaleDisplay().length() > 0 ? address.getLocaleDisplay() : address.getDisplay());

            originMarker = mapView.addMarker(new MarkerOptions()
                    .position(address.getLocation())
                    .icon(address.getPageId() != null && address.getPageId()
                            .equals("bookingairportpickup") ? bitmapDescriptorFromVector(this, R.drawable.ic_origin_orange_marker) : BitmapDescriptorFactory.fromResource(app.getLocaleStr()
                            .contains("zh") ? R.drawable.ic_origin_marker : R.drawable.ic_origin_marker_en))
                    .zIndex(1)
                    .snippet(address.getLocaleDisplay().length() > 0 ? address.getLocaleDisplay() : address.getDisplay()));

            getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit()
                    .putString("default_latitude", String.valueOf(address.getLocation().latitude))
                    .apply();
            getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit()
                    .putString("default_longitude", String.valueOf(address.getLocation().longitude))
                    .apply();
        }
        // GPS direction mode keeps dispatchInfo's origin unchanged until the check button copies
        // gpsAddress into it.
        if (!isGpsDirection) dispatchInfo.setOrigin(address);
        gpsAddress = address;
        isOrigAddrOk = true;
        isOrigAddrComplete = true;
        if (!isNearbyOrigin && address.getLocation() != null) zoomToFit(address);
        btnCallCar.setVisibility(View.VISIBLE);
        layoutBookingAlarm.setVisibility(isShowBookingAlarm ? View.VISIBLE : View.INVISIBLE);
        // In GPS direction mode with a known position, a straight two-point line is animated when
        // the confirmed address lies under 30 m from mLoc; otherwise a route is requested and
        // drawn through doDirection.
        if (isGpsDirection && mLoc != null) {
            if (animatedPolyline != null) animatedPolyline.remove();
            if (LocationUtil.getDistance(address.getLocation(), mLoc) < 30) {
                ArrayList<LatLng> point = new ArrayList<>();
                point.add(mLoc);
                point.add(address.getLocation());
                animatedPolyline(point);
            } else {
                GetTMCRoute getTMCRoute = new GetTMCRoute(app, true, new OnTaskCompleted<DirectionBean>() {
                    @Override
                    public void onTaskCompleted(DirectionBean json) {
                        if (json != null) {
                            doDirection(json);
                        }
                    }
                });
                getTMCRoute.executeOnExecutor(Executors.newSingleThreadExecutor(), address.getLocation(), mLoc);
            }
        }
    }

    /**
     * The message text is built only to test whether it is empty: any false flag hides the call
     * button and booking alarm, and both flags true show the button and the alarm when it is
     * flagged.
     */
    public final void setErrorInfoation() {
        String msg = "";
        if (!isOrigAddrOk) msg += app.getString(R.string.map_main_address_fail);
        if (!"".equals(msg + (!isOrigAddrComplete ? (("".equals(msg) ? "" : "\n") + app.getString(R.string.map_main_address_not_complete)) : ""))) {
            btnCallCar.setVisibility(View.INVISIBLE);
            layoutBookingAlarm.setVisibility(View.INVISIBLE);
        } else {
            btnCallCar.setVisibility(View.VISIBLE);
            layoutBookingAlarm.setVisibility(isShowBookingAlarm ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Forgets the origin and hides the call controls until a new address is confirmed.
     */
    public final void getNotCompleteAddr() {
        dispatchInfo.setOrigin(null);
        isOrigAddrOk = false;
        isOrigAddrComplete = false;
        btnCallCar.setVisibility(View.INVISIBLE);
        layoutBookingAlarm.setVisibility(View.INVISIBLE);
    }

    /**
     * Needs at least one point and an origin with a non-empty address. While isDefaultAddr is set
     * it shows the GPS alert instead. An airport-pickup origin opens booking; a destination marked
     * B330 whose page id is airport pickup opens the see-off booking; every other case starts
     * CallCarActivity.
     */
    public final void actionToCallCar() {
        
        if (dispatchInfo.getPoint().size() == 0 || dispatchInfo.getOrigin() == null || dispatchInfo.getOrigin().getAddress().length() == 0) {
            return;
        }
        if (isDefaultAddr) {
            showEnableGPSAlert();
        } else if (dispatchInfo.getOrigin().getPageId() != null && dispatchInfo.getOrigin().getPageId().equals("bookingairportpickup")) {
            toBooking("");
        } else if (dispatchInfo.getDestination() != null && dispatchInfo.getDestination().isB330() && dispatchInfo.getDestination().getPageId().equals("bookingairportpickup")) {
            toBooking("AirportSeeOff");
        } else {
            Intent intent = new Intent(this, CallCarActivity.class);
            Bundle bundle = new Bundle();
            // The child gets this activity's launch extras plus dispatchInfo, returns under
            // request code 7, and the origin is stored as the default coordinates.
            Bundle extra = getIntent().getExtras();
            if (extra != null) {
                bundle.putAll(extra);
            }
            bundle.putSerializable("dispatchInfo", dispatchInfo);
            intent.putExtras(bundle);
            startActivityForResult(intent, 7);
            getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit()
                    .putString("default_latitude", String.valueOf(dispatchInfo.getOrigin().getLocation().latitude))
                    .apply();
            getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit()
                    .putString("default_longitude", String.valueOf(dispatchInfo.getOrigin().getLocation().longitude))
                    .apply();
        }
    }

    /**
     * Lists every work except the focused one. In call-car mode with on-car expiry, works in state
     * 5 or 6 are removed from the application's list and by work id.
     */
    private void setMoreCar() {
        ArrayList<Work> otherWorkList = new ArrayList<>();
        if (app.getWorkList() != null) {
            otherWorkList = new ArrayList<>(app.getWorkList().values());
            otherWorkList.remove(app.getFocusWork());
            if (TaxiApp.isCallCar() && app.getDispatchSettings().getCallCarInfo() != null
                    && app.getDispatchSettings().getCallCarInfo().isOnCarExpire()) {
                for (Iterator<Work> it = app.getWorkList().values().iterator(); it.hasNext();) {
                    Work w = it.next();
                    if (w.getState() == 5 || w.getState() == 6) {
                        it.remove();
                        otherWorkList.remove(w);
                        removeWorkByWorkId(w.getWorkId());
                    }
                }
            }
        }
        moreTaxiAdapter = new WorkAdapter(this, otherWorkList) {
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                setMoreCarWidth();
                for (Work work : GmapMainActivity.this.app.getWorkList().values()) {
                    if (work.getDispatchState().getReadOnly().equals("1") || !GmapMainActivity.this.app.isCallMoreCarVerify) {
                        GmapMainActivity.this.app.setFocusWork(work);
                        changeView();
                    }
                }
            }
        };
        viewOtherWorkMain.setAdapter(moreTaxiAdapter);
    }

    /**
     * Stretches the scroll view to the width of the inner list.
     */
    public final void setMoreCarWidth() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewOtherWork.getLayoutParams();
        params.width = viewOtherWorkMain.getWidth();
        viewOtherWork.setLayoutParams(params);
    }

    /**
     * Zoom is 17 once an origin exists and 15 before, and 17 in GPS direction mode; without a map
     * or position nothing moves.
     */
    private void moveCamera(LatLng latLng) {
        if (mapView != null && latLng != null) {
            float zoom = dispatchInfo != null && dispatchInfo.getOrigin() != null ? 17.0f : 15.0f;
            if (isGpsDirection) {
                zoom = 17.0f;
            }
            mapView.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(latLng, zoom));
        }
    }

    /**
     * On first use, the default before-ride ads are stored and shown at once, then the remote list
     * is fetched and the carousel rebuilt from app settings when the task completes, whatever it
     * returns.
     */
    private void setAdMediaHaveCar() {
        if (app.getAdSettings().getAdHaveCarMap() == null) {
            ArrayList<AdvertisementDatas> adList = new ArrayList<>();
            adList.addAll(AdvertisementDatas.DefaultHaveCar(this, "before_ride"));
            app.getAdSettings().setAdHaveCarMap(adList);
            setAdAdapter();
            GetAdvertisementData getAdvertisementData = new GetAdvertisementData(app, this, new OnTaskCompleted<ArrayList<AdvertisementDatas>>() {
                @Override
                public void onTaskCompleted(ArrayList<AdvertisementDatas> resp) {
                    setAdAdapter();
                }
            });
            getAdvertisementData.executeOnExecutor(Executors.newSingleThreadExecutor(), getAdvertisementData.new Request("before_ride"));
        } else {
            setAdAdapter();
        }
    }

    /**
     * Joins driver text, the hail message, which counts only within ten minutes of
     * "scheme_hail_time", and in call-car mode the address memo, with full-width commas.
     */
    private void setDriverMessage() {
        StringBuilder sb = new StringBuilder();
        if (dispatchInfo.getDriverText() != null && dispatchInfo.getDriverText().size() > 0) {
            sb.append(UiHelper.Map2Str(dispatchInfo.getDriverText()));
        }
        long signTime = app.getSharedPreferences("PickTeam", MODE_PRIVATE).getLong("scheme_hail_time", 0);
        if (dispatchInfo.getExtraMessageHail() != null && dispatchInfo.getExtraMessageHail().length() > 0 && (System
                .currentTimeMillis() - signTime) <= 10 * 60 * 1000) {
            if (sb.length() > 0) sb.append("，");
            sb.append(dispatchInfo.getExtraMessageHail());
        }
        if (TaxiApp.isCallCar()) {
            if (sb.length() > 0) sb.append("，");
            sb.append(dispatchInfo.getExtraMessageCallcar());
        }
    }

    /**
     * Every nearby address becomes a faded marker tagged with its Address, so tapping it selects
     * it; airport-pickup entries use the orange vector icon. Only the last marker stays referenced
     * by landMarker.
     */
    private void getNearby(ArrayList<Address> nearbyList) {
        if (nearbyList == null) return;
        if (landMarker != null) landMarker.remove();
        for (int i = 0; i < nearbyList.size(); i++) {
            Address nearbyAddr = nearbyList.get(i);
            if (nearbyAddr != null) {
                if (nearbyAddr.getPageId() != null && nearbyAddr.getPageId()
                        .equals("bookingairportpickup")) {
                    landMarker = mapView.addMarker(new MarkerOptions().position(nearbyAddr.getLocation())
                            .title(nearbyAddr.getLocaleDisplay().length() > 0 ? nearbyAddr.getLocaleDisplay() : nearbyAddr.getDisplay())
                            .icon(bitmapDescriptorFromVector(this, R.drawable.ic_origin_orange_marker))
                            .alpha(0.5f)
                            .zIndex(0.9f));
                    landMarker.setTag(nearbyAddr);
                } else {
                    landMarker = mapView.addMarker(new MarkerOptions().position(nearbyAddr.getLocation())
                            .title(nearbyAddr.getLocaleDisplay().length() > 0 ? nearbyAddr.getLocaleDisplay() : nearbyAddr.getDisplay())
                            .icon(BitmapDescriptorFactory.fromResource(app.getLocaleStr()
                                    .contains("zh") ? R.drawable.ic_nearby_marker : R.drawable.ic_nearby_marker_en))
                            .alpha(0.5f)
                            .zIndex(0.9f));
                    landMarker.setTag(nearbyAddr);
                }
            }
        }
    }

    /**
     * Vector drawables cannot be loaded with fromResource, so this draws them at their intrinsic
     * size into an ARGB bitmap.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, @DrawableRes int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId); // 供地址Marker背景，conform地址圖示
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * The first nearby result is resolved through its place URL and confirmed as the origin, and
     * the rest become faded tappable markers that the camera then zooms to fit. An empty or null
     * list marks the address incomplete and removes the origin markers.
     */
    private void getNearbyLandMark(LatLng mLoc) {
        if (mLoc == null) return;
        GetNearby stopNearby = new GetNearby(app, new OnTaskCompleted<ArrayList<NearbyResult>>() {
            @Override
            public void onTaskCompleted(final ArrayList<NearbyResult> nearbyList) {
                if (nearbyList != null && nearbyList.size() != 0) {
                    if (landMarker != null) landMarker.remove();
                    GetAddressFromPlaceIdUrl place = new GetAddressFromPlaceIdUrl(app, new OnTaskCompleted<Address>() {
                        @Override
                        public void onTaskCompleted(Address addr) {
                            if (addr != null) showOriginConfirm(addr);
                        }
                    });
                    place.executeOnExecutor(Executors.newSingleThreadExecutor(), nearbyList.get(0)
                            .getNextUrl());
                    nearbyList.remove(0);
                    for (NearbyResult nearby : nearbyList) {
                        try {
                            String display = nearby.getAddress() + ", " + nearby.getName();
                            landMarker = mapView.addMarker(new MarkerOptions().position(nearby.getLocation())
                                    .title(display)
                                    .icon(app.getLocaleStr().contains("zh") ? BitmapDescriptorFactory.fromResource(R.drawable.ic_nearby_marker) : BitmapDescriptorFactory.fromResource(R.drawable.ic_nearby_marker_en))
                                    .alpha(0.5f)
                                    .zIndex(0.9f));
                            landMarker.setTag(nearby);
                        } catch (Exception e) {
                            CrashUtil.logException(e);
                        }
                    }
                    if (!nearbyList.isEmpty()) zoomToFit(nearbyList);
                } else {
                    getNotCompleteAddr();
                    if (originMarker != null) originMarker.remove();
                    if (infoWindowMarker != null) infoWindowMarker.remove();
                }
            }
        });
        stopNearby.executeOnExecutor(Executors.newSingleThreadExecutor(), mLoc);
    }

    /**
     * Acts only when the address is farther than 65% of the visible radius. The bounds include the
     * address and its mirror image through the camera centre, so the centre stays put: centre
     * (25.00, 121.50) and address (25.01, 121.52) give (24.99, 121.48). Bounds errors are ignored.
     */
    private void zoomToFit(Address address) {
        double proportion = 0.65;
        int radius = getMapRadius();
        if (LocationUtil.getDistance(mapView.getCameraPosition().target, address.getLocation()) > (radius * proportion)) {
            double latitude = mapView.getCameraPosition().target.latitude;
            double longitude = mapView.getCameraPosition().target.longitude;
            double mirrorLatitude = latitude - (address.getLocation().latitude - latitude);
            double mirrorLongitude = longitude - (address.getLocation().longitude - longitude);
            LatLng latLng = new LatLng(mirrorLatitude, mirrorLongitude);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(address.getLocation());
            builder.include(latLng);
            Drawable vectorDrawable = getResources().getDrawable(R.drawable.ic_confirm_origin);
            int padding = vectorDrawable.getIntrinsicHeight();
            try {
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
                mapView.animateCamera(cu);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Same mirroring for the first remaining landmark at 70% of the radius, or 50% when its offset
     * is larger in latitude than longitude. The nearby flag is set before animating, so the idle
     * that follows only re-adds the pin.
     */
    private void zoomToFit(ArrayList<NearbyResult> nearbyList) {
        double proportion = 0.7;
        int radius = getMapRadius();
        double limit = radius * proportion;

        if (Math.abs(mapView.getCameraPosition().target.latitude - nearbyList.get(0)
                .getLocation().latitude) > Math.abs(mapView.getCameraPosition().target.longitude - nearbyList.get(0).getLocation().longitude)) {
            limit = getMapRadius() * 0.5;
        }
        if (LocationUtil.getDistance(mapView.getCameraPosition().target, nearbyList.get(0)
                .getLocation()) > limit) {
            double latitude = mapView.getCameraPosition().target.latitude;
            double longitude = mapView.getCameraPosition().target.longitude;
            double mirrorLatitude = latitude - (nearbyList.get(0)
                    .getLocation().latitude - latitude);
            double mirrorLongitude = longitude - (nearbyList.get(0).getLocation().longitude - longitude);
            LatLng latLng = new LatLng(mirrorLatitude, mirrorLongitude);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(nearbyList.get(0)
                    .getLocation());
            builder.include(latLng);
            Drawable vectorDrawable = getResources().getDrawable(R.drawable.ic_confirm_origin);
            int padding = vectorDrawable.getIntrinsicHeight();
            isNearbyOriginAddr = true;
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
            mapView.animateCamera(cu);
        }
    }

    /**
     * Radius is the distance from the camera target to the far-right corner of the visible region,
     * in the units LocationUtil.getDistance returns; 0 when there is no target.
     */
    private int getMapRadius() {
        LatLng targetPos = mapView.getCameraPosition().target;
        if (targetPos == null) return 0;
        return (int) LocationUtil.getDistance(mapView.getProjection().getVisibleRegion().farRight, targetPos);
    }

    /**
     * "Open" starts watching provider changes and opens location settings with request code 0; the
     * edit-map choice finishes this activity.
     */
    public final void showEnableGPSAlert() {
        JDialog.showDialog(this, app.getString(R.string.map_main_gps_open_title), app.getString(R.string.map_main_gps_open_msg), -1, new Object[] {
                app.getString(R.string.map_main_gps_open), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                isChangeGPS = true;
                registerReceiver(locationStateChangedReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)); // 監聽GPS開關
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
            }
        }, app.getString(R.string.map_main_gps_edit_map), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
                dialog.dismiss();
            }
        }
        });
    }

    /**
     * Asks for high-accuracy fixes every 5 s with a fresh callback, after removing any earlier one
     * so two callbacks never run; it returns quietly when neither location permission is held.
     */
    public final void requestLocationUpdates() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY); // 精準定位
        locationRequest.setInterval(5000); // 每5秒定位一次

        if (locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        getLocationCallback();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;
        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());

    }

    public final void removeLocationUpdates() {
        locationClient.removeLocationUpdates(locationCallback); // 停止定位更新
    }

    /**
     * The callback recentres on the first non-null fix and stops updates, so each request gives at
     * most one camera move.
     */
    public final void getLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult != null) {
                    for (Location location : locationResult.getLocations()) {
                        if (location != null) {
                            moveCamera(new LatLng(location.getLatitude(), location.getLongitude()));
                            removeLocationUpdates();
                        }
                    }
                }
            }
        };
    }

    /**
     * Collects home, company, favourites and filtered history that have coordinates and returns
     * the nearest one when it is close enough; with no candidates, or a null position, it returns
     * null.
     */
    public final LatLng filterRecommendLatLng(LatLng currentLatLng) {
        if (currentLatLng != null) {
            ArrayList<Address> addressList = new ArrayList<>();
            FavoriteBean home = FavoriteBean.getFavoriteHome(this);
            FavoriteBean company = FavoriteBean.getFavoriteCompany(this);
            ArrayList<FavoriteBean> favoriteBeans = FavoriteBean.getFavoriteList(this);
            if (home != null && home.getAddress() != null && home.getAddress()
                    .getLocation() != null)
                addressList.add(home.getAddress());
            if (company != null && company.getAddress() != null && company.getAddress()
                    .getLocation() != null)
                addressList.add(company.getAddress());
            for (FavoriteBean favorite : favoriteBeans) {
                if (favorite.getAddress() != null && favorite.getAddress()
                        .getLocation() != null)
                    addressList.add(favorite.getAddress());
            }
            ArrayList<Triple<Address, String, String>> historyAddressList = History.filterHistoryAddr(this, app);
            for (Triple<Address, String, String> historyAddress : historyAddressList) {
                if (historyAddress.getFirst() != null && historyAddress.getFirst()
                        .getLocation() != null)
                    addressList.add(historyAddress.getFirst());
            }
            if (addressList.size() > 0) return sortLocations(addressList, currentLatLng);
        }
        return null;
    }

    /**
     * Sorts the list in place by distance from the current location; if the comparator throws, the
     * exception is swallowed and filterDistance sees the list as it stands.
     */
    public final LatLng sortLocations(ArrayList<Address> locations, LatLng currentLocation) {
        try {
            Collections.sort(locations, (loc1, loc2) -> {
                float[] results1 = new float[3];
                android.location.Location.distanceBetween(currentLocation.latitude, currentLocation.longitude,
                        loc1.getLocation().latitude, loc1.getLocation().longitude, results1);
                Float distance1 = results1[0];

                float[] results2 = new float[3];
                android.location.Location.distanceBetween(currentLocation.latitude, currentLocation.longitude,
                        loc2.getLocation().latitude, loc2.getLocation().longitude, results2);
                Float distance2 = results2[0];

                return distance1.compareTo(distance2);
            });
        } catch (Exception e) {
        }
        return filterDistance(locations, currentLocation);
    }

    /**
     * Looks only at the first entry: a history distance of 100 with the entry 80 m away returns
     * its coordinate, and a setting of 0 disables recommendation.
     */
    public final LatLng filterDistance(ArrayList<Address> locations, LatLng currentLocation) {
        if (locations.size() > 0) {
            float[] results = new float[3];
            android.location.Location.distanceBetween(currentLocation.latitude, currentLocation.longitude,
                    locations.get(0)
                            .getLocation().latitude, locations.get(0)
                            .getLocation().longitude, results);
            float distance = results[0];
            int historyAddrDist = app.getDispatchSettings().getHistoryAddrDist();
            if (historyAddrDist != 0 && distance < historyAddrDist) { // 與第一筆資料距離在 historyAddrDist 之內，才回傳推薦位置。
                return new LatLng(locations.get(0)
                        .getLocation().latitude, locations.get(0)
                        .getLocation().longitude);
            }
        }
        return null;
    }

    /**
     * Shows loading unless the activity is destroyed, and the callback always cancels it; parsing
     * errors are ignored.
     */
    public final void doOpenCoupon(String couponId) {
        if (!isDestroy()) JDialog.showLoading(this, app.getString(R.string.waiting));
        OpenCoupon task = new OpenCoupon(app, new OnTaskCompletedOld() {
            public void onTaskCompleted(String result) {
                try {
                    JDialog.cancelLoading();
                    JSONObject job = new JSONObject(result);
                    if ("1".equals(job.getString("retid"))) {
                    }
                } catch (Exception e) {
                }
            }
        });
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), couponId);
    }

    /**
     * Falls back to the platform's current location and geocodes it only when one exists.
     */
    private void setBackup() {
        if ((LocationUtil.getCurrentLocation(this)) != null) {
            LatLng latLng = new LatLng(LocationUtil.getCurrentLocation(this).getLatitude(), LocationUtil.getCurrentLocation(this).getLongitude());
            doPositionToAddress(latLng);
            initServiceAdapter(latLng);
        }
    }

    /**
     * Inflates the bubble layout, sets an orange icon for airport pickup and the localised text,
     * then renders it to a bitmap for use as a marker icon.
     */
    private Bitmap getInfoWindowMarker(Address address) {
        View markerLayout = getLayoutInflater()
                .inflate(R.layout.item_infowindow_marker, null, false);
        TextView text = markerLayout.findViewById(R.id.text_address);
        ImageView img = markerLayout.findViewById(R.id.img_marker);
        img.setImageDrawable(address.getPageId() != null && address.getPageId()
                .equals("bookingairportpickup") ? getResources().getDrawable(R.drawable.ic_origin_orange_marker) : getResources().getDrawable(R.drawable.ic_origin_marker));
        text.setText(address.getLocaleDisplay().length() > 0 ? address.getLocaleDisplay() : address.getDisplay());

        return createDrawableFromView(markerLayout);
    }

    /**
     * Raw pixel counts used as measure specs carry mode bits of zero, which is UNSPECIFIED, so the
     * view measures to its content; the bitmap takes that measured size.
     */
    public Bitmap createDrawableFromView(View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Sends the loaded account, password and extension; the extension is whatever
     * setCallCaseLoginInfo last loaded and can be null if none was stored.
     */
    private void doCallCaseLogin() {
        CallCaseLogin doCallCaseLogin = new CallCaseLogin(callCaseLoginHandler);
        doCallCaseLogin.executeOnExecutor(Executors.newSingleThreadExecutor(), doCallCaseLogin.new Request(callCaseAccount, callCasePassword, callCaseExt));
    }

    /**
     * The extension is read only when stored non-empty, so an earlier value in the field is kept
     * otherwise.
     */
    public final void setCallCaseLoginInfo() {
        callCaseAccount = callCaseSP.getString("callCaseAccount", "");
        callCasePassword = callCaseSP.getString("callCasePassword", "");
        if (callCaseSP.getString("callCaseExt", "")
                .length() > 0)
            callCaseExt = callCaseSP.getString("callCaseExt", "");
    }

    /**
     * Persists the credentials after a correct login; an empty extension is not written, keeping
     * any stored one.
     */
    private void saveCallCaseLoginInfo() {
        callCaseSP.edit()
                .putString("callCaseAccount", callCaseAccount)
                .apply();
        callCaseSP.edit()
                .putString("callCasePassword", callCasePassword)
                .apply();
        if (callCaseExt != null && callCaseExt.length() > 0)
            callCaseSP.edit()
                    .putString("callCaseExt", callCaseExt)
                    .apply();
    }

    /**
     * Opens the CallCase login screen with request code 11; a null state means the user has not
     * logged in before.
     */
    private void toCallCaseLogin(CallCaseLoginState callCaseLoginState) {
        Intent intent = new Intent(this, ActivityCallCaseLogin.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("callCaseLoginState", callCaseLoginState);
        intent.putExtras(bundle);
        startActivityForResult(intent, 11);
    }

    /**
     * A 200 ms one-shot timer. If the address is still incomplete when it fires, the hint tells
     * the user to enable location when no provider is on, or to grant fine location when that is
     * missing, and shows the open-GPS button in either case.
     */
    public final void setHintMarkerTimer() {
        if (hintMarkerTimer != null) hintMarkerTimer.cancel();
        hintMarkerTimer = new CountDownTimer(200, 200) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (!isOrigAddrComplete) {
                    String hintMsg = app.getString(R.string.map_main_hint_address_countdown);
                    if (!UiHelper.isAnyProvider(GmapMainActivity.this)) {
                        hintMsg = app.getString(R.string.map_main_hint_address_countdown_open_gps);
                    } else if (!checkFineLocationPermission()) {
                        hintMsg = app.getString(R.string.map_main_hint_address_countdown_open_fine_location);
                    }
                    textAddressHint.setText(hintMsg);
                    btnOpenGps.setVisibility((UiHelper.isAnyProvider(GmapMainActivity.this) && checkFineLocationPermission()) ? View.GONE : View.VISIBLE);
                    btnOpenGps.setTextColor(
                            getResources().getColor(app.getString(R.string.appTypeNew).equals("173") ? R.color.text_btn : R.color.Light_Red));
                    layoutHint.setVisibility(View.VISIBLE);
                    hintMarkerTimer = null;
                }
            }
        }.start();
    }

    /**
     * Uncached video ads are dropped from the application's list while a background two-byte range
     * request through the proxy starts caching them; a later rebuild can include them once cached.
     */
    private void setAdAdapter() {
        if (app.getAdSettings().getAdHaveCarMap() != null) {
            ArrayList<AdvertisementDatas> deleteList = new ArrayList<>(); // 刪除尚未快取的影片廣告
            for (AdvertisementDatas data : app.getAdSettings().getAdHaveCarMap()) {
                if (!data.getFormat().equals("video")) continue;
                // Non-video entries were skipped above, so this always picks the main URL.
                String url = "video".equals(data.getFormat()) ? data.getUrl() : data.getSecondUrl();
                if (!app.getProxy().isCached(url)) {
                    final String proxyUrl = app.getProxy().getProxyUrl(url); // 建立代理網址
                    Executors.newSingleThreadExecutor().execute(() -> {
                        try {
                            // 請求代理網址的前段資料
                            HttpURLConnection conn = (HttpURLConnection) new URL(proxyUrl).openConnection();
                            conn.setRequestProperty("Range", "bytes=0-1");
                            conn.setConnectTimeout(5000);
                            conn.connect();
                            conn.disconnect();
                        } catch (Exception e) {
                        }
                    });
                    deleteList.add(data);
                }
            }
            app.getAdSettings().getAdHaveCarMap().removeAll(deleteList);
        }

        if (app.getAdSettings().getAdHaveCarMap() != null && app.getAdSettings().getAdHaveCarMap().size() > 0) {
            // All pages stay offscreen so none reloads, the height starts small, and the circular
            // page callback is added only when there is more than one ad.
            adViewPagerAdapter = new AdViewPagerAdapter(app, this, app.getAdSettings().getAdHaveCarMap(), "have_car", "map", "Map");
            viewPager2.setAdapter(adViewPagerAdapter);
            while (viewPager2.getItemDecorationCount() > 0) viewPager2.removeItemDecorationAt(0);
            viewPager2.addItemDecoration(new CirclePagerIndicatorDecoration());
            viewPager2.setOffscreenPageLimit(adViewPagerAdapter.getItemCount());
            updateViewPager2Height(false); // 廣告高度 設定成小比例
            adViewPagerAdapter.setHaveCarOriginalSize(false);
            if (onCircularPageChangeCallback != null) {
                onCircularPageChangeCallback.setPause();
                viewPager2.unregisterOnPageChangeCallback(onCircularPageChangeCallback);
                onCircularPageChangeCallback = null;
            }
            if (adViewPagerAdapter.getItemCount() > 1) {
                onCircularPageChangeCallback = new OnCircularPageChangeCallback(app, viewPager2, adViewPagerAdapter, "Map", "Show");
                viewPager2.registerOnPageChangeCallback(onCircularPageChangeCallback);
            }
        }
        layoutMain.getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutMainGlobalFocusChangeListener);
    }

    /**
     * Full height is 23% of the screen height and the small height half of that: a 2400 px screen
     * gives 552 px or 276 px. Layout params are replaced only when the height changes.
     */
    public void updateViewPager2Height(boolean isMiddle) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        int adHeight = isMiddle ? (int) (displayMetrics.heightPixels * 0.23) : (int) (displayMetrics.heightPixels * 0.23) / 2;
        ViewGroup.LayoutParams layoutParams = viewPager2.getLayoutParams();
        if (layoutParams.height != adHeight) {
            layoutParams.height = adHeight;
            viewPager2.setLayoutParams(layoutParams);
        }
    }

    /**
     * Both alarm views are hidden first, then shown with the count of the first list in the
     * response when it is not empty; a null or empty response leaves them hidden.
     */
    private void getBookingState() {
        GetBookingOrder getBookingOrder = new GetBookingOrder(app, new OnTaskCompleted<ArrayList<ArrayList<BookingState>>>() {
            @Override
            public void onTaskCompleted(ArrayList<ArrayList<BookingState>> result) {
                isShowBookingAlarm = false;
                layoutBookingAlarm.setVisibility(View.INVISIBLE);
                layoutBookingAlarmCount.setVisibility(View.INVISIBLE);
                if (result != null && result.size() > 0 && result.get(0) != null) {
                    if (result.get(0).size() > 0) {
                        isShowBookingAlarm = true;
                        layoutBookingAlarm.setVisibility(View.VISIBLE);
                        textBookingAlarmCount.setText(String.valueOf(result.get(0).size()));
                    }
                    if (result.get(0).size() > 0) layoutBookingAlarmCount.setVisibility(View.VISIBLE);
                }
            }
        });
        getBookingOrder.executeOnExecutor(Executors.newSingleThreadExecutor(), getBookingOrder.new Request(app.getString(R.string.appTypeNew), app.getPhone()));
    }

    /**
     * Guests get the register-or-web dialog. Members fetch booking settings; the tab is the first
     * setting whose type equals bookingType, or 0 otherwise, and BookingMainActivity opens with
     * code 9 and the point list. A null result shows the profile's booking error message when it
     * has one.
     */
    public final void toBooking(final String bookingType) {
        if (app.getMemberProfile().isGuest()) {
            JDialog.showDialog(this, getString(R.string.note), getString(R.string.login_register_booking_hint), -1, new Object[] {
                    app.getString(R.string.login_register_booking_to_register), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (getSharedPreferences("loginJson", Context.MODE_PRIVATE).contains("loginJson"))
                        getSharedPreferences("loginJson", Context.MODE_PRIVATE).edit()
                                .remove("loginJson")
                                .apply();
                    UiHelper.logout(GmapMainActivity.this, true);
                    dialog.dismiss();
                }
            }, app.getString(R.string.login_register_booking_to_web), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    UiHelper.getBookingWeb(GmapMainActivity.this, bookingType);
                    dialog.dismiss();
                }
            }
            });
        } else {
            GetBookingSetting bookingSetting = new GetBookingSetting(app, new OnTaskCompleted<ArrayList<BookingSetting>>() {
                @Override
                public void onTaskCompleted(ArrayList<BookingSetting> bookingSettingList) {
                    JDialog.cancelLoading();
                    if (bookingSettingList != null) {
                        int tabPositon = 0;
                        for (int i = 0; i < bookingSettingList.size(); i++) {
                            if (bookingType.equals(bookingSettingList.get(i).getTypes())) {
                                tabPositon = i;
                                break;
                            }
                        }
                        Intent intent = new Intent(GmapMainActivity.this, BookingMainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("tabPosition", tabPositon);
                        bundle.putSerializable("bookingSettings", bookingSettingList);
                        bundle.putSerializable("point", dispatchInfo.getPoint());
                        intent.putExtras(bundle);
                        GmapMainActivity.this.startActivityForResult(intent, 9);
                    } else {
                        if (app.getMemberProfile()
                                .getBookingSettingErrMsg() != null && app.getMemberProfile()
                                .getBookingSettingErrMsg()
                                .length() > 0) {
                            JDialog.showDialog(GmapMainActivity.this, app.getString(R.string.note), app.getMemberProfile()
                                    .getBookingSettingErrMsg(), -1, new Object[] {
                                    app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }
                            });
                        }
                    }
                }
            });
            bookingSetting.executeOnExecutor(Executors.newSingleThreadExecutor(), bookingSetting.new Request(app.getString(R.string.appTypeNew), "Android", app.getPhone()));
        }
    }

    /**
     * After opening the redeem fragment, "page" and "id" are removed from both scheme data and the
     * intent, so a later read of either does not open it again.
     */
    public final void showRedeemAction(String qrid) {
        // 開啟QRcode redeem頁面
        EBillRedeemFragment fragment = new EBillRedeemFragment();
        Bundle b = new Bundle();
        b.putString("qrid", qrid);
        fragment.setArguments(b);
        startFragment(fragment, "eBillRedeemFragment", true);
        if (app.getSchemeData() != null) {
            app.getSchemeData().remove("page");
            app.getSchemeData().remove("id");
        }
        getIntent().removeExtra("page");
        getIntent().removeExtra("id");
    }

    /**
     * 隱藏聊天訊息按鈕
     */
    public void setupChatMsgButton() {
        if (btnChatMsg != null)
            btnChatMsg.setVisibility(View.GONE);
    }

    /**
     * Hides the slide panel, share button and ads, shows the direction bar, and prepares the
     * polyline style that animatedPolyline needs.
     */
    public final void showGpsDirection() {
        // 開啟GPS校位UI Setting
        layoutSlideButton.setVisibility(View.GONE);
        textSlider.setVisibility(View.GONE);
        btnShare.setVisibility(View.GONE);
        layoutAd.setVisibility(View.GONE);
        layoutGpsDirection.setVisibility(View.VISIBLE);
        setPolylines();
    }

    /**
     * Keeps a single current-position marker by removing the previous one first.
     */
    public final void setCurrentLoc(LatLng latLng) {
        if (mapView != null && latLng != null) {
            if (currentMarker != null) currentMarker.remove(); // 清空上一次位置
            currentMarker = mapView.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location))
                    .position(latLng)
                    .zIndex(0.9f));
        }
    }

    /**
     * Copies the route points, reverses them, then animates the line in the new order.
     */
    private void doDirection(DirectionBean stopDirection) {
        if (stopDirection != null) {
            ArrayList<LatLng> point = new ArrayList<>();
            for (LatLng loc : stopDirection.getRoute())
                point.add(loc);
            Collections.reverse(point); // 反轉路線點的順序
            animatedPolyline(point);
        }
    }

    public final void setPolylines() {
        List<PatternItem> patternsDot = Arrays.asList(new Dash(30), new Gap(10));
        polylineOptions = new PolylineOptions().geodesic(true)
                .color(ContextCompat.getColor(this, R.color.blue_translucent_60))
                .zIndex(2f)
                .width(7 * getResources().getDisplayMetrics().density);
        polylineOptions.pattern(patternsDot);
    }

    /**
     * Routes over 50 points are thinned with step max(2, n / 50), and the last point is kept: 120
     * points give indices 0 to 118 in steps of 2, 60 points, plus index 119. Each run draws for
     * 1.5 s, pauses 0.5 s, and restarts with the same listener, looping until onStop clears the
     * handler or the map is gone.
     */
    public final void animatedPolyline(ArrayList<LatLng> originalPoints) {
        final long DURATION_ONE = 1500;
        final long DURATION_TWO = 500;
        final ArrayList<LatLng> finalPoints;
        polylineReplayHandler.removeCallbacksAndMessages(null);
        if (animatedPolyline != null) {
            animatedPolyline.remove();
            animatedPolyline = null;
        }
        if (originalPoints.size() > 50) {
            // 計算要跳過的點數
            int step = Math.max(2, originalPoints.size() / 50);
            ArrayList<LatLng> reducedPoints = new ArrayList<>();
            for (int i = 0; i < originalPoints.size(); i += step) {
                reducedPoints.add(originalPoints.get(i));
            }
            // 保留終點
            if (!reducedPoints.isEmpty() && !reducedPoints.get(reducedPoints.size() - 1)
                    .equals(originalPoints.get(originalPoints.size() - 1))) {
                reducedPoints.add(originalPoints.get(originalPoints.size() - 1));
            }
            finalPoints = reducedPoints; // 賦值回 finalPoints
        } else {
            finalPoints = originalPoints; // 不超過 50 點，保持原值
        }
        animatedPolyline = new AnimatedPolyline(mapView, finalPoints, polylineOptions, DURATION_ONE, new DecelerateInterpolator(),
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Stops the loop once onDestroy has cleared the map.
                        if (mapView == null) return;
                        // Wait for DURATION_TWO(ms)
                        polylineReplayHandler.postDelayed(() -> {
                            if (mapView == null) return;
                            if (animatedPolyline != null) {
                                animatedPolyline.remove();
                                animatedPolyline = null;
                            }
                            // Start a new AnimatedPolyline
                            animatedPolyline = new AnimatedPolyline(mapView, finalPoints, polylineOptions, DURATION_ONE, new DecelerateInterpolator(),
                                    this);
                            animatedPolyline.start();
                        }, DURATION_TWO);
                    }
                });
        // Start the first run
        animatedPolyline.start();
    }
}
