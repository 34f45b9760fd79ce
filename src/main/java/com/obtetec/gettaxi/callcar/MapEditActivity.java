/*
 * Lets the user pick or check a location by panning a map under a center pin. It reverse-geocodes
 * the camera target and returns the chosen Address to the calling activity. Map camera callbacks
 * drive the flow. A move start cancels any running lookup and hides the pin. An idle event starts
 * a ReverseGeocoding task. Its handler either confirms the address with an origin marker and an
 * info-window bitmap, or falls back to nearby-landmark searches. The shared isUpdateAddress flag
 * lets code-driven camera moves skip one lookup. Mode 0 edits a pickup or destination point; mode
 * 1 shows coordinates, sends feedback and returns the edited address.
 */
package com.obtetec.gettaxi.callcar;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.OfflineTileProvider;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.asynctask.AddressUserFeedback;
import com.obtetec.gettaxi.asynctask.GetAddressFromPlaceIdUrl;
import com.obtetec.gettaxi.asynctask.GetNearby;
import com.obtetec.gettaxi.bean.DriverCannedMsg;
import com.obtetec.gettaxi.bean.NearbyResult;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.ReverseGeocoding;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.JDialog;
import com.obtetec.util.LocationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

public class MapEditActivity extends BaseActivity implements GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener {
    //參數
    private static final String PARAM_MODE = "mode"; //0:編輯場景 1:APP第二個功能，檢查地址錯誤
    private static final String PARAM_ADDRESS = "address";
    private static final String PARAM_ORIGIN_ADDRESS = "originAddress";
    /**
     * Read with getIntExtra and a default of -1. Only 0 is treated as the pickup point, so an
     * absent extra takes the destination/waypoint branches.
     */
    private static final String PARAM_TARGET = "target"; // origin上車地點; destination目的地; midway經過點;
    /**
     * When true, init starts an immediate lookup on the passed address location and stretches the
     * map view to the container height.
     */
    private static final String PARAM_DO_REVERSE_GEO = "doReverseGeo"; //進行reverse geocode
    private static final String PARAM_MSG = "msg"; //提示訊息
    private static final String PARAM_IS_CHECK_ORIGIN = "isCheckOrigin";
    /**
     * Key under which setResult stores the optional dispatch message map.
     */
    private static final String RESULT_DISPATCH_MSG = "disp_msg";

    //UI元件
    public CoordinatorLayout viewContainer;
    public ConstraintLayout viewMap;
    public MtaxiButton btnClose;
    public TextView textTitle;
    public MtaxiButton btnComplete;
    public TextView textAddress;
    public MtaxiButton btnRetarget;
    public ImageView imgCenter;
    public TextView textLocationLatitude;
    public TextView textLocationLongitude;
    public LinearLayout layoutMsg;
    public TextView textHint;
    public TextView textMsg;
    public MtaxiButton btnConfirm;

    //地圖
    public FusedLocationProviderClient locationClient;
    public SupportMapFragment mapFragment;
    public GoogleMap mapView;
    /**
     * Confirmed-address marker drawn by showOriginConfirm; both updateAddr overloads clear it and
     * set it to null before a new address is shown.
     */
    public Marker originMarker;
    /**
     * Pin drawn at the camera target once the camera settles; imgCenter is shown in its place
     * while the camera moves.
     */
    public Marker centerPinMarker;
    /**
     * Holds only the most recently added landmark marker; earlier landmark markers stay on the map
     * until it is cleared.
     */
    public Marker landMarker;
    public Marker currentMarker;//目前位置
    public MarkerOptions carOptions = new MarkerOptions();
    /**
     * Code-driven camera moves set this to false first, so the next onCameraIdle only re-adds the
     * pin and sets it back to true instead of starting a new lookup.
     */
    public boolean isUpdateAddress = true;//camera移動中要不要更新地址
    /**
     * Every marker in this list is removed and the list emptied by clearMap.
     */
    public ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Label marker built from an inflated layout bitmap next to originMarker; its tag holds the
     * address display string.
     */
    public Marker infoWindowMarker;

    //變數
    public int mode; //0:編輯場景 1:APP第二個功能，檢查地址錯誤
    public boolean isCheckOrigin;//是否為上車地點
    public int target; //0:上車地點, 其他:目的地或經過點
    public Address targetAddress;
    public Address originAddress;
    /**
     * Last device position seen; drives the faded current-location marker and the distance check
     * when completing in mode 1.
     */
    public LatLng currentLocation;//automatic current position
    public boolean doReverseGeo;

    //AsyncTask
    public ReverseGeocoding reverseGeocoding;
    public String msg;

    /**
     * A null response leaves the map and text as they were. Landmarks from the response are drawn
     * first, then setAddress decides between confirming the address and searching nearby places.
     */
    public OnTaskCompleted<ReverseGeocoding.Response> reverseGeocodingHandler = new OnTaskCompleted<ReverseGeocoding.Response>() {
        @Override
        public void onTaskCompleted(ReverseGeocoding.Response response) {
            if (response != null) {
                //檢查經過現場地標
                getNearby(response.getNearbyResult());
                setAddress(response.getAddress(), response.isFromMtaxiApi());
            }
        }
    };

