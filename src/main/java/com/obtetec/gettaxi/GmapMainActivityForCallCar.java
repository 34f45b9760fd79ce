/*
 * Runs the map-based call-car screen for a preset caller account. It keeps a pick-up point from
 * the configured addresses, from the map centre or from nearby candidates, and shows service tabs,
 * form shortcuts into booking, the list of ongoing works, a driver-message label and a button that
 * moves on to car selection. onCreate runs findView, setListener and init in that order. When the
 * camera stops, the car list is refreshed and the map centre is reverse-geocoded, and the result
 * flows through the updateAddr overloads into dispatchInfo, the tabs, the markers and zoomToFit.
 * The isUpdateAddr flag is shared across these steps and tells moves made by the code apart from
 * moves made by the user.
 */
package com.obtetec.gettaxi;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.adapter.CallcarAddressAdapter;
import com.obtetec.gettaxi.adapter.FormAdapter;
import com.obtetec.gettaxi.adapter.WorkRecyclerAdapter;
import com.obtetec.gettaxi.asynctask.CallCaseLogin;
import com.obtetec.gettaxi.asynctask.DoDispatch;
import com.obtetec.gettaxi.asynctask.GetAddressFromPlaceIdUrl;
import com.obtetec.gettaxi.asynctask.GetBookingSetting;
import com.obtetec.gettaxi.asynctask.GetCarList;
import com.obtetec.gettaxi.asynctask.GetNearby;
import com.obtetec.gettaxi.asynctask.StopMissionGet;
import com.obtetec.gettaxi.asynctask.StopTimeGet;
import com.obtetec.gettaxi.bean.Form;
import com.obtetec.gettaxi.bean.GmapMainBean;
import com.obtetec.gettaxi.bean.NearbyResult;
import com.obtetec.gettaxi.booking.BookingMainActivity;
import com.obtetec.gettaxi.callcar.MsgsActivity;
import com.obtetec.gettaxi.callcar.PlaceActivity;
import com.obtetec.gettaxi.callcase.ActivityCallCaseLogin;
import com.obtetec.gettaxi.callcase.data.CallCaseLoginState;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.data.CallCarInfo;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.data.ReverseGeocoding;
import com.obtetec.gettaxi.data.Service;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;
import com.obtetec.util.LocationUtil;
import com.obtetec.util.Triple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Builds on DispatchActivity, whose shared dispatchInfo, app object and work-polling callbacks
 * this screen reads and overrides.
 */
public class GmapMainActivityForCallCar extends DispatchActivity {

    public ConstraintLayout layoutMap;
    public GoogleMap mapView;
    public Marker originMarker;
    /**
     * Map centre sent with the last car-list request; getCarList compares the new centre against
     * it and skips the request when the two match.
     */
    public LatLng lastPositionDoCarList;

    /**
     * These four icons are assigned only inside the getMapAsync callback, just before mapView.
     * Because getCarList returns while mapView is null, car markers are never built with these
     * icons unset.
     */
    public BitmapDescriptor CAR_UNAVAILABLE_IMG;
    public BitmapDescriptor CAR_AVAILABLE_IMG;
    public BitmapDescriptor CAR_OUT_OF_SERVICE_IMG;
    public BitmapDescriptor CAR_UNKNOW_STATE_IMG;

