/*
 * Shows a ride that already has a car assigned: a map with the car and route, plus a slide panel
 * with driver, fare, payment and stop details. init reads preferences, fills the panel through
 * initCarInfo and adds a map fragment. When the map becomes ready, it builds the marker icons and
 * sets the style, camera and info window. initCarInfo may open a no-meter fare alert or ask for a
 * pre-fare, and it places the car marker after a short delay. Fields such as mapView, carInfo,
 * dispatchState and the icons are filled in separate callbacks, so code that reads them checks for
 * null first. Tapping the map or starting a camera move shrinks the ad pager back from its
 * original size.
 */
package com.obtetec.gettaxi.callcar;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.ViewId;
import com.obtetec.gettaxi.adapter.AdViewPagerAdapter;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.Welfare;
import com.obtetec.gettaxi.chatting.utils.ChatManager;
import com.obtetec.gettaxi.chatting.utils.MqttManager;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.CarInfo;
import com.obtetec.gettaxi.data.DispatchState;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.data.PayState;
import com.obtetec.gettaxi.data.PreFare;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.DrawableUtil;
import com.obtetec.util.JDialog;
import com.obtetec.util.LocationUtil;
import com.obtetec.util.StrikeThroughSpanTextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal", "Convert2Lambda"})
public class OnCar extends DispatchActivity implements
        GoogleMap.OnCameraMoveStartedListener {

    // Request code for the PlaceActivity launched from the stop list, so its result can be told
    // apart from other activity results.
    private final static int DIALOG_INPUT_DEST = 1;

    // Read from the "dispatchPayUi" key of the BusSetting preferences in init, with 0 when the key
    // is absent.
    public int dispatchPayUi;
    // True when the dispatch state's read-only value equals "1"; it turns off stop editing in the
    // point list.
    public boolean readOnly;

    // Used together with readOnly and the TWDD flag to decide whether the stop rows can be clicked
    // for editing.
    public boolean paySuccess;

    // The single car marker; the old one is removed before a new one is added, so only one car
    // icon is on the map.
    public Marker carMarker;
    // Marker icons are built inside onMapReady and stay null until the map callback has run.
    public BitmapDescriptor CAR_IMG, ORIGNIN_POSITION_IMG, DESTINATION_POSITION_IMG, POINT_POSITION_IMG, ORIGNIN_POSITION_ARRIVED_IMG, DESTINATION_POSITION_ARRIVED_IMG, POINT_POSITION_ARRIVED_IMG;

    public AdViewPagerAdapter adViewPagerAdapter;

    // Set to true once the map is ready, just before doDirection draws the route.
    public boolean isUpdateMarker;

    // Set to true in initCarInfo before doDirection, so that call may move the camera.
    public boolean isUpdateCamera;

    // Reset to null in initCarInfo before doDirection, so the route is worked out again.
    public ArrayList<PolylineOptions> polylineOptionList;

    public MtaxiButton btnCallCS;
    public MtaxiButton btnOffset;
    public SharedPreferences businessSetting;
    public CameraUpdate cameraUpdate;
    public CarInfo carInfo;
    public DispatchState dispatchState;
    public LinearLayout layoutPoint;
    public SupportMapFragment mapFragment;
    public GoogleMap mapView;
    public PayState payState;
    public SharedPreferences pickTeamSetting;
    public PreFare preFare;
    public TextView textFare;
    public StrikeThroughSpanTextView textOriginalFare;
    public TextView textPaymethod;
    public TextView textPreFarePrice;
    public TextView textTime;
    public TextView textUserName;
    public TextView textUserPhone;
    public TextView textWid;
    public Work work;

    // Checked before the no-meter fare alert is shown, so the alert is not repeated.
    public boolean isShowNoneMeterAlert = false;
    // Makes sure the history record's pre-fare flag is written at most once for this activity
    // instance.
    public boolean isNotUpdateIsPreFare = false;
    public GradientDrawable drawable = new GradientDrawable();

    // The order matters: initCarInfo writes pay_state_stamp into businessSetting, so the
    // preferences load first, and addMapFragment must create mapFragment before getMapAsync is
    // called on it.
    private void init() {
        pickTeamSetting = getSharedPreferences("PickTeam", 0);
        businessSetting = getSharedPreferences("BusSetting", 0);
        // Clears the pay success and pay failure alert flags each time the screen is set up.
        businessSetting.edit().putBoolean("isShowPaySuccessAlert", false).apply();
        businessSetting.edit().putBoolean("isShowPayFailureAlert", false).apply();
        dispatchPayUi = businessSetting.getInt("dispatchPayUi", 0);
        // Clears the shared static no-meter fare alert reference before this screen may show a new
        // one.
        BaseActivity.noMeterFareAlert = null;
        setAdMediaHaveCar();
        initCarInfo();
        addMapFragment();
        onFocusWorkGetState();
        ChatManager.getInstance().setActivity(this);
        // When MQTT is not connected but a topic list is known, only MqttManager.getInstance() is
        // called; its return value is not used.
        if (!MqttManager.getInstance().isConnected() && ChatManager.getInstance().getMqttInfoItem() != null && ChatManager.getInstance().getMqttInfoItem().get_topic_list() != null) {
            MqttManager.getInstance();
        }
        showInDispatchInfo();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Runs after the map is available, because the Maps SDK must be initialized before
                // BitmapDescriptor objects can be created.
                CAR_IMG = UiHelper.bitmapDescriptorFromVector(OnCar.this, R.drawable.ic_car);
                mapView = googleMap;
                ORIGNIN_POSITION_IMG = DrawableUtil.bitmapDescriptorFromVector(OnCar.this, R.drawable.marker_origin);
                DESTINATION_POSITION_IMG = DrawableUtil.bitmapDescriptorFromVector(OnCar.this, R.drawable.marker_destination);
                POINT_POSITION_IMG = DrawableUtil.bitmapDescriptorFromVector(OnCar.this, R.drawable.marker_point);
                ORIGNIN_POSITION_ARRIVED_IMG = DrawableUtil.bitmapDescriptorFromVector(OnCar.this, R.drawable.marker_origin_arrived);
                DESTINATION_POSITION_ARRIVED_IMG = DrawableUtil.bitmapDescriptorFromVector(OnCar.this, R.drawable.marker_destination_arrived);
                POINT_POSITION_ARRIVED_IMG = DrawableUtil.bitmapDescriptorFromVector(OnCar.this, R.drawable.marker_point_arrived);
                mapUiSettings();
                mapView.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // A map tap shrinks the ad pager, but only when resizing is enabled and
                        // the pager is still at its original size.
                        if (mapView != null) {
                            if (adViewPagerAdapter != null) {
                                if (adViewPagerAdapter.isEnableHaveCarChangeSize() && adViewPagerAdapter.isHaveCarOriginalSize()) {
                                    adViewPagerAdapter.setHaveCarOriginalSize(false);
                                }
                            }
                        }
                    }
                });
                mapView.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(OnCar.this, R.raw.mapstyle));
                // The camera goes to the current location, or a default, at zoom 17 when any
                // location provider is on. Otherwise it goes to the car's location. With neither,
                // the camera is not moved.
                if (UiHelper.isAnyProvider(OnCar.this)) {
                    cameraUpdate = CameraUpdateFactory.newLatLngZoom(LocationUtil.getCurrentLatLngOrDefault(OnCar.this), 17f);
                    moveCamera(cameraUpdate);
                } else if (carInfo != null && carInfo.getLocation() != null) {
                    cameraUpdate = CameraUpdateFactory.newLatLngZoom(carInfo.getLocation(), 17f);
                    moveCamera(cameraUpdate);
                }
                // Marker updates are turned on only now, when the icons exist, and then
                // doDirection draws the route and markers.
                isUpdateMarker = true;
                doDirection();
                mapView.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        if (marker.getTitle() != null) {
                            if (marker.getTitle().length() > 0) {
                                View infoWindow = getLayoutInflater().inflate(R.layout.customwindow_oncar, null);
                                TextView textMinute = (TextView) infoWindow.findViewById(ViewId.text_minute);
                                TextView textAddress = (TextView) infoWindow.findViewById(ViewId.text_address);
                                textMinute.setText(marker.getTitle() + "\n" + app.getString(R.string.on_car_arrive_time));
                                if (dispatchState.getDestination() != null) {
                                    textAddress.setText(
                                            dispatchState.getDestination().getLocaleDisplay().length() > 0 ?
                                                    dispatchState.getDestination().getLocaleDisplay() : dispatchState.getDestination().getDisplay());
                                }
                                return infoWindow;
                            }
                        }
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });
            }
        });
        setupChatMsgButton();
        setReadOnlySetting();
        setChatIsBookWithWid();
        setCurrentActivity(this);
        // The work id label is shown only when the focused work has an id; the text comes from the
        // work field filled in by initCarInfo.
        if (app.getFocusWork() != null && app.getFocusWork().getWorkId() != null) {
            textWid.setVisibility(View.VISIBLE);
            textWid.setText(work.getWorkId());
        }
        // The help button reads "online CS" when Zendesk is enabled in the dispatch settings, and
        // "call CS" otherwise.
        btnCallCS.setText(
                app.getDispatchSettings().isZendeskEnable()?
                        app.getString(R.string.travel_help_online_cs):
                        app.getString(R.string.slide_call_cs));
        // Clears the stored coupon timestamp each time the screen is set up.
        app.getSharedPreferences("PickTeam", 0).edit().putString("couponTimeStamp","").apply();
    }

    private void addMapFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // A new map fragment is created on each call and replaces whatever is in map_container.
        mapFragment = SupportMapFragment.newInstance();
        fm.beginTransaction().replace(ViewId.map_container, mapFragment).commit();
    }

    @SuppressWarnings("deprecation")
    private void initCarInfo() {
        // With no focused work, or a work with an empty id, changeView takes over. carInfo,
        // dispatchState and payState then stay unset, which is why later callbacks check them for
        // null.
        work = app.getFocusWork();
        if (work == null || work.getWorkId().length() == 0) {
            changeView();
        } else {
            setMoreCar();
            carInfo = work.getCarInfo();
            dispatchState = work.getDispatchState();
            payState = work.getPayState();
            if (dispatchState != null) {
                showEditDest(dispatchState.getPoint());
            }
            // Stores the pay state time under "pay_state_stamp" so later pay state changes can be
            // compared with it.
            if (payState != null && payState.getStateTime() != null) {
                businessSetting.edit().putString("pay_state_stamp", work.getPayState().getStateTime()).apply();
            }
            // Read-only is looked up in the app's work list by this work's id, not taken from the
            // focused work object.
            readOnly = app.getWorkList().get(work.getWorkId()).getDispatchState().getReadOnly().equals("1");
            btnOffset.setVisibility(payState.isOffsetEnable() ? View.VISIBLE : View.GONE);

            // Formats the car-found time as year/month/day with 24-hour hours and minutes, in the
            // device's default locale.
            SimpleDateFormat sdformat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
            textTime.setText(sdformat.format(dispatchState.getCarFoundTime()));

            // Pixel sizes come from dp times density. At density 2, the dash line is 1 px high,
            // with a 70 px left margin and a 30 px right margin.
            float d = getResources().getDisplayMetrics().density;

            LinearLayout.LayoutParams dashLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5 * d));
            dashLineParams.setMargins((int) (35 * d), 0, (int) (15 * d), 0);

            // Existing rows are removed first, so calling this again does not duplicate the stop
            // list.
            layoutPoint.removeAllViews();
            UiHelper.setLayoutPoint(layoutPoint, dispatchState.getPoint(),
                    !readOnly && !paySuccess && !dispatchState.isTwdd(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View w) {
                            // A booked ride, meaning one with a non-empty book value, cannot
                            // change its stops; a dialog says so instead of opening the editor.
                            if (dispatchState != null && dispatchState.getBook() != null && dispatchState.getBook().length() > 0) {
                                JDialog.showDialog(OnCar.this, app.getString(R.string.note), app.getString(R.string.car_coming_change_point_disable), -1, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                            } else {
                                Intent intent = new Intent(OnCar.this, PlaceActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("point", dispatchState.getPoint());
                                bundle.putSerializable("pre_fare", dispatchState.getPreFare());
                                bundle.putSerializable("bfleetId", dispatchState.getBfleetId());
                                // The first stop the editor leaves open is the arrived-point count
                                // minus one, but at least 1 when nothing is reached yet. For
                                // example, 0 gives 1 and 3 gives 2.
                                bundle.putInt("disable_point", dispatchState.getArrivePoint() == 0 ? 1 : dispatchState.getArrivePoint() - 1);
                                bundle.putBoolean("isOriginLock", true);
                                // The origin is always locked. Middle stops are locked for a meter
                                // call-car that has a meter discount.
                                bundle.putBoolean("isMidLock", dispatchState.isMeterCallCar() && dispatchState.isMeterDiscount());
                                // The destination is locked in two cases, since && binds tighter
                                // than ||. The first is a meter call-car that allows destination
                                // editing on a car with no meter. The second is a non-meter
                                // call-car that already has both a pre-fare and a destination.
                                bundle.putBoolean(
                                        "isDestLock",
                                        dispatchState.isMeterCallCar() && dispatchState.isCallCarEditDest() && carInfo.getMeter().equals(CarInfo.METER_NONE) ||
                                                !dispatchState.isMeterCallCar() && dispatchState.getPreFare() != null && dispatchState.getDestination() != null
                                );
                                intent.putExtras(bundle);

                                startActivityForResult(intent, DIALOG_INPUT_DEST);
                            }
                        }
                    });
            getOffCarAudio();
            setDriverInfo();
            setPreFareInfo();
            setPayHint();
            showContactDriver();
            // Waits for the slide panel's first layout, so the map padding and camera use its
            // measured size. The listener removes itself, so this runs only once.
            final NestedScrollView slideLayout = ((NestedScrollView) findViewById(ViewId.view_slide_menu));
            if (slideLayout != null) {
                ViewTreeObserver vto = slideLayout.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        setMapPadding();
                        setCameraUpdate();
                        //noinspection deprecation
                        slideLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (adViewPagerAdapter != null) {
                            adViewPagerAdapter.setHaveCarOriginalSize(false);
                        }
                    }
                });
            }

            // Pay method 1 uses a stored card or third-party pay, 8 a reimbursed card
            PayCardBean card = null;
            if (payState.getPaymethod() == 1) {
                PayDB db = new PayDB(app);
                db.open();
                // A non-empty V2 pay id means a third-party payment, looked up by id. Otherwise
                // the card is found by its encoded number.
                if (payState.getPaymethodV2().length() > 0) {
                    card = db.getThirdPayByPayId(payState.getPaymethodV2());
                } else {
                    card = db.getCreditCardByEncodeNum(payState.getEncodeCardNo());
                }
                db.close();
            } else if (payState.getPaymethod() == 8 &&
                    businessSetting.contains("reimbursedCardNum") &&
                    businessSetting.getString("reimbursedCardNum", "").length() > 0) {
                PayDB db = new PayDB(app);
                db.open();
                card = db.getCreditCardByNum(businessSetting.getString("reimbursedCardNum", ""));
                db.close();
            }
            UiHelper.setPaymethodView(app, textPaymethod, new PayMethod(payState.getPaymethod(), ""), card, false, new Welfare(payState.getWelfare(), payState.getWelfareUrl()));
            // Adds the bonus label after the pay method text. Without a bonus, only a trailing
            // space is added.
            textPaymethod.setText(String.format("%s %s", textPaymethod.getText(),
                    work.getPayState().isBonus() ? app.getString(R.string.car_coming_paymethod_use_bonus) : ""));
            textUserName.setText(app.getMemberProfile().getName());
            textUserPhone.setText(app.getPhone());
            isUpdateCamera = true;
            polylineOptionList = null;
            doDirection();
            showOnCarDialog();
            // The no-meter alert is shown only for a car whose meter is METER_NONE, when the alert
            // has not been shown and the user has not agreed to no-meter fares. If a pre-fare
            // exists, the alert names the last stop.
            if (dispatchState != null) {
                if (carInfo.getMeter() != null &&  carInfo.getMeter().equals(CarInfo.METER_NONE) &&
                                !isShowNoneMeterAlert &&
                                !app.isAgreeNoMeterFare()) {
                    if (dispatchState.getPreFare() != null) {
                        preFare = dispatchState.getPreFare();
                        showNoneMeterAlert(dispatchState.getPoint().get(dispatchState.getPoint().size() - 1).getLocaleDisplay().length() > 0 ?
                                dispatchState.getPoint().get(dispatchState.getPoint().size() - 1).getLocaleDisplay() :
                                dispatchState.getPoint().get(dispatchState.getPoint().size() - 1).getDisplay());
                    } else if (dispatchState.getPreFare() == null) {
                        // The stop list is copied before hidden stops are removed, so the dispatch
                        // state's own list is not changed.
                        ArrayList<Address> addresses = new ArrayList<>();
                        addresses.addAll(dispatchState.getPoint());
                        for (Iterator<Address> iterator = addresses.iterator(); iterator.hasNext(); ) {
                            Address address = iterator.next();
                            if (!address.isVisible()) {
                                iterator.remove();
                            }
                        }
                        // A pre-fare is requested only when at least two stops are visible and the
                        // destination latitude is above 0. Otherwise the alert is shown with an
                        // empty address.
                        if (dispatchState != null && addresses.size() >= 2 && dispatchState.getDestination() != null && dispatchState.getDestination().getLocation().latitude > 0) {
                            getPreFare();
                        } else {
                            showNoneMeterAlert("");
                        }
                    }
                }
            }

            showCouponAndTip();
            if (work.getPayState().getOffset() != null && work.getPayState().getOffset().getName().length() > 0) {
                btnOffset.setText(work.getPayState().getOffset().getName());
            } else {
                btnOffset.setText(app.getString(R.string.slide_call_offset_select));
            }

            // A positive pre-fare marks this work's history record as pre-fared, and the flag
            // stops the write from happening again.
            if (carInfo != null) {
                if (dispatchState != null &&
                        dispatchState.getPreFare() != null &&
                        dispatchState.getPreFare().getFare() > 0 &&
                        !isNotUpdateIsPreFare) {
                    HistoryDb db = new HistoryDb(this);
                    db.open();
                    db.updateIsPreFare(work.getWorkId(), true);
                    db.close();
                    isNotUpdateIsPreFare = true;
                }
            }
            // When both the pre-fare price and the offset button are visible, the three fare
            // labels drop to text size 14 so the row stays compact.
            if (textPreFarePrice.isShown() && btnOffset.isShown()){
                textFare.setTextSize(14);
                textOriginalFare.setTextSize(14);
                textPreFarePrice.setTextSize(14);
            }

            // For cars whose group id equals "B330", with a non-zero preFare, the fare label
            // changes to the confirm-fare title; preFare is only set in the no-meter branch above.
            if (carInfo != null && carInfo.getGroupId() != null && carInfo.getGroupId().equals("B330")) {
                if (preFare != null && preFare.getFare() != 0)
                    textFare.setText(app.getString(R.string.mpay_confirm_fare_title));
            }

            // Places the car marker 200 ms later. If the map is still not ready by then, no marker
            // is added here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mapView != null && carInfo != null && carInfo.getLocation() != null) {
                        if (carMarker != null) {
                            carMarker.remove();
                        }
                        carMarker = mapView.addMarker(new MarkerOptions().icon(CAR_IMG).position(carInfo.getLocation()));
                    }
                }
            }, 200);
        }
    }

    @Override
    public void onCameraMoveStarted(int i) {
        // Any camera move shrinks the ad pager, but only when it has items, resizing is enabled
        // and it is at its original size.
        if (adViewPagerAdapter != null && adViewPagerAdapter.getItemCount() > 0) {
            if (adViewPagerAdapter.isEnableHaveCarChangeSize() && adViewPagerAdapter.isHaveCarOriginalSize()) {
                adViewPagerAdapter.setHaveCarOriginalSize(false);
            }
        }
    }

}