    @Override
    public void onStart() {
        // Any exception from the base onStart is swallowed so the activity keeps running.
        try {
            super.onStart();
        } catch (Exception ignore) {
        }
    }

    //Map Service
    @Override
    public void onCameraMoveStarted(int reason) {
        // The pin marker is dropped at the start of every move, whether a gesture or code caused
        // it.
        removePinMarker();
        if (isUpdateAddress) {
            // Cancelling keeps a result for the previous target from overwriting the address after
            // the map has moved on.
            if (reverseGeocoding != null && reverseGeocoding.getStatus() == AsyncTask.Status.RUNNING) {
                reverseGeocoding.cancel(true);
            }
            if (mode == 0) {
                // Only edit mode shows the searching text; check mode keeps the current address
                // text.
                textAddress.setText(app.getString(R.string.map_main_address_searching));
                imgCenter.setAlpha(1.0f);
            }
        }
    }

    @Override
    public void onCameraMove() {
        imgCenter.setAlpha(1.0f);

        // Check mode shows the live camera-target coordinates by replacing the @latitude and
        // @longitude placeholders in the string resources.
        if (mode == 1) {
            textLocationLatitude.setText(app.getString(R.string.address_map_edit_latitude).replace("@latitude", String.valueOf(mapView.getCameraPosition().target.latitude)));
            textLocationLatitude.setVisibility(View.VISIBLE);
            textLocationLongitude.setText(app.getString(R.string.address_map_edit_longitude).replace("@longitude", String.valueOf(mapView.getCameraPosition().target.longitude)));
            textLocationLongitude.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCameraIdle() {
        if (isUpdateAddress) {
            // clear removes every marker, including the current-location marker, which is why that
            // marker is re-added below.
            mapView.clear();
            updateAddr(mapView.getCameraPosition().target);
            if (mode == 0) {
                addPinMarker();
            }
            // Automatic current position update
            if (currentLocation != null) {
                currentMarker = mapView.addMarker(new MarkerOptions().position(currentLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location)).alpha(0.5f).zIndex(0.9f));
            }
        } else {
            // End of a code-driven move: place the pin without a lookup and re-arm the flag, so
            // the next user pan geocodes again.
            addPinMarker();
            isUpdateAddress = true;
        }
    }

    /**
     * Activity
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_map_edit);

        // Views must be bound before listeners are attached and before init's map callback touches
        // them.
        findView();
        setListener();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the one btnRetarget uses to open the location settings screen; a
        // RESULT_OK reply carrying an Address extra is applied through updateAddr(Address), and
        // any other reply retargets once GPS is on.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK && data != null) {
                    Address address = (Address) data.getSerializableExtra(PARAM_ADDRESS);
                    if (address != null) {
                        updateAddr(address);
                    }
                } else if (UiHelper.isGPSProvider(MapEditActivity.this)) {
                    btnRetarget.performClick();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // For each granted entry the retarget button is clicked again to fetch the device
            // location; the first denied entry ends the loop.
            case 911:
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        btnRetarget.performClick();
                    } else {
                        break;
                    }
                }
        }
    }

    /**
     * Private Method
     */
    private void findView() {
        btnClose = findViewById(R.id.btn_close);
        textTitle = findViewById(R.id.title);
        btnComplete = findViewById(R.id.btn_complete);
        textAddress = findViewById(R.id.text_address);
        viewContainer = findViewById(R.id.view_container);
        viewMap = findViewById(R.id.view_map);
        btnRetarget = findViewById(R.id.btn_retarget);
        imgCenter = findViewById(R.id.img_center);
        textLocationLatitude = findViewById(R.id.text_location_latitude);
        textLocationLongitude = findViewById(R.id.text_location_longitude);
        layoutMsg = findViewById(R.id.layout_msg);
        textHint = findViewById(R.id.text_hint);
        btnConfirm = findViewById(R.id.btn_confirm);
        textMsg = findViewById(R.id.text_msg);
    }

    private void setListener() {
        // Finishing without calling setResult leaves the caller with the default canceled result.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnRetarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With GPS off no location request is made; the dialog offers the location
                // settings screen under request code 0, or cancel.
                if (!UiHelper.isGPSProvider(MapEditActivity.this)) {
                    JDialog.showDialog(MapEditActivity.this, app.getString(R.string.note), app.getString(R.string.gps_is_not_connected_msg),
                            -1,
                            app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(intent, 0);
                                }
                            },
                            app.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    // Permission is requested only when both fine and coarse location are missing;
                    // either one alone is enough to proceed.
                    if (ContextCompat.checkSelfPermission(MapEditActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(MapEditActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        requestLocationPermission();
                    } else {
                        // Two requests are made: a fresh high-accuracy fix and the last known
                        // location. Each non-null success calls retargetLocation, so the camera
                        // can move twice.
                        CancellationTokenSource cancellationToken = new CancellationTokenSource();
                        locationClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, cancellationToken.getToken())
                                .addOnSuccessListener(MapEditActivity.this, new OnSuccessListener<Location>() {
                                    @Override
                                    public void onSuccess(Location location) {
                                        if (location != null) {
                                            currentLocation = LocationUtil.locationToLatLng(location);
                                            retargetLocation(LocationUtil.locationToLatLng(location));
                                        }
                                    }
                                });
                        locationClient.getLastLocation()
                                .addOnSuccessListener(retargetGetLocationSuccessListener)
                                .addOnFailureListener(retargetGetLocationFailureListener);
                    }
                }
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In check mode the returned address keeps the original display text from the
                // intent, while the text the user typed only goes out as feedback.
                if (mode == 1) {
                    Address originAddress = (Address) getIntent().getSerializableExtra(PARAM_ADDRESS);
                    targetAddress.setDisplay(originAddress.getDisplay());
                    targetAddress.setAddress(originAddress.getDisplay());
                    targetAddress.setDbNoData(true);
                    // Coordinates are joined as "lat,lng", e.g. 25.033 and 121.5654 give
                    // "25.033,121.5654".
                    String latLng = targetAddress.getLocation().latitude + "," + targetAddress.getLocation().longitude;

                    AddressUserFeedback addressUserFeedback = new AddressUserFeedback(app);
                    // Feedback runs on its own single-thread executor; its result is not awaited
                    // before finishing.
                    addressUserFeedback.executeOnExecutor(Executors.newSingleThreadExecutor(), addressUserFeedback.new Request(textAddress.getText().toString(), latLng));

                    // If the point is farther than 50 from the device position (per
                    // LocationUtil.getDistance), a dialog appears. The first button only dismisses
                    // so the user can keep editing; the second returns the address. With no device
                    // position known, the address is returned at once.
                    if (currentLocation != null && LocationUtil.getDistance(targetAddress.getLocation(), currentLocation) > 50) {
                        JDialog.showDialog(MapEditActivity.this, app.getString(R.string.note), app.getString(R.string.map_main_address_origin_gps_far), -1, app.getString(R.string.map_main_address_origin_gps_far_change), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, app.getString(R.string.map_main_address_origin_gps_far_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(targetAddress, null, null, true);
                                dialog.dismiss();
                            }
                        });
                    } else {
                        setResult(targetAddress, null, null, true);
                    }
                } else {
                    // Edit mode returns whatever targetAddress was last set by showOriginConfirm
                    // or the intent, with isOriginEditCustom false.
                    setResult(targetAddress, null, null, false);
                }
            }
        });

        // The confirm button in the message layout behaves exactly like the complete button.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnComplete.performClick();
            }
        });
    }

    private void init() {
        // The renderer is requested before the map fragment is created.
        MapsInitializer.initialize(this, MapsInitializer.Renderer.LATEST, null);
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        //地圖初始化
        addMapFragment();
        // Everything below runs only after the map is ready. mapView stays null until then, which
        // is why moveCamera, animateCamera and setAddress check for null.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull GoogleMap googleMap) {
                mapView = googleMap;
                mapUiSettings();

                mode = getIntent().getIntExtra(PARAM_MODE, 0);
                isCheckOrigin = getIntent().getBooleanExtra(PARAM_IS_CHECK_ORIGIN, false);
                targetAddress = (Address) getIntent().getSerializableExtra(PARAM_ADDRESS);
                originAddress = (Address) getIntent().getSerializableExtra(PARAM_ORIGIN_ADDRESS);
                target = getIntent().getIntExtra(PARAM_TARGET, -1);
                msg = getIntent().getStringExtra(PARAM_MSG);

                // With neither location permission granted, the callback returns after the extras
                // are read, and the map listeners remain active.
                if (ContextCompat.checkSelfPermission(MapEditActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(MapEditActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestLocationPermission();
                    return;
                }

                // A passed address is shown confirmed at zoom 17 with the pin on top.
                if (targetAddress != null) {
                    moveCamera(CameraUpdateFactory.newLatLngZoom(targetAddress.getLocation(), 17f));
                    showOriginConfirm(targetAddress);
                    addPinMarker();
                } else {
                    //判斷目前是否正確
                    if (target == 0) {
                        moveCamera(CameraUpdateFactory.newLatLngZoom(LocationUtil.getDefaultLatLng(), 15f));
                        btnRetarget.performClick();
                    } else {
                        if (!UiHelper.isGPSProvider(MapEditActivity.this)) {
                            if (originAddress != null && originAddress.getLocation() != null) {
                                moveCamera(CameraUpdateFactory.newLatLngZoom(originAddress.getLocation(), 15f));
                            } else {
                                moveCamera(CameraUpdateFactory.newLatLngZoom(LocationUtil.getDefaultLatLng(), 15f));
                                btnRetarget.performClick();
                            }
                        } else {
                            moveCamera(CameraUpdateFactory.newLatLngZoom(LocationUtil.getDefaultLatLng(), 15f));
                            btnRetarget.performClick();
                        }
                    }
                }

                doReverseGeo = getIntent().getBooleanExtra(PARAM_DO_REVERSE_GEO, false);
                // The lookup runs straight away instead of waiting for a camera idle event.
                if (doReverseGeo) {
                    doPositionToAddress(targetAddress.getLocation());

                    ViewGroup.LayoutParams layoutParams = viewMap.getLayoutParams();
                    // The container height read here, at map-ready time, becomes the map view
                    // height.
                    layoutParams.height = viewContainer.getHeight();
                    viewMap.setLayoutParams(layoutParams);
                }

                if (msg != null && msg.length() > 0) {
                    textMsg.setText(msg);
                    textMsg.setVisibility(View.VISIBLE);
                }

                //編輯場景
                if (mode == 0) {
                    if (target != 0) { //!=上車地點
                        textTitle.setText(app.getString(R.string.address_map_edit_destination_midway_pin));
                        textHint.setText(app.getString(R.string.address_map_edit_destination_midway_hint));
                        // With GPS off, no target and a known origin, retargetLocation moves to
                        // the origin. It starts a lookup there and also records the origin as the
                        // current location.
                        if (!UiHelper.isGPSProvider(MapEditActivity.this) && targetAddress == null && originAddress != null) {
                            retargetLocation(originAddress.getLocation());
                        }
                    } else {
                        textTitle.setText(app.getString(R.string.address_map_edit_origin_pin));
                        textHint.setText(app.getString(R.string.address_map_edit_origin_hint));
                    }
                } else {
                    //檢查模式
                    textTitle.setText(app.getString(R.string.address_map_edit_map));
                    textHint.setText(app.getString(R.string.address_map_edit_map_hint));
                    textLocationLatitude.setVisibility(View.VISIBLE);
                    textLocationLongitude.setVisibility(View.VISIBLE);
                    layoutMsg.setVisibility(View.VISIBLE);
                    imgCenter.setAlpha(1.0f);
                    imgCenter.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_map_pin));
                    if (targetAddress != null) {
                        // The locale display is preferred when it is non-empty, otherwise the
                        // plain display.
                        textAddress.setText(targetAddress.getLocaleDisplay().length() > 0 ? targetAddress.getLocaleDisplay() : targetAddress.getDisplay());
                        showLocation(targetAddress);
                    }
                }

                // Adds the faded current-location marker only if none exists yet, since
                // retargetLocation may already have placed it.
                locationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            currentLocation = LocationUtil.locationToLatLng(location);
                            if (currentMarker == null) {
                                currentMarker = mapView.addMarker(new MarkerOptions().position(LocationUtil.locationToLatLng(location)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location)).alpha(0.5f).zIndex(0.9f));
                            }
                        }
                    }
                });

                mapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(@NonNull Marker marker) {
                        // Tapping an Address landmark swaps it with the current target. The old
                        // target is re-added as a faded landmark, the tapped address becomes the
                        // confirmed target, and the tapped marker is removed.
                        if (marker.getTag() instanceof Address) {
                            BitmapDescriptor bitmapDescriptor;
                            if (targetAddress != null && targetAddress.getPageId() != null && targetAddress.getPageId().equals("bookingairportpickup")) {
                                bitmapDescriptor = bitmapDescriptorFromVector(MapEditActivity.this, R.drawable.ic_origin_orange_marker);
                            } else {
                                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
                            }
                            if (targetAddress != null) {
                                landMarker = mapView.addMarker(new MarkerOptions().position(targetAddress.getLocation()).icon(bitmapDescriptor).alpha(0.5f).zIndex(0.9f));
                                landMarker.setTag(targetAddress);
                            }
                            showOriginConfirm((Address) marker.getTag());
                            marker.remove();
                        } else if (marker.getTag() instanceof NearbyResult) {
                            AsyncTask<String, Void, Address> task = new GetAddressFromPlaceIdUrl(app, new OnTaskCompleted<Address>() {
                                @Override
                                public void onTaskCompleted(Address address) {
                                    if (address != null) {
                                        BitmapDescriptor bitmapDescriptor;
                                        if (targetAddress != null && targetAddress.getPageId() != null && targetAddress.getPageId().equals("bookingairportpickup")) {
                                            bitmapDescriptor = bitmapDescriptorFromVector(MapEditActivity.this, R.drawable.ic_origin_orange_marker);
                                        } else {
                                            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
                                        }


                                        if (targetAddress != null) {
                                            Marker tMarker = mapView.addMarker(new MarkerOptions().position(targetAddress.getLocation()).icon(bitmapDescriptor).alpha(0.5f).zIndex(0.9f));
                                            tMarker.setTag(targetAddress);
                                        }
                                        showOriginConfirm(address);
                                    }
                                    marker.remove();
                                }
                            });
                            task.executeOnExecutor(Executors.newSingleThreadExecutor(), ((NearbyResult) marker.getTag()).getNextUrl());
                        } else if (marker.getTag() == null) {
                        }
                        // Returning true consumes every tap, so the map's default marker
                        // behaviour, such as opening an info window or centering, never runs.
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Rasterizes a drawable at its intrinsic size into an ARGB_8888 bitmap, so vector resources
     * can be used as marker icons; fromResource accepts only bitmap images.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, @DrawableRes int vectorDrawableResourceId) {
        Drawable background = ContextCompat.getDrawable(context, vectorDrawableResourceId);
        background.setBounds(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(background.getIntrinsicWidth(), background.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        background.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Map Service
     */
    private void addMapFragment() {
        // replace keeps a single map fragment in map_container even if this runs again.
        FragmentManager fm = getSupportFragmentManager();
        mapFragment = SupportMapFragment.newInstance();
        fm.beginTransaction().replace(R.id.map_container, mapFragment).commit();
    }

    /**
     * 地址取得&設定
     */
    private void updateAddr(LatLng position) {
        // The map may not be ready yet, so markers are cleared only when it exists; originMarker
        // is reset either way before the lookup starts.
        if (mapView != null) {
            clearMap();
        }
        originMarker = null;
        //更新為檢查後資料
        doPositionToAddress(position);
    }

    /**
     * Applies a known address without a lookup. The flag is lowered so the zoom-17 move does not
     * geocode again, and setAddress is called as an MTaxi result so it goes straight to
     * showOriginConfirm.
     */
    public final void updateAddr(Address address) {
        clearMap();
        originMarker = null;
        isUpdateAddress = false;
        moveCamera(CameraUpdateFactory.newLatLngZoom(address.getLocation(), 17f));
        setAddress(address, true);
    }


    /**
     * Each lookup gets a fresh single-thread executor; any running lookup is cancelled first so
     * only the newest result reaches the handler.
     */
    private void doPositionToAddress(LatLng position) {
        if (reverseGeocoding != null && reverseGeocoding.getStatus() == AsyncTask.Status.RUNNING) {
            reverseGeocoding.cancel(true);
        }
        reverseGeocoding = new ReverseGeocoding(app, reverseGeocodingHandler, app.getMapApiSetting().getType());
        reverseGeocoding.executeOnExecutor(Executors.newSingleThreadExecutor(), position);
    }

    /**
     * Replaces the last landmark marker, then adds a faded marker for each non-null address. An
     * address whose page id equals "bookingairportpickup" gets the orange vector icon; the others
     * get the nearby icon, picked by whether the locale string contains "zh".
     */
    public final void getNearby(ArrayList<Address> addresses) {
        if (addresses != null) {
            if (landMarker != null) {
                landMarker.remove();
            }
            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                if (address != null) {
                    if (address.getPageId() != null && address.getPageId().equals("bookingairportpickup")) {
                        landMarker = mapView.addMarker(new MarkerOptions().position(address.getLocation()).title(address.getLocaleDisplay().length() > 0 ? address.getLocaleDisplay() : address.getDisplay()).icon(bitmapDescriptorFromVector(MapEditActivity.this, R.drawable.ic_origin_orange_marker)).alpha(0.5f).zIndex(0.9f));
                        landMarker.setTag(address);
                    } else {
                        landMarker = mapView.addMarker(new MarkerOptions().position(address.getLocation()).title(address.getLocaleDisplay().length() > 0 ? address.getLocaleDisplay() : address.getDisplay()).icon(BitmapDescriptorFactory.fromResource(app.getLocaleStr().contains("zh") ? R.drawable.ic_nearby_marker : R.drawable.ic_nearby_marker_en)).alpha(0.5f).zIndex(0.9f));
                        landMarker.setTag(address);
                    }
                }
            }
        }
    }

    /**
     * Searches places around a point. The first result becomes the confirmed target; the rest
     * become tappable landmark markers. A null point does nothing.
     */
    public final void getNearbyLandMark(LatLng latLng) {
        if (latLng != null) {
            AsyncTask<LatLng, Void, ArrayList<NearbyResult>> task = new GetNearby(app, new OnTaskCompleted<ArrayList<NearbyResult>>() {
                @Override
                public void onTaskCompleted(final ArrayList<NearbyResult> data) {
                    // With no places found, the origin marker is dropped and the address text
                    // keeps its last value.
                    if (data == null || data.size() == 0) {
                        if (originMarker != null) {
                            originMarker.remove();
                        }
                        return;
                    }
                    if (landMarker != null) {
                        landMarker.remove();
                    }
                    AsyncTask<String, Void, Address> asyncTask = new GetAddressFromPlaceIdUrl(app, new OnTaskCompleted<Address>() {
                        @Override
                        public void onTaskCompleted(Address data) {
                            if (data != null) {
                                showOriginConfirm(data);
                            }
                        }
                    });
                    // The first result is removed after its lookup starts, so the loop adds
                    // markers only for the others and zoomToFit covers only those.
                    asyncTask.executeOnExecutor(Executors.newSingleThreadExecutor(), data.get(0).getNextUrl());
                    data.remove(0);
                    for (NearbyResult destination : data) {
                        // A failure for one place is logged and the loop moves on to the next.
                        try {
                            AsyncTask<String, Void, Address> nearbyTask = new GetAddressFromPlaceIdUrl(app, new OnTaskCompleted<Address>() {
                                @Override
                                public void onTaskCompleted(Address data) {
                                    if (data != null) {
                                        BitmapDescriptor bitmapDescriptor;
                                        if (data.getPageId() != null && data.getPageId().equals("bookingairportpickup")) {
                                            bitmapDescriptor = bitmapDescriptorFromVector(MapEditActivity.this, R.drawable.ic_origin_orange_marker);
                                        } else {
                                            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
                                        }
                                        // The landmark title uses the plain display, and the tag
                                        // keeps the Address so a tap on it can swap targets.
                                        landMarker = mapView.addMarker(new MarkerOptions().position(data.getLocation()).title(data.getDisplay()).icon(bitmapDescriptor).alpha(0.5f).zIndex(0.9f));
                                        landMarker.setTag(data);
                                    }
                                }
                            });
                            nearbyTask.executeOnExecutor(Executors.newSingleThreadExecutor(), destination.getNextUrl());
                        } catch (Exception e) {
                            CrashUtil.logException(e);
                        }
                    }
                    // Runs on the NearbyResult locations at once, without waiting for the address
                    // tasks.
                    zoomToFit(data);
                }
            });
            task.executeOnExecutor(Executors.newSingleThreadExecutor(), latLng);
        }
    }

    /**
     * Makes an address the confirmed target: it replaces the origin and label markers, updates
     * targetAddress and the text, and zooms out if the point is far from the center.
     */
    private void showOriginConfirm(Address address) {
        //清除舊Marker
        if (originMarker != null) {
            originMarker.remove();
        }
        if (infoWindowMarker != null) {
            infoWindowMarker.remove();
        }

        if (mapView != null && mode == 0) {
            BitmapDescriptor bitmapDescriptor;
            if (address.getPageId() != null && address.getPageId().equals("bookingairportpickup")) {
                bitmapDescriptor = bitmapDescriptorFromVector(MapEditActivity.this, R.drawable.ic_origin_orange_marker);
            } else {
                // With no special page id, the icon depends on target: 0 gets the pickup marker,
                // any other value the map marker.
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(target == 0 ? R.drawable.ic_origin_marker : R.drawable.ic_origin_marker_map);
            }

            originMarker = mapView.addMarker(new MarkerOptions().position(address.getLocation()).icon(bitmapDescriptor).zIndex(1.0f));
            // The label bitmap sits at the address latitude but the current camera longitude, and
            // its snippet and tag carry the display text.
            infoWindowMarker = mapView.addMarker(new MarkerOptions().position(new LatLng(address.getLocation().latitude, mapView.getCameraPosition().target.longitude)).icon(BitmapDescriptorFactory.fromBitmap(getInfoWindowMarker(address))).snippet(address.getDisplay()));
            infoWindowMarker.setTag(address.getDisplay());
        }
        // targetAddress changes in both modes; only edit mode draws markers and updates the
        // address text.
        targetAddress = address;
        if (mode == 0) {
            textAddress.setText(address.getLocaleDisplay().length() > 0 ? address.getLocaleDisplay() : address.getDisplay());
        }
        zoomToFit(address);
    }

    private void clearMap() {
        if (originMarker != null) {
            originMarker.remove();
        }
        if (centerPinMarker != null) {
            centerPinMarker.remove();
        }
        if (infoWindowMarker != null) {
            infoWindowMarker.remove();
        }
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /**
     * Zooms out when the point lies beyond 0.6 of getMapRadius. It mirrors the point through the
     * camera center and fits both. E.g. center (25.00, 121.50) and address (25.01, 121.52) give
     * the mirror (24.99, 121.48), so the bounds stay centered on the current target.
     */
    public final void zoomToFit(Address address) {
        double radius = getMapRadius() * 0.6;
        //比較預選origin與camera中心點
        if (LocationUtil.getDistance(mapView.getCameraPosition().target, address.getLocation()) > radius) {
            double lat = mapView.getCameraPosition().target.latitude;
            double lng = mapView.getCameraPosition().target.longitude;
            double mirrorLat = lat - (address.getLocation().latitude - lat);
            double mirrorLng = lng - (address.getLocation().longitude - lng);
            LatLng latLng = new LatLng(mirrorLat, mirrorLng);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(address.getLocation());
            builder.include(latLng);
            // Padding equals the marker icon height, so a marker at a bounds edge is not cut off.
            int height = getResources().getDrawable(R.drawable.ic_origin_marker_map).getIntrinsicHeight();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), height);
            // Lowered before animating so the resulting idle event does not start another lookup.
            isUpdateAddress = false;
            animateCamera(cameraUpdate);
        }
    }

    /**
     * Each result farther than 0.6 of the radius adds itself and its mirror around the center to
     * one bounds. A single animation runs only if at least one result qualified; an empty list
     * changes nothing.
     */
    public final void zoomToFit(ArrayList<NearbyResult> destinations) {
        double radius = getMapRadius() * 0.6;
        //比較預選destination與camera中心點
        boolean isZoom = false;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (NearbyResult destination : destinations) {
            if (LocationUtil.getDistance(mapView.getCameraPosition().target, destination.getLocation()) > radius) {
                double lat = mapView.getCameraPosition().target.latitude;
                double lng = mapView.getCameraPosition().target.longitude;
                double mirrorLat = lat - (destination.getLocation().latitude - lat);
                double mirrorLng = lng - (destination.getLocation().longitude - lng);
                LatLng latLng = new LatLng(mirrorLat, mirrorLng);
                builder.include(destination.getLocation());
                builder.include(latLng);
                isZoom = true;
            }
        }
        if (isZoom) {
            int height = getResources().getDrawable(R.drawable.ic_confirm_origin).getIntrinsicHeight();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), height);
            isUpdateAddress = false;
            animateCamera(cameraUpdate);
        }
    }

    //地圖中心到可見範圍角落的距離
    private int getMapRadius() {
        // Returns 0 when there is no camera target, so every point then counts as far and triggers
        // a zoom.
        if (mapView.getCameraPosition().target == null) {
            return 0;
        }
        // Distance from the camera target to the far-right corner of the visible region, truncated
        // to int.
        return (int) LocationUtil.getDistance(mapView.getProjection().getVisibleRegion().farRight, mapView.getCameraPosition().target);
    }

    /**
     * Shared with the getLastLocation request in btnRetarget; a null location is ignored.
     */
    public OnSuccessListener<Location> retargetGetLocationSuccessListener = new OnSuccessListener<Location>() {
        @Override
        public void onSuccess(Location location) {
            if (location != null) {
                currentLocation = LocationUtil.locationToLatLng(location);
                retargetLocation(LocationUtil.locationToLatLng(location));
            }
        }
    };

    /**
     * A failed last-location request is only logged; the camera stays where it is.
     */
    public OnFailureListener retargetGetLocationFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            CrashUtil.logException(e);
        }
    };

    /**
     * Centers at zoom 17 on a position with the flag lowered, so the move's idle event only places
     * the pin. It then starts a lookup and records the position as the current location.
     */
    private void retargetLocation(LatLng latLng) {
        isUpdateAddress = false;
        moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f));
        if (targetAddress != null) {
            //比較選定經緯度是否為預選origin,以免重複搜尋
            double distance = LocationUtil.getDistance(latLng, targetAddress.getLocation());
            // Within 5 of the existing target the lookup is skipped. This early return also skips
            // the current-location update and marker below.
            if (distance >= 0 && distance < 5) {
                return;
            }
        }
        updateAddr(latLng);

        // Automatic current position update
        currentLocation = latLng;
        // The marker is added only once; later calls update currentLocation but leave the existing
        // marker where it is.
        if (currentMarker == null) {
            currentMarker = mapView.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location)).alpha(0.5f).zIndex(0.9f));
        }
    }

    private void mapUiSettings() {
        // Registers this activity for camera events, limits zoom to 5–20 and allows only pan and
        // zoom gestures.
        mapView.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle));

        mapView.setOnCameraMoveStartedListener(this);
        mapView.setOnCameraMoveListener(this);
        mapView.setOnCameraIdleListener(this);
        mapView.setMaxZoomPreference(20.0f);
        mapView.setMinZoomPreference(5.0f);

        UiSettings uiSettings = mapView.getUiSettings();
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMapToolbarEnabled(false);

        // In this build the base map is hidden and tiles come from OfflineTileProvider as an
        // overlay.
        if (TaxiApp.isTmcCallCar()) {
            mapView.setMapType(GoogleMap.MAP_TYPE_NONE);
            TileOverlayOptions options = new TileOverlayOptions();
            options.tileProvider(new OfflineTileProvider());
            mapView.addTileOverlay(options);
        }
    }

    private void setAddress(Address address, boolean isFromMTaxi) {
        // Results that arrive before the map is ready, or without a camera position, are dropped.
        if (mapView == null || mapView.getCameraPosition() == null) {
            return;
        }

        // Falls back to landmarks when there is no address or location, or when a non-MTaxi result
        // has an empty number. MTaxi results are always confirmed. Other results are confirmed
        // within 300 of the center; e.g. 250 is confirmed, while 400 searches around the address
        // location instead.
        if (address == null || address.getLocation() == null || (!isFromMTaxi && address.getNumber().length() == 0)) {
            getNearbyLandMark(mapView.getCameraPosition().target);
        } else if (isFromMTaxi) {
            showOriginConfirm(address);
        } else {
            double distance = LocationUtil.getDistance(mapView.getCameraPosition().target, address.getLocation());
            if (distance <= 300) {
                showOriginConfirm(address);
            } else {
                getNearbyLandMark(address.getLocation());
            }
        }
    }

    private void moveCamera(CameraUpdate cameraUpdate) {
        // Moves are skipped in multi-window mode, and any exception from the map is swallowed, so
        // a rejected update is silently dropped.
        if (mapView != null && !isInMultiWindowMode()) {
            try {
                mapView.moveCamera(cameraUpdate);
            } catch (Exception ignore) {
            }
        } else {
            isUpdateAddress = true;
        }
    }

    private void animateCamera(CameraUpdate cameraUpdate) {
        // Same guards as moveCamera, used for the bounds-fitting zooms.
        if (mapView != null && !isInMultiWindowMode()) {
            try {
                mapView.animateCamera(cameraUpdate);
            } catch (Exception ignore) {
            }
        } else {
            isUpdateAddress = true;
        }
    }

    /**
     * Packs the address, the optional dispatch messages and description, the isCheckOrigin value
     * taken from the intent and the custom-edit flag into an OK result, then finishes.
     */
    public final void setResult(Address address, HashMap<String, DriverCannedMsg> dispMsg, String addrDesc, boolean isOriginEditCustom) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_ADDRESS, address);
        if (dispMsg != null) {
            bundle.putSerializable(RESULT_DISPATCH_MSG, dispMsg);
        }
        if (addrDesc != null) {
            bundle.putString("addr_desc", addrDesc);
        }
        bundle.putBoolean(PARAM_IS_CHECK_ORIGIN, isCheckOrigin);
        bundle.putBoolean("isOriginEditCustom", isOriginEditCustom);

        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    //把大頭針加到地圖
    private void addPinMarker() {
        // Hides the overlay pin and replaces the marker pin, so exactly one pin shows at the
        // camera target.
        imgCenter.setAlpha(0.0f);
        removePinMarker();

        if (mode == 1) {
            // Check mode draws the edit pin drawable into a bitmap at its intrinsic size; edit
            // mode uses the black pin resource directly.
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_edit_map_pin);
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            centerPinMarker = mapView.addMarker(new MarkerOptions().position(mapView.getCameraPosition().target).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
        } else {
            centerPinMarker = mapView.addMarker(new MarkerOptions().position(mapView.getCameraPosition().target).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_black)));
        }
    }

    private void removePinMarker() {
        if (centerPinMarker != null) {
            centerPinMarker.remove();
        }
    }

    /**
     * Builds the label bitmap. The hint follows mode and target, and the destination label hides
     * its icon. The icon is orange for airport pickup; in edit mode it depends on the "zh" locale
     * and the target; check mode uses the edit pin.
     */
    private Bitmap getInfoWindowMarker(Address address) {
        View marker = getLayoutInflater().inflate(R.layout.item_map_pin_infowindow_marker, null, false);
        ImageView imgMarker = marker.findViewById(R.id.img_marker);
        TextView textHint = marker.findViewById(R.id.text_hint);

        if (mode == 0) {
            if (target != 0) { //!=上車地點
                textHint.setText(app.getString(R.string.address_map_edit_destination_midway_hint));
                if (mode == 0) {
                    imgMarker.setVisibility(View.INVISIBLE);
                }
            } else {
                textHint.setText(app.getString(R.string.address_map_edit_origin_hint));
            }
        } else {
            textHint.setText(app.getString(R.string.address_map_edit_map_hint));
        }

        Drawable markerDrawable;
        if (address.getPageId() != null && address.getPageId().equals("bookingairportpickup")) {
            markerDrawable = getResources().getDrawable(R.drawable.ic_origin_orange_marker);
        } else if (mode == 0) {
            if (app.getLocaleStr().contains("zh")) {
                markerDrawable = getResources().getDrawable(target == 0 ? R.drawable.ic_origin_marker : R.drawable.ic_origin_marker_map);
            } else {
                markerDrawable = getResources().getDrawable(R.drawable.ic_origin_marker_en);
            }
        } else {
            markerDrawable = getResources().getDrawable(R.drawable.ic_edit_map_pin);
        }
        imgMarker.setImageDrawable(markerDrawable);

        return createDrawableFromView(marker);
    }

    /**
     * Measures and lays the detached view out against the screen size, then draws it into a bitmap
     * sized to its measured width and height.
     */
    public Bitmap createDrawableFromView(View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the address coordinates into the placeholder strings, the same way onCameraMove does
     * for the camera target.
     */
    public final void showLocation(Address address) {
        textLocationLatitude.setText(app.getString(R.string.address_map_edit_latitude).replace("@latitude", String.valueOf(address.getLocation().latitude)));
        textLocationLatitude.setVisibility(View.VISIBLE);
        textLocationLongitude.setText(app.getString(R.string.address_map_edit_longitude).replace("@longitude", String.valueOf(address.getLocation().longitude)));
        textLocationLongitude.setVisibility(View.VISIBLE);
    }
}