    /**
     * True means the next camera stop came from the user and must be reverse-geocoded.
     * moveCamera(…, false) and zoomToFit set it to false, so onCameraIdle skips one lookup and
     * then sets it back to true. While it is false, onCameraMoveStarted also keeps the origin
     * marker.
     */
    public boolean isUpdateAddr = true;
    /**
     * One-shot 7 s timer; its tick interval equals its length, so onTick never does anything
     * useful. It is restarted for each geocode and cancelled when a result arrives. If no result
     * arrives in time, onFinish replaces the address text with the countdown hint. onStop also
     * cancels it.
     */
    public final CountDownTimer positionToAddressTimer = new CountDownTimer(7000, 7000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Only reached when reverse geocoding has not delivered a non-null result within 7 s.
            textOrigAddr.setText(app.getString(R.string.map_main_hint_address_countdown));
        }
    };

    /**
     * Faded candidate-address markers around the origin. The marker-click handler swaps entries in
     * and out of this list, and zoomToFit measures all of them.
     */
    public final ArrayList<Marker> nearbyMarkers = new ArrayList<>();

    /**
     * Last fused-location fix; null until the first callback arrives. getCarList uses it to
     * measure how far the device is from the map centre.
     */
    public LatLng myLocation;
    public final ArrayList<Marker> carMarkers = new ArrayList<>();
    public FusedLocationProviderClient locationClient;
    /**
     * Delivered on the main looper, as requested in registerLocationUpdate, so writing myLocation
     * needs no synchronisation with the UI code that reads it.
     */
    public final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            if (locationResult == null) return;
            Location lastLocation = locationResult.getLastLocation();
            myLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
    };

    public TabLayout tabService;
    public ClickableRecyclerView listForm;
    public FormAdapter formAdapter;
    public MtaxiButton btnMenu;
    public MtaxiButton btnUpdate;

    public TextView textCallCarName;
    public TextView textCallCarContact;

    public MtaxiButton btnRetarget;
    public ClickableRecyclerView listWork;
    public WorkRecyclerAdapter moreTaxiAdapter;
    public TextView textOrigAddr;
    public TextView btnDrvMsg;
    public MtaxiButton btnCallCar;

    public GetNearby getNearby;
    public GetCarList getCarList;
    public ReverseGeocoding getOrigAddr;
    public CallCaseLogin callCaseLogin;
    public GetBookingSetting getBookingSetting;

    public StopMissionGet getStopMission;
    public StopTimeGet getStopTime;
    public int lastServiceIndex;

    /**
     * Only request 6, the driver-message screen opened from btnDrvMsg, is handled here; every
     * other request code is left to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 更新給司機的訊息
            case 6:
                if (resultCode == RESULT_OK) {
                    // Each extra is copied only if present, so a result that lacks one of them
                    // keeps the earlier value. setDriverMessage then rebuilds the label from the
                    // updated dispatchInfo.
                    if (data.hasExtra("ps")) {
                        dispatchInfo.setExtraMessage(data.getStringExtra("ps"));
                    }
                    if (data.hasExtra("driverCannedMessage")) {
                        dispatchInfo.setDriverText((HashMap) data.getSerializableExtra("driverCannedMessage"));
                    }
                    setDriverMessage();
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If any listed permission was denied, the method returns at once and the superclass is
        // not called. An empty result passes the loop and reaches setMyLocation, which checks the
        // permissions again itself.
        if (requestCode == 911) {
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            setMyLocation();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a successful login the method returns after super.onCreate, so no layout is set
        // and none of the setup below runs.
        if (!app.isLoginSuccess())
            return;

        // Order matters here: findView fills the view fields that setListener and init use, and
        // init reads listeners and adapters that must already be in place.
        setContentView(R.layout.activity_gmap_main_for_callcar);
        findView();
        setListener();
        init();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returns without registering until the map is ready, because registerLocationUpdate
        // requires mapView.
        registerLocationUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The works list is rebuilt on every resume. The update alert is shown here only when it
        // has exactly one button.
        setWorkList();

        if (app.getUpdateAlert() != null
                && app.getUpdateAlert().getAlertButtonList() != null
                && app.getUpdateAlert().getAlertButtonList().size() == 1) {
            showUpdateAlert(app.getUpdateAlert());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Every background task that is still running is cancelled, so that none of its callbacks
        // touches views or markers after the screen has stopped.
        if (getStopMission != null && getStopMission.getStatus() == AsyncTask.Status.RUNNING) {
            getStopMission.cancel(true);
        }
        if (getStopTime != null && getStopTime.getStatus() == AsyncTask.Status.RUNNING) {
            getStopTime.cancel(true);
        }
        if (getCarList != null && getCarList.getStatus() == AsyncTask.Status.RUNNING) {
            getCarList.cancel(true);
        }
        if (getOrigAddr != null && getOrigAddr.getStatus() == AsyncTask.Status.RUNNING) {
            getOrigAddr.cancel(true);
        }
        if (getNearby != null && getNearby.getStatus() == AsyncTask.Status.RUNNING) {
            getNearby.cancel(true);
        }
        if (callCaseLogin != null && callCaseLogin.getStatus() == AsyncTask.Status.RUNNING) {
            callCaseLogin.cancel(true);
        }
        if (getBookingSetting != null && getBookingSetting.getStatus() == AsyncTask.Status.RUNNING) {
            getBookingSetting.cancel(true);
        }

        // Stopping the timer keeps the countdown hint from appearing while the screen is hidden;
        // location updates are also released until the next onStart.
        positionToAddressTimer.cancel();
        unregisterLocationUpdate();
    }

    @Override
    public void onGetState(Work work) {
        super.onGetState(work);
        // The work objects live in the app's work list, which the adapter also reads, so a redraw
        // is enough to show the new state.
        moreTaxiAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetailUpdate(Work work) {
        super.onDetailUpdate(work);
        moreTaxiAdapter.notifyDataSetChanged();
    }

    @Override
    public void onWorkListChange() {
        super.onWorkListChange();
        // A change in membership, not only in state, so the adapter list is rebuilt from the app's
        // work list.
        setWorkList();
    }

    private void findView() {
        tabService = findViewById(R.id.tab_business);
        listForm = findViewById(R.id.recycler_form);
        btnMenu = findViewById(R.id.btn_personal);
        btnUpdate = findViewById(R.id.btn_help);
        textCallCarName = findViewById(R.id.text_callcar_name);
        textCallCarContact = findViewById(R.id.text_callcar_contact);
        layoutMap = findViewById(R.id.layout_map);
        btnRetarget = findViewById(R.id.btn_retarget);
        listWork = findViewById(R.id.list_work);
        textOrigAddr = findViewById(R.id.text_origin_address);
        btnDrvMsg = findViewById(R.id.text_driver_msg);
        btnCallCar = findViewById(R.id.btn_call_car);
    }

    private void setListener() {
        btnUpdate.setOnClickListener(v -> startActivity(new Intent(this, MenuUpdateActivity.class)));
        btnMenu.setOnClickListener(v -> changePage(Page.PAGE_MENU, null, null));
        tabService.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab carries as its tag the Service that setService attached. For the "fex"
                // service, credentials stored in the "CallCase" preferences are used to log in
                // automatically; if either the account or the password is missing, the login
                // screen opens with a null state.
                Service service = (Service) tab.getTag();
                if (service.getId().equals("fex")) {
                    SharedPreferences prefs = getSharedPreferences("CallCase", Context.MODE_PRIVATE);
                    String account = prefs.getString("callCaseAccount", "");
                    String password = prefs.getString("callCasePassword", "");
                    String guid = prefs.getString("callCaseExt", null);

                    // 有儲存過帳號密碼
                    if (account.length() > 0 && password.length() > 0) {
                        // Any earlier login that is still running is cancelled, so only one result
                        // ever reaches toCallCaseLogin.
                        if (callCaseLogin != null && callCaseLogin.getStatus() == AsyncTask.Status.RUNNING) {
                            callCaseLogin.cancel(true);
                        }
                        callCaseLogin = new CallCaseLogin(state -> toCallCaseLogin(state));
                        callCaseLogin.executeOnExecutor(Executors.newSingleThreadExecutor(), callCaseLogin.new Request(account, password, guid));
                    } else {
                        toCallCaseLogin(null);
                    }
                } else {
                    // Type "2" opens the service link in an external viewer. Type "4" opens it in
                    // MWebView and then moves the selection back to lastServiceIndex, so the
                    // web-only tab does not stay selected. Other types change nothing here.
                    switch (service.getType()) {
                        case "2":
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(service.getLink())));
                            break;

                        case "4":
                            MWebView.open(GmapMainActivityForCallCar.this, service.getName(), service.getLink());

                            if (lastServiceIndex >= 0 && lastServiceIndex < tabService.getTabCount()) {
                                tabService.getTabAt(lastServiceIndex).select();
                            }
                            break;
                    }


                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        listForm.setOnItemClickListener((recyclerView, position, v) -> {


            // Form taps do nothing while the map is missing, unless the app runs in call-car mode.
            if (mapView == null && !TaxiApp.isCallCar()) {
                return;
            }

            // 沒有點也不能點選
            if (dispatchInfo.getPoint().size() < 1) {
                return;
            }

            // Only forms whose display name matches a booking form are acted on below. Matching is
            // by name, so it depends on the names that setupForm assigns from string resources.
            Form form = formAdapter.getItem(position);

            // 進入預約區
            if (form.getName().equals(app.getString(R.string.booking_delivery_title)) ||
                    form.getName().contains(app.getString(R.string.map_main_form_booking_airport_seeoff)) ||
                    form.getName().contains(app.getString(R.string.map_main_form_booking_general)) ||
                    form.getName().contains(app.getString(R.string.map_main_form_booking_tour))) {


                // 遊客
                if (app.getMemberProfile().isGuest()) {
                    // Guest members get the log-in-later prompt instead of the booking screen.
                    UiHelper.loginLaterAct(this, false);
                    return;
                }

                if (!isDestroy()) {
                    JDialog.showLoading(GmapMainActivityForCallCar.this, app.getString(R.string.waiting));
                }

                if (getBookingSetting != null && getBookingSetting.getStatus() == AsyncTask.Status.RUNNING) {
                    getBookingSetting.cancel(true);
                }

                // When settings arrive, the first setting whose types equals the form URL picks
                // the booking tab, and the default is tab 0. For example, with form URL "Tour" and
                // settings types ["AirportSeeOff", "Tour"], the tab is 1. A null result shows the
                // stored error message only if that message is non-empty. The loading dialog is
                // closed in every case.
                getBookingSetting = new GetBookingSetting(app, data -> {
                    // 未有錯誤訊息
                    if (data != null) {
                        final int tabPosition;

                        // 找到所在的 type
                        int tmpTab = 0;
                        for (int i = 0; i < data.size(); i++) {
                            BookingSetting setting = data.get(i);
                            if (form.getUrl().equals(setting.getTypes())) {
                                tmpTab = i;

                                break;
                            }
                        }

                        tabPosition = tmpTab;

                        final Intent intent = new Intent(GmapMainActivityForCallCar.this, BookingMainActivity.class);
                        final Bundle bundle = new Bundle();
                        bundle.putInt("tabPosition", tabPosition);
                        bundle.putSerializable("bookingSettings", data);
                        bundle.putSerializable("point", dispatchInfo.getPoint());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 9);
                    }

                    // 有錯誤訊息
                    else if (app.getMemberProfile().getBookingSettingErrMsg() != null && app.getMemberProfile().getBookingSettingErrMsg().length() > 0) {
                        JDialog.showDialog(GmapMainActivityForCallCar.this, app.getString(R.string.note), app.getMemberProfile().getBookingSettingErrMsg(), -1, new Object[]{app.getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()});
                    }

                    JDialog.cancelLoading();
                });
                // The positional request fields are the app type string, the platform code and the
                // passenger phone, as the inline notes label them.
                getBookingSetting.executeOnExecutor(Executors.newSingleThreadExecutor(), getBookingSetting.new Request(app.getString(R.string.appTypeNew), // 1.應用系統的別稱
                        "Android", // 2.行動作業平台代碼
                        app.getPhone() // 3.乘客電話
                ));
            }
        });

        listWork.setOnItemClickListener((view, position, id) -> {
            // A work in state 1 is dispatched again from its own DispatchInfo; the local variable
            // hides the shared field. Works in any other state become the focus work, and the view
            // is switched.
            Work work = moreTaxiAdapter.getItem(position);

            if (work.getState() == 1) {
                DispatchInfo dispatchInfo = work.getDispatchInfo();
                if (dispatchInfo == null) {
                    return;
                }

                // The callback ignores isSuccess. It focuses a new Work built from the shared
                // DispatchActivity.dispatchInfo, removes the old work by its id, restarts polling
                // for all works and rebuilds the list.
                new DoDispatch(app, isSuccess -> {
                    app.setFocusWork(new Work(DispatchActivity.dispatchInfo));
                    removeWorkByWorkId(work.getWorkId());
                    startPollingAllWorkState();
                    setWorkList();
                }, 1).executeOnExecutor(Executors.newSingleThreadExecutor(), dispatchInfo);

                return;
            }

            app.setFocusWork(work);
            changeView();
        });

        btnRetarget.setOnClickListener(v -> {

            // With GPS off, a dialog offers the system location settings. Without either location
            // permission, permission is requested and the request result is handled in
            // onRequestPermissionsResult.
            if (!UiHelper.isGPSProvider(this)) {
                JDialog.showDialog(this, app.getString(R.string.note), app.getString(R.string.gps_is_not_connected_msg), -1, new Object[]{app.getString(R.string.cancel), (DialogInterface.OnClickListener) (dialogInterface, i) -> dialogInterface.dismiss(), app.getString(R.string.ok), (DialogInterface.OnClickListener) (dialogInterface, i) -> startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0)});
                return;
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
                return;
            }

            // On success the camera moves with stop=true, so the camera stop is treated like a
            // user move and the new centre is geocoded. A null last location leaves the map where
            // it is.
            LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(location -> {
                if (location != null) {
                    moveCamera(new LatLng(location.getLatitude(), location.getLongitude()));
                }
            }).addOnFailureListener(e -> {
                // When no location can be obtained, the camera falls back to the saved configured
                // address with stop=false, so the next camera stop does not geocode it again. The
                // address is then applied directly.
                Triple<Address, String, String> addr = getDefaultAddr();
                moveCamera(addr.getFirst().getLocation(), false);
                updateAddr(addr.getFirst(), addr.getSecond(), addr.getThird());
            });
        });
        btnDrvMsg.setOnClickListener(v -> {
            app.mTmp.mDispatchInfo = dispatchInfo;
            Intent intent = new Intent(this, MsgsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("ps", dispatchInfo.getExtraMessage());
            bundle.putSerializable("driverCannedMessage", dispatchInfo.getDriverText());
            intent.putExtras(bundle);

            // The edited values come back through onActivityResult under request 6.
            startActivityForResult(intent, 6);
        });
        btnCallCar.setOnClickListener(v -> toCallCar());
    }

    private void init() {
        // A new DispatchInfo replaces the shared one before any setup writes into it.
        // setupCallCarInfo fills its points through setupAddress before setupMap runs, so the
        // map-ready callback can centre on an origin that is already set.
        dispatchInfo = new DispatchInfo();
        // the car list of the map asks for the selected business's cars: the settings' ones until the call screen picks
        dispatchInfo.setBusiness(app.getDispatchSettings().getBusiness());
        app.isCallMoreCarVerify = true;

        setupForm();
        setupWorkList();
        setupSchemeData();
        setupStopMission();
        setupStopTime();
        setupLoginAlert();
        setupCallCarInfo();
        setupMap();
        getUpdateAlert();

        // "call_more" goes straight to car selection. "search_fail" does the same with the flag
        // set and then removes the extra, so later calls to toCallCar, which copy the intent
        // extras, no longer forward it.
        if (getIntent().getBooleanExtra("call_more", false)) {
            toCallCar();
        } else if (getIntent().getBooleanExtra("search_fail", false)) {
            toCallCar(true);
            getIntent().removeExtra("search_fail");
        }
    }

    public final void setService(LatLng location) {
        // Tabs are rebuilt only for locations more than 5000 m from (0, 0), which skips a zero
        // coordinate. Services are renamed for locales other than Chinese. A GPS-bound service is
        // added only when its range contains the location. lastServiceIndex keeps the loop index
        // of the first service added.
        if (LocationUtil.getDistance(location, new LatLng(0, 0)) > 5000) {
            lastServiceIndex = -1;
            tabService.removeAllTabs();

            for (int i = 0; i < app.getDispatchSettings().getService().size(); i++) {
                Service service = app.getDispatchSettings().getService(i);

                // 非中文
                if (!app.getLocaleStr().contains("zh")) {
                    switch (service.getId()) {
                        case "taxi":
                            service.setName(app.getString(R.string.map_main_get_car));
                            break;

                        case "fex":
                            service.setName(app.getString(R.string.map_main_call_case));
                            break;
                    }
                }

                // 此品牌不提供 fex 服務
                if (service.getId().equals("fex") && "示範車隊".equals(app.getString(R.string.app_name))) {
                    continue;
                }

                if (!service.isGps() || service.getRange().isInArea(location)) {
                    // Tabs are added unselected, so the selection listener fires only through the
                    // explicit select at the end.
                    tabService.addTab(tabService.newTab()
                                                       .setText(service.getName())
                                                       .setTag(service), false);
                    if (lastServiceIndex == -1) {
                        lastServiceIndex = i;
                    }
                }
            }

            // When no service qualifies, one tab is added for a default Service. It is not
            // selected, because lastServiceIndex stays -1 in that case.
            if (tabService.getTabCount() == 0) {
                Service service = new Service();
                tabService.addTab(tabService.newTab()
                                                   .setText(service.getName())
                                                   .setTag(service), false);
            }

            if (lastServiceIndex >= 0 && lastServiceIndex < tabService.getTabCount()) {
                tabService.getTabAt(lastServiceIndex).select();
            }
        }
    }

    public final void setupForm() {
        // Only the forms of the first service are shown. Known URLs get a localised name and an
        // icon; forms with other URLs keep whatever name and drawable they already had.
        ArrayList<Form> formList = app.getDispatchSettings().getService(0).getForm();

        for (Form form : formList) {
            switch (form.getUrl()) {
                case "CallTaxi":
                    form.setName(app.getString(R.string.map_main_form_taxi));
                    form.setDrawable(ContextCompat.getDrawable(this, R.drawable.ic_form_taxi_focus));
                    break;

                case "AirportSeeOff":
                    form.setName(app.getString(R.string.map_main_form_booking_airport_seeoff));
                    form.setDrawable(ContextCompat.getDrawable(this, R.drawable.ic_form_booking_airport_seeoff));
                    break;

                case "Tour":
                    form.setName(app.getString(R.string.map_main_form_booking_tour));
                    form.setDrawable(ContextCompat.getDrawable(this, R.drawable.ic_form_booking_tour));
                    break;

                case "Delivery":
                    form.setName(app.getString(R.string.map_main_form_booking_delivery));
                    form.setDrawable(ContextCompat.getDrawable(this, R.drawable.ic_form_booking_delivery));
                    break;

                case "General":
                    form.setName(app.getString(R.string.map_main_form_booking_general));
                    form.setDrawable(ContextCompat.getDrawable(this, R.drawable.ic_form_booking_general));
                    break;
            }
        }

        formAdapter = new FormAdapter(this, formList);
        listForm.setAdapter(formAdapter);
    }

    public final void setupWorkList() {
        moreTaxiAdapter = new WorkRecyclerAdapter(this, false);
        // Works are laid out in a three-column grid.
        listWork.setLayoutManager(new GridLayoutManager(this, 3));
        listWork.setAdapter(moreTaxiAdapter);
    }

    private void setWorkList() {
        ArrayList<Work> list = new ArrayList<>();

        // When the app has no work list, the adapter gets an empty list.
        if (app.getWorkList() != null) {

            // 叫車資訊已到期時, 移除狀態 5、6 的工作
            if (app.getDispatchSettings().getCallCarInfo() != null && app.getDispatchSettings().getCallCarInfo().isOnCarExpire()) {
                // When the call-car info has expired, works in state 5 or 6 are removed through
                // the iterator. Removing through the iterator avoids
                // ConcurrentModificationException while walking the map; the same works are also
                // removed by id through removeWorkByWorkId.
                Iterator<Map.Entry<String, Work>> iterator = app.getWorkList().entrySet().iterator();
                while (iterator.hasNext()) {
                    Work work = iterator.next().getValue();

                    if (work.getState() == 5 || work.getState() == 6) {
                        iterator.remove();
                        removeWorkByWorkId(work.getWorkId());
                    }
                }
            }

            // The adapter gets a snapshot copy of the works, not the live map values.
            list = new ArrayList<>(app.getWorkList().values());
        }

        moreTaxiAdapter.setList(list);
    }

    /**
     * Fills dispatchInfo from scheme data handed in from outside the app, which is absent in a
     * normal launch.
     */
    public final void setupSchemeData() {
        BaseBundle data = app.getSchemeData();
        if (data != null) {
            // 外部給的文字, 十分鐘內有效.
            if (data.containsKey("driver_msg")) {
                // 沒設時間, 或有在十分鐘內
                if (!data.containsKey("time") || System.currentTimeMillis() - data.getLong("time", 0) <= 10 * 60 * 1000) {
                    // For example, a time stamp 9 minutes old gives 540000 ms, which is within the
                    // 600000 ms limit, so the message is accepted; at 11 minutes it is dropped. A
                    // message without a time is always accepted.
                    dispatchInfo.setExtraMessage(data.getString("driver_msg"));
                }
            }

            // 外部帶入的招呼訊息
            if (data.containsKey("driver_msg_hail")) {
                // The hail message is always stored here; its age is checked later in
                // setDriverMessage, against a separate time stamp in preferences.
                dispatchInfo.setExtraMessageHail(data.getString("driver_msg_hail"));
            }
        }
    }

    public final void setupStopMission() {
        // Stop-mission data is fetched in the background and copied into dispatchInfo only when
        // non-null; onStop cancels the fetch if it is still running.
        getStopMission = new StopMissionGet(app, data -> {
            if (data != null) {
                dispatchInfo.setStopMissions(data);
            }
        });
        getStopMission.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    public final void setupStopTime() {
        // The no-show, cancel and late-cancel stop times are copied together, and only from a
        // non-null result, so a failed fetch leaves the earlier values.
        getStopTime = new StopTimeGet(app, data -> {
            if (data != null) {
                dispatchInfo.setNoshowStopTime(data.getNoshowStopTime());
                dispatchInfo.setCancelStopTime(data.getCancelStopTime());
                dispatchInfo.setLatecancelStopTime(data.getLatecancelStopTime());
            }
        });
        getStopTime.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    public final void setupLoginAlert() {
        // 有訊息要給乘客
        if (app.getMemberProfile().getAlertText().length() > 0) {
            showLoginAlert();
        }
    }

    public final void showLoginAlert() {
        // "Update now" opens the store link from string resources; "later" only closes the dialog.
        JDialog.showDialog(this, app.getMemberProfile().getAlertTitle(), app.getMemberProfile().getAlertText(), -1, new Object[]{app.getString(R.string.map_main_update_now), (DialogInterface.OnClickListener) (dialog, which) -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.service_googleplay)))), app.getString(R.string.later), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()});
    }

    public final void setupCallCarInfo() {
        // The call-car info's car limit is copied into the dispatch settings before the address
        // setup.
        CallCarInfo callCarInfo = app.getDispatchSettings().getCallCarInfo();
        app.getDispatchSettings().setMaxCar(callCarInfo.getMaxCar());

        textCallCarName.setText(callCarInfo.getName());
        textCallCarContact.setText(callCarInfo.getContact());

        setupAddress();
    }

    public final void setupAddress() {
        CallCarInfo callCarInfo = app.getDispatchSettings().getCallCarInfo();
        // The configured addresses are copied, and a null entry is added at the end when the user
        // may change the address. The popup adapter receives that null entry, and tapping it opens
        // toEditPoint.
        final ArrayList<Triple<Address, String, String>> addressList = new ArrayList<>(6);
        addressList.addAll(callCarInfo.getAddress());

        if (callCarInfo.isAddrChange()) {
            addressList.add(null);
        }

        // 有多組地址, 或有自行選址的選項
        if (addressList.size() > 1) {
            // A dropdown is shown only when there is more than one entry. With a single address
            // plus the edit entry, the dropdown still appears.
            textOrigAddr.setOnClickListener(v -> {
                PopupWindow window = new PopupWindow(this);
                // The width is 90 % of the text view, and the x offset is 5 %, which centres the
                // popup.
                window.setWidth((int) (v.getWidth() * 0.9));
                window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                View view = getLayoutInflater().inflate(R.layout.view_drop_callcar_address, null, false);
                ClickableRecyclerView listAddress = view.findViewById(R.id.list_address);

                window.setContentView(view);
                window.setBackgroundDrawable(null);
                window.setOutsideTouchable(true);

                CallcarAddressAdapter adapter = new CallcarAddressAdapter(this, addressList);
                listAddress.setAdapter(adapter);
                listAddress.setOnItemClickListener((recyclerView, position, id) -> {
                    // For a real address the position is saved. The null edit entry sits last, so
                    // saved positions always index the configured address list.
                    Triple<Address, String, String> addressInfo = adapter.getItem(position);

                    if (addressInfo != null) {
                        SharedPreferences prefs = getSharedPreferences("PickTeam", MODE_PRIVATE);
                        prefs.edit().putInt("callcar_address_index", position).apply();

                        // stop=false keeps the camera stop that follows from geocoding the chosen
                        // address again. Old nearby candidates are cleared because they belong to
                        // the previous point.
                        moveCamera(addressInfo.getFirst().getLocation(), false);
                        removeNearbyMarker();
                        updateAddr(addressInfo.getFirst(), addressInfo.getSecond(), addressInfo.getThird());
                    } else {
                        toEditPoint();
                    }

                    window.dismiss();
                });

                // The negative y offset places the popup above the view: its height plus 60 dp for
                // each item. With density 2, three items and a view 100 px high, the offset is
                // -(100 + 360) = -460 px.
                window.showAsDropDown(v, (int) (0.05 * v.getWidth()), (int) -(v.getHeight() + adapter.getItemCount() * 60 * getResources().getDisplayMetrics().density));
            });
        } else if (callCarInfo.isAddrChange()) {
            textOrigAddr.setOnClickListener(v -> toEditPoint());
        } else {
            // The address is fixed: the text is not clickable, and the right compound drawable
            // (index 2 of left, top, right, bottom) is removed.
            textOrigAddr.setClickable(false);
            Drawable[] drawables = textOrigAddr.getCompoundDrawables();
            textOrigAddr.setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
        }

        // 抓出上次選擇的地址
        SharedPreferences prefs = getSharedPreferences("PickTeam", MODE_PRIVATE);
        int position = prefs.getInt("callcar_address_index", 0);
        // Out-of-range or negative saved indexes fall back to 0. For example, a saved 4 with three
        // addresses gives 0. At least one configured address is needed.
        position = position >= app.getDispatchSettings().getCallCarInfo().getAddress().size() || position < 0 ? 0 : position;
        Triple<Address, String, String> addressInfo = callCarInfo.getAddress(position);

        // 點地在此
        moveCamera(addressInfo.getFirst().getLocation(), false);
        updateAddr(addressInfo.getFirst(), addressInfo.getSecond(), addressInfo.getThird());
    }

    public final void setupMap() {
        // 不可自訂地址
        if (!app.getDispatchSettings().getCallCarInfo().isAddrChange()) {
            return;
        }

        layoutMap.setVisibility(View.VISIBLE);
        MapsInitializer.initialize(this.getApplicationContext());

        SupportMapFragment mapFragment = addMapFragment();

        // The callback sets the car icons before mapView, then wires the UI settings and
        // listeners, centres on the current origin without geocoding and draws the origin marker.
        mapFragment.getMapAsync(googleMap -> {
            CAR_UNAVAILABLE_IMG = BitmapDescriptorFactory.fromResource(R.drawable.ic_car_state_unavailable);
            CAR_AVAILABLE_IMG = BitmapDescriptorFactory.fromResource(R.drawable.ic_car_state_available);
            CAR_OUT_OF_SERVICE_IMG = BitmapDescriptorFactory.fromResource(R.drawable.ic_car_state_out_of_service);
            CAR_UNKNOW_STATE_IMG = BitmapDescriptorFactory.fromResource(R.drawable.ic_car_state_unknown);

            mapView = googleMap;
            mapUiSettings();

            moveCamera(dispatchInfo.getOrigin().getLocation(), false);
            addOriginAddrMarker(dispatchInfo.getOrigin());
            registerLocationUpdate();
        });

        registerLocationUpdate();
    }

    public final SupportMapFragment addMapFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SupportMapFragment fragment = SupportMapFragment.newInstance();
        // replace() keeps a single map fragment in the container; commit is asynchronous, and
        // getMapAsync does not need it to finish.
        fragmentManager.beginTransaction().replace(R.id.map_container, fragment).commit();

        return fragment;
    }

    private void mapUiSettings() {
        // Camera listeners are attached here, so every later camera move goes through
        // isUpdateAddr.
        mapView.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle));

        UiSettings uiSettings = mapView.getUiSettings();
        mapView.setOnCameraMoveStartedListener(this::onCameraMoveStarted);
        mapView.setOnCameraMoveListener(this::onCameraMove);
        mapView.setOnCameraIdleListener(this::onCameraIdle);

        setMyLocation();
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        // Zoom is limited to levels 5 to 20; moveCamera's fixed level 17 falls inside this range.
        mapView.setMaxZoomPreference(20);
        mapView.setMinZoomPreference(5);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMapToolbarEnabled(false);

        // In this build the base map is turned off, and OfflineTileProvider supplies the tiles.
        if (TaxiApp.isTmcCallCar()) {
            mapView.setMapType(GoogleMap.MAP_TYPE_NONE);
            mapView.addTileOverlay(new TileOverlayOptions().tileProvider(new OfflineTileProvider()));
        }

        mapView.setOnMarkerClickListener(marker -> {
            long start = System.currentTimeMillis();
            // Tapping an Address candidate swaps it with the origin: the current origin becomes a
            // faded candidate marker, and the tapped address becomes the origin through the mtaxi
            // path, with no distance check. The tapped marker is then removed from the map and
            // from the list.
            if (marker.getTag() instanceof Address) {
                Marker origMarker = mapView.addMarker(new MarkerOptions().position(dispatchInfo.getOrigin().getLocation())
                        .icon(BitmapDescriptorFactory.fromResource(app.getLocaleStr().contains("zh") ? R.drawable.ic_nearby_marker : R.drawable.ic_nearby_marker_en))
                        .alpha(0.5f)
                        .zIndex(0.9f));
                origMarker.setTag(dispatchInfo.getOrigin());
                nearbyMarkers.add(origMarker);

                updateAddr((Address) marker.getTag());
                marker.remove();
                nearbyMarkers.remove(marker);
                long end = System.currentTimeMillis();
            } else if (marker.getTag() instanceof NearbyResult) {
                long nearStart = System.currentTimeMillis();

                new GetAddressFromPlaceIdUrl(app, new OnTaskCompleted<Address>() {
                    @Override
                    public void onTaskCompleted(Address address) {
                        long nearEnd = System.currentTimeMillis();
                        if (address != null) {
                            Marker origMarker = mapView.addMarker(new MarkerOptions().position(dispatchInfo.getOrigin().getLocation())
                                    .icon(BitmapDescriptorFactory.fromResource(app.getLocaleStr().contains("zh") ? R.drawable.ic_nearby_marker : R.drawable.ic_nearby_marker_en))
                                    .alpha(0.5f)
                                    .zIndex(0.9f));
                            origMarker.setTag(dispatchInfo.getOrigin());
                            nearbyMarkers.add(origMarker);

                            updateAddr(address);
                            marker.remove();
                            nearbyMarkers.remove(marker);
                            long end = System.currentTimeMillis();
                        }
                    }
                }).executeOnExecutor(Executors.newSingleThreadExecutor(), ((NearbyResult) marker.getTag()).getNextUrl());
            }
            // Returning true consumes the click, so the map does not apply its default
            // marker-click behaviour.
            return true;
        });
    }

    public final void registerLocationUpdate() {
        // 沒有權限不使用
        if (!checkLocationPermission()) {
            return;
        }

        if (mapView == null) {
            return;
        }

        LocationRequest locationRequest = LocationRequest.create();
        // High-accuracy fixes are requested every 5000 ms and delivered to locationCallback on the
        // main thread.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000);

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    public final void unregisterLocationUpdate() {
        // Exceptions are swallowed, including the NullPointerException thrown when locationClient
        // was never assigned because registration never happened.
        try {
            locationClient.removeLocationUpdates(locationCallback);
        } catch (Exception ignored) {
        }
    }

    public final void setMyLocation() {
        if (mapView == null) {
            return;
        }

        // The my-location layer follows the current permission state, since enabling it without
        // permission is not allowed.
        if (checkLocationPermission()) {
            mapView.setMyLocationEnabled(true);
        } else {
            mapView.setMyLocationEnabled(false);
        }
    }

    public final Triple<Address, String, String> getDefaultAddr() {
        CallCarInfo callCarInfo = app.getDispatchSettings().getCallCarInfo();

        // 抓出上次選擇的地址
        SharedPreferences prefs = getSharedPreferences("PickTeam", MODE_PRIVATE);
        // Same index rule as setupAddress: an out-of-range saved index falls back to the first
        // configured address.
        int position = prefs.getInt("callcar_address_index", 0);
        position = position >= app.getDispatchSettings().getCallCarInfo().getAddress().size() || position < 0 ? 0 : position;

        return callCarInfo.getAddress(position);
    }

    // 地圖開始移動
    private void onCameraMoveStarted(int reason) {
        // 等待點列表更新時, 不移除出發點
        if (!isUpdateAddr) return;

        removeOriginAddrMarker();
    }

    // 面板拖動中
    private void onCameraMove() {
        showCenterCoordinate();
    }

    // 未拖動面板
    private void onCameraIdle() {
        // Cars are refreshed on every stop, including stops caused by the code; samePoint filters
        // out unchanged centres.
        getCarList();

        // 等待點列表更新時, 不重新取址
        if (!isUpdateAddr) {
            isUpdateAddr = true;
            return;
        }

        // For a user drag, the old candidates are cleared, a searching hint is shown and the new
        // centre is geocoded.
        removeNearbyMarker();
        textOrigAddr.setText(app.getString(R.string.map_main_hint_address));
        updateAddr(mapView.getCameraPosition().target);
    }

    /**
     * Passes stop=true, so the resulting camera stop is geocoded as if the user had moved the map.
     */
    public final void moveCamera(LatLng latLng) {
        moveCamera(latLng, true);
    }

    // 移動到指定點
    public final void moveCamera(LatLng latLng, boolean stop) {
        // google map尚未初始化
        if (mapView == null || latLng == null) return;

        // stop becomes isUpdateAddr: false marks the coming camera stop as one caused by the code.
        // The zoom is fixed at 17.
        isUpdateAddr = stop;
        mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
    }

    // 新增出發點
    public final void addOriginAddrMarker(Address origin) {
        // The old origin marker is removed first, so at most one is shown. Its snippet carries the
        // display text, and the view is refitted afterwards.
        removeOriginAddrMarker();
        originMarker = mapView.addMarker(new MarkerOptions().position(origin.getLocation())
                .icon(BitmapDescriptorFactory.fromResource(app.getLocaleStr().contains("zh") ? R.drawable.ic_origin_marker : R.drawable.ic_origin_marker_en))
                .zIndex(1.0f)
                .snippet(origin.getDisplay()));
        zoomToFit();
    }

    // 移除出發點
    public final void removeOriginAddrMarker() {
        if (originMarker != null) {
            originMarker.remove();
        }
    }

    // 移除附近點
    public final void removeNearbyMarker() {
        // The list is cleared as well as the markers, so zoomToFit and the click handler never see
        // removed markers.
        for (Marker marker : nearbyMarkers) {
            marker.remove();
        }
        nearbyMarkers.clear();
    }

    // 移除車輛
    public final void removeCarMarker() {
        for (Marker marker : carMarkers) {
            marker.remove();
        }
        carMarkers.clear();
    }

    // 拖動中清除地址文字
    public final void showCenterCoordinate() {
        if (mapView != null) {
            // The address text is cleared only during user drags, so moves made by the code keep
            // the current address visible.
            if (isUpdateAddr) {
                textOrigAddr.setText(null);
            }
        }
    }

    private void updateAddr(LatLng position) {
        doPositionToAddress(position);
    }

    private void doPositionToAddress(LatLng position) {
        // Only the newest lookup may report; an older one still running is cancelled. The 7 s hint
        // countdown restarts for each lookup.
        if (getOrigAddr != null && getOrigAddr.getStatus() == AsyncTask.Status.RUNNING) {
            getOrigAddr.cancel(true);
        }
        positionToAddressCountDown();

        getOrigAddr = new ReverseGeocoding(app, data -> {
            // A null result leaves the timer running, so the countdown hint appears after 7 s.
            // Otherwise the nearby addresses are drawn first, and the address goes through the
            // source-dependent checks in updateAddr(Address, boolean).
            if (data != null) {
                positionToAddressTimer.cancel();
                getNearby(data.getNearbyResult());
                updateAddr(data.getAddress(), data.isFromMtaxiApi());
            }
        }, app.getMapApiSetting().getType());
        getOrigAddr.executeOnExecutor(Executors.newSingleThreadExecutor(), position);
    }

    public final void positionToAddressCountDown() {
        // Cancelling before starting makes each lookup get the full 7 s instead of the time left
        // from an earlier one.
        positionToAddressTimer.cancel();
        positionToAddressTimer.start();
    }

    public final void getNearby(LatLng position) {
        // Nothing happens for a null position, and the current address text stays.
        if (position == null) {
            return;
        }

        if (getNearby != null && getNearby.getStatus() == AsyncTask.Status.RUNNING) {
            getNearby.cancel(true);
        }
        // The first result is resolved and becomes the origin through updateAddr(Address), which
        // trusts it, so this chain does not lead back here. The remaining results become candidate
        // markers. An empty or null result shows the failure text.
        getNearby = new GetNearby(app, data -> {
            if (data != null && data.size() != 0) {
                removeNearbyMarker();

                new GetAddressFromPlaceIdUrl(app, address -> {
                    if (address != null) {
                        updateAddr(address);
                    }
                }).executeOnExecutor(Executors.newSingleThreadExecutor(), data.get(0).getNextUrl());
                // The first entry is removed after its URL has been handed to the lookup, so it is
                // not also drawn as a candidate.
                data.remove(0);

                for (NearbyResult result : data) {
                    addNearbyMarker(result);
                }
                zoomToFit();
            } else {
                textOrigAddr.setText(app.getString(R.string.map_main_address_fail));
            }
        });
        getNearby.executeOnExecutor(Executors.newSingleThreadExecutor(), position);
    }

    /**
     * Reached only from reverse geocoding started by onCameraIdle, where mapView is set. Each
     * address becomes an Address-tagged candidate, and the view is refitted after each marker is
     * added.
     */
    private void getNearby(ArrayList<Address> list) {
        if (list != null) {
            for (Address address : list) {
                Marker marker = mapView.addMarker(new MarkerOptions().position(address.getLocation())
                        .title(address.getDisplay())
                        .icon(BitmapDescriptorFactory.fromResource(app.getLocaleStr().contains("zh") ? R.drawable.ic_nearby_marker : R.drawable.ic_nearby_marker_en))
                        .alpha(0.5f)
                        .zIndex(0.9f));
                marker.setTag(address);
                nearbyMarkers.add(marker);
                zoomToFit();
            }
        }
    }

    public final void addNearbyMarker(NearbyResult data) {
        if (mapView == null)
            return;

        // Tagged with the raw NearbyResult, so its address is resolved only when the marker is
        // tapped.
        Marker marker = mapView.addMarker(new MarkerOptions().position(data.getLocation())
                .title(data.getAddress() + ", " + data.getName())
                .icon(BitmapDescriptorFactory.fromResource(app.getLocaleStr().contains("zh") ? R.drawable.ic_nearby_marker : R.drawable.ic_nearby_marker_en))
                .alpha(0.5f)
                .zIndex(0.9f));
        marker.setTag(data);
        nearbyMarkers.add(marker);
    }

    public final void getCarList() {
        if (mapView == null) return;

        LatLng center = mapView.getCameraPosition().target;
        // The first call always fetches, because samePoint is false for a null last position.
        if (samePoint(center, lastPositionDoCarList)) {
            return;
        }

        if (getCarList != null && getCarList.getStatus() == AsyncTask.Status.RUNNING) {
            getCarList.cancel(true);
        }
        // Old car markers are removed before the request, so none are shown while the fetch runs.
        removeCarMarker();

        getCarList = new GetCarList(app, new OnTaskCompleted<ArrayList<GmapMainBean>>() {
            @Override
            public void onTaskCompleted(ArrayList<GmapMainBean> data) {
                // The first two cars are always drawn. The rest are drawn only when the device is
                // within the configured map GPS distance of the map centre, or when the member is
                // a test user. For example, with a 3000 m limit, a device 5 km away and six cars,
                // only two markers appear.
                int distance = (int) LocationUtil.getDistance(myLocation, center);

                for (int i = 0; i < data.size(); i++) {
                    if (i < 2 // 最少兩台的權利
                                    || distance <= app.getDispatchSettings().getMapGpsDistance() // 定位裝置還在設定距離內
                                    || app.getMemberProfile().isTestUser()) { // 是測試者
                        GmapMainBean bean = data.get(i);

                        // Each marker is built inside its own try, so one bad entry does not stop
                        // the rest from being drawn.
                        try {
                            MarkerOptions markerOptions = new MarkerOptions().position(bean.getLatLng());

                            // 依車輛狀態決定圖示
                            switch (bean.getCarState()) {
                                case "1":
                                    markerOptions.icon(CAR_AVAILABLE_IMG);
                                    break;

                                case "2":
                                    markerOptions.icon(CAR_UNAVAILABLE_IMG);
                                    break;

                                case "8":
                                    markerOptions.icon(CAR_UNAVAILABLE_IMG);
                                    break;

                                case "9":
                                    markerOptions.icon(CAR_AVAILABLE_IMG);
                                    break;

                                case "a":
                                    markerOptions.icon(CAR_OUT_OF_SERVICE_IMG);
                                    break;

                                case "0":
                                case "3":
                                case "4":
                                case "5":
                                case "6":
                                case "7":
                                default:
                                    markerOptions.icon(CAR_UNKNOW_STATE_IMG);
                                    break;
                            }

                            Marker marker = mapView.addMarker(markerOptions);

                            carMarkers.add(marker);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // The request carries the selected business's fleet ids and the centre coordinates.
        getCarList.executeOnExecutor(Executors.newSingleThreadExecutor(), getCarList.new Request(dispatchInfo.getSelectedBusiness().getFleetId(), dispatchInfo.getSelectedBusiness().getBfleetId(), center.latitude, center.longitude));
        // The centre is recorded when the request starts, not when it finishes, so a cancelled or
        // failed request is not repeated for the same centre.
        lastPositionDoCarList = center;
    }

    public final boolean samePoint(LatLng point1, LatLng point2) {
        if (point1 == null || point2 == null) return false;

        // Coordinates are scaled by 1E6 and truncated, so points that match to the sixth decimal
        // degree count as equal. For example, latitudes 25.0330001 and 25.0330009 both become
        // 25033000.
        boolean isSamePlong = ((int) (point1.longitude * 1E6)) == ((int) (point2.longitude * 1E6));
        boolean isSamePlat = ((int) (point1.latitude * 1E6)) == ((int) (point2.latitude * 1E6));
        return isSamePlong && isSamePlat;
    }

    private void updateAddr(Address address) {
        // Marks the address as coming from the mtaxi API, so only the null checks apply and no
        // nearby search is started.
        updateAddr(address, true);
    }

    public final void updateAddr(Address address, boolean fromMtaxiApi) {
        // 取址API無傳回資料
        if (address == null || address.getLocation() == null || (!fromMtaxiApi && address.getNumber().isEmpty())) {
            getNearby(mapView.getCameraPosition().target);
            return;
        }

        // 不是 mtaxi API 傳回值 且 地圖中心與傳來的點距離不在300公尺內，取附近點修正
        if (!fromMtaxiApi && !(LocationUtil.getDistance(mapView.getCameraPosition().target, address.getLocation()) <= 300)) {
            getNearby(address.getLocation());
            return;
        }

        // Plain lookups carry no description and no setId, so they keep the other points and clear
        // any earlier description.
        updateAddr(address, "", "");
    }

    public final void updateAddr(Address address, String desc, String setId) {
        ArrayList<Address> points = dispatchInfo.getPoint();

        // 有 setId 時, 以新的點列表取代
        if (setId != null && setId.length() > 0) {
            points = new ArrayList<>(1);
            points.add(address);
        }
        // 否則取代第一筆
        else {
            points.set(0, address);
        }

        // The description is stored as the call-car part of the driver message, and
        // setDriverMessage puts it first.
        dispatchInfo.setExtraMessageCallcar(desc);
        dispatchInfo.setSetId(setId);
        updateAddr(points);
    }

    public final void updateAddr(ArrayList<Address> points) {
        // Every address change ends here: dispatchInfo, the address text, the driver message and
        // the service tabs are updated together. The tabs are rebuilt because service availability
        // depends on the origin.
        dispatchInfo.setPoint(points);
        textOrigAddr.setText(dispatchInfo.getOrigin().getDisplay());
        setDriverMessage();
        setService(dispatchInfo.getOrigin().getLocation());

        // Markers and camera are updated only when the map exists.
        if (mapView != null) {
            addOriginAddrMarker(dispatchInfo.getOrigin());
            zoomToFit();
        }
    }

    public final void setDriverMessage() {
        StringBuilder msg = new StringBuilder();

        // 有預設訊息
        if (dispatchInfo.getDriverText() != null && dispatchInfo.getDriverText().size() > 0) {
            if (msg.length() > 0) msg.append("，");
            msg.append(UiHelper.Map2Str(dispatchInfo.getDriverText()));
        }

        // 有外部帶入訊息
        if (dispatchInfo.getExtraMessage() != null && dispatchInfo.getExtraMessage().length() > 0) {
            if (msg.length() > 0) msg.append("，");
            msg.append(dispatchInfo.getExtraMessage());
        }

        // 招呼訊息的時間在十分鐘內才帶入
        long extMsgHailtime = app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getLong("scheme_hail_time", 0L);
        if (dispatchInfo.getExtraMessageHail() != null && dispatchInfo.getExtraMessageHail().length() > 0 && System.currentTimeMillis() - extMsgHailtime <= 10 * 60 * 1000) {
            if (msg.length() > 0) msg.append("，");
            msg.append(dispatchInfo.getExtraMessageHail());
        }

        if (dispatchInfo.getExtraMessageCallcar() != null && dispatchInfo.getExtraMessageCallcar().length() > 0) {
            if (msg.length() > 0) msg.insert(0, "，");
            msg.insert(0, dispatchInfo.getExtraMessageCallcar());
        }
        btnDrvMsg.setText(msg);
    }

    public final void toEditPoint() {
        Intent intent = new Intent(this, PlaceActivity.class);
        Bundle bundle = new Bundle();
        // The current points, canned texts and outside message are handed over; the result comes
        // back under request code 0, which this class leaves to the superclass.
        bundle.putSerializable("point", dispatchInfo.getPoint());

        // 0=出發地輸入狀態
        bundle.putInt("target", 0);
        bundle.putSerializable("disp_msg", dispatchInfo.getDriverText());
        bundle.putString("addr_desc", dispatchInfo.getExtraMessage());
        intent.putExtras(bundle);

        startActivityForResult(intent, 0);
    }

    private void toCallCar() {
        toCallCar(false);
    }

    public final void toCallCar(boolean isSearchFail) {
        // 沒有點也不用叫車
        if (dispatchInfo.getPoint().size() == 0) {
            return;
        }

        Intent intent = new Intent(this, CallCarActivityForCallCar.class);
        Bundle bundle = new Bundle();
        // All extras of the intent that started this screen are forwarded first, so the
        // dispatchInfo written after them wins on a name clash. The result comes back under
        // request code 7.
        Bundle extra = getIntent().getExtras();
        if (extra != null) bundle.putAll(extra);
        bundle.putSerializable("dispatchInfo", dispatchInfo);

        // 傳給選車頁, 是否是從搜尋車輛失敗跳轉過來的
        if (isSearchFail) {
            bundle.putBoolean("search_fail", true);
        }
        intent.putExtras(bundle);

        startActivityForResult(intent, 7);
    }

    public final void toCallCaseLogin(CallCaseLoginState loginState) {
        Intent intent = new Intent(this, ActivityCallCaseLogin.class);
        Bundle bundle = new Bundle();
        // loginState is null when no stored credentials were found, or it is the result of the
        // automatic login.
        bundle.putSerializable("callCaseLoginState", loginState);
        intent.putExtras(bundle);

        startActivityForResult(intent, 11);
    }

    public final void zoomToFit() {
        long start = System.currentTimeMillis();

        // The radius is the distance from the map centre to the near-left corner of the visible
        // region.
        double radius = getMapRadius();

        // 中心與原點距離
        double distance = LocationUtil.getDistance(mapView.getCameraPosition().target, dispatchInfo.getOrigin().getLocation());

        // 假設最遠點是原點
        LatLng latLng = dispatchInfo.getOrigin().getLocation();

        // 將其他附近點與中心的距離一併比較，取最遠距離
        for (Marker marker : nearbyMarkers) {
            double farthest = LocationUtil.getDistance(mapView.getCameraPosition().target, marker.getPosition());
            if (farthest > distance) {
                distance = farthest;
                latLng = marker.getPosition();
            }
        }


        // The camera is refitted only when the farthest point lies beyond half the radius. For
        // example, with a 600 m radius, a candidate 350 m away triggers a fit and one 250 m away
        // does not.
        if (distance > radius * 0.5) {
            // 以目前畫面中心把最遠點對稱轉過去，再建最遠邊界
            double cenLat = mapView.getCameraPosition().target.latitude;
            double cenLng = mapView.getCameraPosition().target.longitude;

            // The farthest point is mirrored through the centre, so the bounds stay centred on the
            // current view. For example, centre (25.0, 121.5) and farthest point (25.01, 121.52)
            // give the mirror (24.99, 121.48).
            LatLng beTransbound = new LatLng(cenLat - (latLng.latitude - cenLat), cenLng - (latLng.longitude - cenLng));

            LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();
            latLngBounds.include(latLng);
            latLngBounds.include(beTransbound);

            // The padding equals the height of the origin icon, which keeps the edge markers clear
            // of the map border.
            int pading = getResources().getDrawable(R.drawable.ic_confirm_origin).getIntrinsicHeight();

            try {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), pading);
                // The animated move that follows is marked as caused by the code, so its camera
                // stop does not start another lookup. If building or animating throws, the
                // exception is ignored and the camera stays where it is.
                isUpdateAddr = false;
                mapView.animateCamera(cameraUpdate);
            } catch (Exception ignored) {
            }
        }

        long end = System.currentTimeMillis();
    }

    private int getMapRadius() {
        LatLng center = mapView.getCameraPosition().target;
        // A null centre gives a radius of 0, so any positive distance in zoomToFit counts as
        // beyond half of it.
        if (center == null) {
            return 0;
        }
        return (int) LocationUtil.getDistance(mapView.getProjection().getVisibleRegion().nearLeft, center);
    }
}
