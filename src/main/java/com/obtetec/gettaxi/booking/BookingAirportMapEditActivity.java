/*
 * Lets the user pick an airport pickup point on a Google map and returns it to the caller in a
 * list under the extra key "point", with the pick at index 0. onCreate wires views and listeners,
 * and the rest starts once onMapReady runs: it reads the incoming point, centres the camera on it
 * and drops a centre pin. When the user moves the map, onCameraIdle reverse-geocodes the new
 * centre through doPositionToAddress. That result chooses the nearest adapter airport
 * (getNearbyAirport), builds the sorted candidate lists and tabs (getPickerAddress, sortDistance,
 * classifyList), draws faint nearby markers and confirms an origin through setAddress and
 * showOriginConfirm. The isUpdateAddress flag decides whether the next camera idle triggers a new
 * lookup, so code-driven camera moves don't re-geocode.
 */
package com.obtetec.gettaxi.booking;

import android.Manifest;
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
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.github.gzuliyujiang.wheelpicker.contract.OnOptionSelectedListener;
import com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout;
import com.google.android.gms.location.FusedLocationProviderClient;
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
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.OfflineTileProvider;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.BookingOriginAdapter;
import com.obtetec.gettaxi.asynctask.Geocoding;
import com.obtetec.gettaxi.asynctask.GetAddressFromPlaceIdUrl;
import com.obtetec.gettaxi.asynctask.GetBookingAirportPickupList;
import com.obtetec.gettaxi.asynctask.GetNearby;
import com.obtetec.gettaxi.bean.NearbyResult;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.ReverseGeocoding;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.JDialog;
import com.obtetec.util.LocationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executors;

public class BookingAirportMapEditActivity extends BaseActivity implements GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnMarkerClickListener {

    /**
     * Travels in and out under the "point" key; showOriginConfirm overwrites index 0 with every
     * confirmed origin, and btnComplete returns this same list.
     */
    private ArrayList<Address> point;

    /**
     * Lists the airports; its select index keys totalPicker, and indices 0 and 1 get fixed camera
     * targets and their own taxi-tab handling.
     */
    private BookingOriginAdapter bookingOriginAdapter;

    //mapView
    private GoogleMap mapView;
    /**
     * Set only inside onMapReady and nulled in onDestroy, so the listeners and helpers that use
     * mapView assume the map is ready.
     */
    private SupportMapFragment mapFragment;

    private FusedLocationProviderClient locationClient;
    /**
     * The currently confirmed origin; classifyList, setAddressPicker and the tab logic match
     * candidate names against it, and the airport list click clears it first.
     */
    private Address address;
    /**
     * Latest reverse-geocoding task; both doPositionToAddress and getPickerAddress() assign it, so
     * it holds whichever started last, and only that one can be cancelled on a camera move.
     */
    private ReverseGeocoding reverseGeocoding;
    private MtaxiButton btnClose, btnComplete, btnRetarget, btnGuide;
    private ImageView imgCenter;

    /**
     * centerPinMarker marks the camera target, originMarker the confirmed point, and
     * infoWindowMarker shows the rendered address label above it.
     */
    private Marker centerPinMarker, infoWindowMarker, originMarker;

    /**
     * isUpdateAddress true means the next onCameraIdle reverse-geocodes the new centre; false
     * means the idle only re-pins. init is true from onMapReady until the first candidate list has
     * been built.
     */
    private boolean isUpdateAddress = false, init = false;

    /**
     * Every faint nearby marker drawn; hiddenLandMarker is the one hidden because the origin
     * marker sits exactly on its position, and it is shown again when the origin changes.
     */
    private ArrayList<Marker> landMarkers = new ArrayList<>();
    private Marker hiddenLandMarker = null;
    /**
     * Geocoding results for the two fixed query strings, fetched at most once per activity and
     * reused by later tab selections.
     */
    private Address hyattHotelAddress = null, huaStorageAddress = null;
    /**
     * The rows currently shown in the wheel for the taxi tab; wheel positions index into this
     * list, which can be longer than taxiList.
     */
    private ArrayList<Address> displayTaxiList = new ArrayList<>();

    private ClickableRecyclerView recyclerAirport;

    private OptionWheelLayout optionWheelLayout;
    private ImageView imgIndicator;
    private ConstraintLayout layoutPicker;

    /**
     * The bitmap behind infoWindowMarker; it is recycled before each replacement and in onDestroy.
     */
    private Bitmap infoWindowBitmap = null;
    /**
     * Descriptors drawn from vector drawables, keyed by drawable resource id, so each vector is
     * rasterised once.
     */
    private HashMap<Integer, BitmapDescriptor> bitmapDescriptorCache = new HashMap<>();

    /**
     * pickerList holds the non-empty names of nearbyAddressList, which is the distance-sorted
     * candidate list for the selected airport.
     */
    private ArrayList<String> pickerList = new ArrayList<>();
    private ArrayList<Address> nearbyAddressList = new ArrayList<>();

    private TabLayout tabLayout;
    /**
     * Tab items from the layout; classifyList removes all tabs and adds new ones tagged "B330",
     * "B320" or "" for taxis.
     */
    private TabItem tabB330, tabB320, tabTaxi;
    private ArrayList<Address> b330List = new ArrayList<>(), b320List = new ArrayList<>();
    private ArrayList<Address> taxiList = new ArrayList<>();
    /**
     * Wheel position preselected when each tab is chosen; reset to 0 on every new list, except
     * b330ListIndex, which starts at 2 for airport indices 0 and 1.
     */
    private int b330ListIndex, b320ListIndex, taxiListIndex;
    /**
     * Reference point for sortDistance; getPickerAddress() sets it from the selected airport
     * before any sorting.
     */
    private LatLng airportLatLng;
    /**
     * Candidate lists cached per adapter index; an entry is stored when absent and replaced only
     * by a longer list.
     */
    private HashMap<Integer, ArrayList<Address>> totalPicker = new HashMap<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child started with request code 7 that returns RESULT_OK hands back its "point" list,
        // which is passed straight on as this activity's result, ending it too.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            if (data != null) {
                point = (ArrayList<Address>) data.getSerializableExtra("point");
                setResult(point);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 911, each granted entry performs a retarget click, and the loop stops
        // at the first denied one.
        if (requestCode == 911) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    btnRetarget.performClick();
                } else {
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // Any exception from the base onStart is swallowed so the activity keeps starting.
        try {
            super.onStart();
        } catch (Exception ignored) {
        }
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
    public void onDestroy() {
        super.onDestroy();
        // Releases the label bitmap and drops marker and map references so nothing keeps the map
        // alive after destruction.
        if (infoWindowBitmap != null) {
            infoWindowBitmap.recycle();
            infoWindowBitmap = null;
        }
        bitmapDescriptorCache.clear();

        landMarkers.clear();
        hiddenLandMarker = null;
        originMarker = null;
        centerPinMarker = null;
        infoWindowMarker = null;
        mapView = null;
        mapFragment = null;
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // The pin markers go while the camera moves; imgCenter is shown in their place until the
        // idle adds a pin again.
        removePinMarker();
        if (!isUpdateAddress) return;

        // A lookup still running belongs to the old centre, so it is cancelled rather than letting
        // it confirm a stale origin.
        if (reverseGeocoding != null && reverseGeocoding.getStatus() == AsyncTask.Status.RUNNING) {
            reverseGeocoding.cancel(true);
        }
        imgCenter.setAlpha(1);
    }

    @Override
    public void onCameraMove() {
        imgCenter.setAlpha(1);
    }

    @Override
    public void onCameraIdle() {
        // A code-driven move ends here with only a new pin; arming the flag makes the next user
        // drag trigger a lookup.
        if (!isUpdateAddress) {
            addPinMarker();
            isUpdateAddress = true;
        } else {
            // clear() removes every marker, so landMarkers and hiddenLandMarker are reset to avoid
            // calling remove on markers already gone.
            mapView.clear();
            landMarkers.clear();
            hiddenLandMarker = null;

            updateAddr(mapView.getCameraPosition().target);
            addPinMarker();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found before setListener attaches to them, and init needs the listeners in
        // place before map callbacks arrive.
        setContentView(R.layout.fragment_booking_airport_map);
        findView();
        setListener();
        init();
    }

    private void findView() {
        btnClose = findViewById(R.id.btn_close);

        btnComplete = findViewById(R.id.btn_complete);

        btnRetarget = findViewById(R.id.btn_retarget);

        imgCenter = findViewById(R.id.img_center);

        recyclerAirport = findViewById(R.id.recycler_airport);

        optionWheelLayout = findViewById(R.id.wheel_layout);

        imgIndicator = findViewById(R.id.img_indicator);

        layoutPicker = findViewById(R.id.layout_picker);

        btnGuide = findViewById(R.id.btn_guide);

        tabLayout = findViewById(R.id.tabLayout);
        tabB330 = findViewById(R.id.tabB330);
        tabB320 = findViewById(R.id.tabB320);
        tabTaxi = findViewById(R.id.tabTaxi);
    }

    private void setListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Returns the current point list as it stands; index 0 is whatever showOriginConfirm last
        // stored.
        btnComplete.setOnClickListener(v -> setResult(point));

        btnRetarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a GPS provider the dialog offers location settings (request code 0) and
                // stops here; permission and location are not touched.
                if (!UiHelper.isGPSProvider(BookingAirportMapEditActivity.this)) {
                    JDialog.showDialog(BookingAirportMapEditActivity.this, app.getString(R.string.note)
                            , app.getString(R.string.gps_is_not_connected_msg), -1,
                            new Object[]{
                                    app.getString(R.string.ok)
                                    , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                }
                            }
                                    , app.getString(R.string.cancel)
                                    , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                            });
                    return;
                }

                // Either fine or coarse permission is enough; with neither, the request is made
                // and the click ends.
                if (ContextCompat.checkSelfPermission(BookingAirportMapEditActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(BookingAirportMapEditActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestLocationPermission();
                    return;
                }

                // A null last location leaves the map as it is; a failed request logs and falls
                // back to LocationUtil's default LatLng.
                locationClient.getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    retargetLocation(LocationUtil.locationToLatLng(location));
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        CrashUtil.logException(e);
                        retargetLocation(LocationUtil.getDefaultLatLng());
                    }
                });
            }
        });

        recyclerAirport.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View v, int index, int viewType) {
                // Arming isUpdateAddress makes the camera move below run a lookup, and clearing
                // address stops old names from matching the new airport's candidates.
                bookingOriginAdapter.setSelectIndex(index);
                isUpdateAddress = true;
                address = null;
                // A cached candidate list is re-sorted, split into tabs and shown at once; without
                // a cache the lists stay as they are until a lookup fills them.
                if (totalPicker != null && totalPicker.containsKey(index)) {
                    airportLatLng = index == 0 ? new LatLng(25.083557, 121.237451) : index == 1 ? new LatLng(25.076229, 121.224166) : bookingOriginAdapter.getItem(index).getLocation();
                    nearbyAddressList = sortDistance(totalPicker.get(index));

                    classifyList(nearbyAddressList);

                    pickerList = new ArrayList<>();
                    for (Address address : nearbyAddressList) {
                        if (address.getName().length() > 0) {
                            pickerList.add(address.getName());
                        }
                    }

                    setAddressPicker(pickerList);
                }
                // Same index reset as setAddressPicker: airports 0 and 1 preselect the third B330
                // entry, the rest the first.
                b330ListIndex = 0;
                if (index == 0 || index == 1) {
                    b330ListIndex = 2;
                }
                b320ListIndex = 0;
                taxiListIndex = 0;
                // Indices 0 and 1 move to fixed coordinates, and index 1 uses a different target
                // when a candidate list is cached for it; other airports centre on their own
                // adapter location.
                if (index == 0) {
                    LatLng airportLatLng = new LatLng(25.083557, 121.237451);
                    moveCamera(CameraUpdateFactory.newLatLngZoom(airportLatLng, 17.5f));
                } else if (index == 1) {
                    LatLng airportLatLng;
                    if (totalPicker.containsKey(1)) {
                        airportLatLng = new LatLng(25.076943504228364, 121.23157614794911);
                    } else {
                        airportLatLng = new LatLng(25.076229, 121.224166);
                    }
                    moveCamera(CameraUpdateFactory.newLatLngZoom(airportLatLng, 17.5f));
                } else {
                    LatLng location = bookingOriginAdapter.getItem(index).getLocation();
                    moveCamera(CameraUpdateFactory.newLatLngZoom(location, 17.5f));
                }
            }
        });

        optionWheelLayout.setOnOptionSelectedListener(new OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, Object item) {
                try {
                    // The current tab is recognised by comparing its text with the string
                    // resources, and the wheel position indexes the list that tab was filled from.
                    if (tabLayout.getTabAt(tabLayout.getSelectedTabPosition()) != null && tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().equals(app.getString(R.string.booking_B330))) {
                        zoomToFit(b330List.get(position).getLocation());
                        showOriginConfirm(b330List.get(position));
                    } else if (tabLayout.getTabAt(tabLayout.getSelectedTabPosition()) != null && tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().equals(app.getString(R.string.booking_airport_title_type))) {
                        zoomToFit(b320List.get(position).getLocation());
                        showOriginConfirm(b320List.get(position));
                    } else {
                        // The taxi tab indexes displayTaxiList, because showTerminal1TaxiInWheel
                        // and showHyattInWheel can fill the wheel with rows not in taxiList.
                        if (position < displayTaxiList.size()) {
                            zoomToFit(displayTaxiList.get(position).getLocation());
                            showOriginConfirm(displayTaxiList.get(position));
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });

        btnGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide button is only visible when showOriginConfirm found a non-empty guide
                // URL on the confirmed address.
                if (address.getGuide() != null && address.getGuide().getGuideUrl().length() > 0) {
                    MWebView.open(BookingAirportMapEditActivity.this, "", address.getGuide().getGuideUrl());
                }
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Hides the layout's own tab items whose lists are empty, then fills the wheel for
                // the chosen tab, preselects its stored index and confirms that entry.
                ArrayList<String> addressList = new ArrayList<>();
                if (tabB330 != null)
                    tabB330.setVisibility(b330List != null && !b330List.isEmpty() ? View.VISIBLE : View.GONE);
                if (tabB320 != null)
                    tabB320.setVisibility(b320List != null && !b320List.isEmpty() ? View.VISIBLE : View.GONE);
                if (tabTaxi != null)
                    tabTaxi.setVisibility(taxiList != null && !taxiList.isEmpty() ? View.VISIBLE : View.GONE);
                if (tab.getText().equals(app.getString(R.string.booking_B330))) {
                    if (b330List != null && b330List.size() > 0) {
                        for (Address address : b330List) {
                            addressList.add(address.getName());
                        }
                        optionWheelLayout.setData(addressList);
                        optionWheelLayout.setDefaultPosition(b330ListIndex);
                        zoomToFit(b330List.get(b330ListIndex).getLocation());
                        showOriginConfirm(b330List.get(b330ListIndex));
                        imgIndicator.setVisibility(View.VISIBLE);
                    } else {
                        optionWheelLayout.setData(null);
                        imgIndicator.setVisibility(View.GONE);
                    }
                } else if (tab.getText().equals(app.getString(R.string.booking_airport_title_type))) {
                    if (b320List != null && b320List.size() > 0) {
                        for (Address address : b320List) {
                            addressList.add(address.getName());
                        }
                        optionWheelLayout.setData(addressList);
                        optionWheelLayout.setDefaultPosition(b320ListIndex);
                        zoomToFit(b320List.get(b320ListIndex).getLocation());
                        showOriginConfirm(b320List.get(b320ListIndex));
                        imgIndicator.setVisibility(View.VISIBLE);
                    } else {
                        optionWheelLayout.setData(null);
                        imgIndicator.setVisibility(View.GONE);
                    }
                } else {
                    // The taxi tab depends on the selected airport: index 0 adds a geocoded extra
                    // row to taxiList, index 1 shows one geocoded address, and others show
                    // taxiList alone.
                    if (bookingOriginAdapter.getSelectIndex() == 0) {
                        showTerminal1TaxiInWheel();
                    } else if (bookingOriginAdapter.getSelectIndex() == 1) {
                        if (hyattHotelAddress != null) {
                            showHyattInWheel(hyattHotelAddress);
                        } else {
                            // Geocodes a fixed query once; the cached result lets later selections
                            // skip the network call.
                            new Geocoding(app, new OnTaskCompleted<Address>() {
                                @Override
                                public void onTaskCompleted(Address result) {
                                    if (result != null) {
                                        hyattHotelAddress = result;
                                        showHyattInWheel(result);
                                    }
                                }
                            }, app.getMapApiSetting().getType())
                                    .executeOnExecutor(Executors.newSingleThreadExecutor(), "桃園機場凱悅酒店");
                        }
                    } else {
                        if (taxiList != null && taxiList.size() > 0) {
                            displayTaxiList = new ArrayList<>(taxiList);

                            for (Address address : taxiList) {
                                addressList.add(address.getName());
                            }
                            optionWheelLayout.setData(addressList);
                            optionWheelLayout.setDefaultPosition(taxiListIndex);
                            zoomToFit(taxiList.get(taxiListIndex).getLocation());
                            showOriginConfirm(taxiList.get(taxiListIndex));
                            imgIndicator.setVisibility(View.VISIBLE);
                        } else {
                            optionWheelLayout.setData(null);
                            imgIndicator.setVisibility(View.GONE);
                        }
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
    }

    private void init() {
        //初始化GoogleMapSDK
        MapsInitializer.initialize(this, MapsInitializer.Renderer.LATEST, null);

        final Bundle bundle = getIntent().getExtras();
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        addMapFragment();

        setOriginAdapter();

        ViewGroup.LayoutParams params = optionWheelLayout.getLayoutParams();
        // Sizes the wheel to 95% of the screen width, for example 1080 px becomes 1026 px.
        params.width = (int) (this.getScreenWidth() * 0.95);
        optionWheelLayout.setLayoutParams(params);

        // Everything that needs the map, including reading the incoming point, waits for this
        // callback.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mapView = googleMap;

                mapUiSettings();

                // A missing "point" extra becomes a one-item list with the default address, and a
                // null first entry is replaced the same way, so index 0 is never null afterwards.
                point = (ArrayList<Address>) bundle.getSerializable("point");
                if (point == null) {
                    point = new ArrayList<>();
                    point.add(LocationUtil.getDefaultAddr());
                }
                if (point != null && point.get(0) == null) {
                    point.set(0, LocationUtil.getDefaultAddr());
                }

                init = true;
                address = point.get(0);

                // Cleared so the idle that follows the move below only drops a pin; the nearest
                // airport is picked from the incoming address instead.
                isUpdateAddress = false;
                if (address != null) {
                    getNearbyAirport(address);
                }

                moveCamera(CameraUpdateFactory.newLatLngZoom(address.getLocation(), 17.5f));
                addPinMarker();

                // A tap on the map arms a lookup for the next camera idle, even if the camera does
                // not move.
                mapView.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(@NonNull LatLng latLng) {
                        isUpdateAddress = true;
                    }
                });
            }
        });
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Only markers tagged with an Address, the nearby markers and originMarker, react;
        // returning true consumes every click so the map's default marker behaviour never runs.
        if (marker.getTag() instanceof Address) {
            zoomToFit(((Address) marker.getTag()).getLocation());
            showOriginConfirm((Address) marker.getTag());
        }

        return true;
    }

    private void addMapFragment() {
        FragmentManager fm = getSupportFragmentManager();
        mapFragment = SupportMapFragment.newInstance();
        // A fresh SupportMapFragment replaces whatever is in map_container each time the activity
        // is created.
        fm.beginTransaction().replace(R.id.map_container, mapFragment).commit();
    }

    private void updateAddr(final LatLng target) {
        // Removes the label and centre pin before the lookup; infoWindowMarker is nulled so
        // showOriginConfirm doesn't act on the removed marker.
        if (mapView != null) {
            clearMap();
        }

        infoWindowMarker = null;
        doPositionToAddress(target);
    }

    private void doPositionToAddress(LatLng latLng) {
        // Cancels a still-running lookup so its older result can't overwrite this one; each call
        // runs on its own new single-thread executor.
        if (reverseGeocoding != null && reverseGeocoding.getStatus() == AsyncTask.Status.RUNNING) {
            reverseGeocoding.cancel(true);
        }

        reverseGeocoding = new ReverseGeocoding(app, new OnTaskCompleted<ReverseGeocoding.Response>() {
            @Override
            public void onTaskCompleted(ReverseGeocoding.Response res) {
                if (res != null && mapView != null) {
                    // An address that came back without a location is replaced by adapter item 0
                    // when choosing the nearest airport.
                    getNearbyAirport(res.getAddress() != null && res.getAddress().getLocation() == null ? bookingOriginAdapter.getItem(0) : res.getAddress());
                    // Candidates from this lookup are used only when the selected airport has no
                    // cached list and the address has dph data.
                    if (!totalPicker.containsKey(bookingOriginAdapter.getSelectIndex()) && res.getAddress() != null && res.getAddress().getDph() != null) {
                        getPickerAddress(res.getAddress(), res.getNearbyResult());
                    }
                    showNearbyMarker(res.getNearbyResult(), res.getAddress());
                    // Nearby markers are drawn before setAddress so showOriginConfirm can hide the
                    // one under the origin.
                    setAddress(res.getAddress(), res.isFromMtaxiApi());
                }
            }
        }, app.getMapApiSetting().getType());

        reverseGeocoding.executeOnExecutor(Executors.newSingleThreadExecutor(), latLng);
    }

    /**
     * Fallback when the lookup gave no usable origin: searches near latLng, confirms the first hit
     * once its details arrive, and draws markers for all hits; no hits only removes the label
     * marker.
     */
    private void getNearbyLandMark(LatLng latLng, Address targetAddress) {
        if (latLng != null)
            new GetNearby(app, new OnTaskCompleted<ArrayList<NearbyResult>>() {
                @Override
                public void onTaskCompleted(ArrayList<NearbyResult> result) {
                    if (result == null || result.size() == 0) {
                        if (infoWindowMarker != null) {
                            infoWindowMarker.remove();
                        }
                        return;
                    }
                    new GetAddressFromPlaceIdUrl(app, new OnTaskCompleted<Address>() {
                        @Override
                        public void onTaskCompleted(Address result) {
                            if (result != null) {
                                showOriginConfirm(result);
                            }
                        }
                    }).executeOnExecutor(Executors.newSingleThreadExecutor(),
                            result.get(0).getNextUrl());

                    showNearbyMarker(result, null, targetAddress);
                    result.remove(0);
                }
            }).executeOnExecutor(Executors.newSingleThreadExecutor(), latLng);
    }

    private void showNearbyMarker(ArrayList<Address> list, Address pageAddress) {
        // A null list leaves the existing nearby markers untouched; otherwise all of them are
        // replaced.
        if (list != null) {

            for (Marker marker : landMarkers) {
                marker.remove();
            }
            landMarkers.clear();
            hiddenLandMarker = null;

            if (pageAddress != null && pageAddress.getLocation() != null) {
                BitmapDescriptor icon;
                // Pickup-page entries of fleet B320 or B330 get the orange vector icon, and
                // everything else gets the blue one.
                if (pageAddress.getPageId() != null && pageAddress.getPageId().equals("bookingairportpickup") && pageAddress.getDph() != null &&
                        pageAddress.getDph().getFleetId() != null &&
                        (pageAddress.getDph().getFleetId().equals("B320") ||
                                pageAddress.getDph().getFleetId().equals("B330"))) {
                    icon = bitmapDescriptorFromVector(this, R.drawable.ic_origin_orange_marker);
                } else {
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
                }

                MarkerOptions markerOptions = new MarkerOptions().position(pageAddress.getLocation())
                        .title(pageAddress.getDisplay())
                        .icon(icon)
                        .alpha(0.4f);
                Marker marker = mapView.addMarker(markerOptions);
                marker.setTag(pageAddress);
                landMarkers.add(marker);
            }

            for (Address address : list) {
                if (address != null && address.getLocation() != null) {
                    BitmapDescriptor icon;
                    if (address.getPageId() != null && address.getPageId().equals("bookingairportpickup") && address.getDph() != null &&
                            address.getDph().getFleetId() != null &&
                            (address.getDph().getFleetId().equals("B320") ||
                                    address.getDph().getFleetId().equals("B330"))) {
                        icon = bitmapDescriptorFromVector(this, R.drawable.ic_origin_orange_marker);
                    } else {
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
                    }
                    MarkerOptions markerOptions = new MarkerOptions().position(address.getLocation())
                            .title(address.getDisplay())
                            .icon(icon)
                            .alpha(0.4f);
                    Marker marker = mapView.addMarker(markerOptions);
                    marker.setTag(address);

                    landMarkers.add(marker);
                }
            }
        }
    }

    private void showNearbyMarker(ArrayList<NearbyResult> results, ArrayList<Address> addresses, Address pageAddress) {
        // A null results list keeps the existing markers. Given addresses are drawn directly;
        // otherwise each result is resolved through its place URL and drawn as its task finishes,
        // so the draw order is not fixed.
        if (results != null) {

            for (Marker marker : landMarkers) {
                marker.remove();
            }
            landMarkers.clear();
            hiddenLandMarker = null;

            if (pageAddress != null) {
                addNearbyMarker(pageAddress);
            }

            if (addresses != null) {
                for (Address address : addresses) {
                    addNearbyMarker(address);
                }
            } else {
                for (int i = 0; i < results.size(); i++) {
                    new GetAddressFromPlaceIdUrl(app, new OnTaskCompleted<Address>() {
                        @Override
                        public void onTaskCompleted(Address result) {
                            if (result != null) {
                                addNearbyMarker(result);
                            }
                        }
                    }).executeOnExecutor(Executors.newSingleThreadExecutor(),
                            results.get(i).getNextUrl());
                }
            }
        }
    }

    private void addNearbyMarker(Address address) {
        BitmapDescriptor icon;
        // Orange only for pickup-page entries with fleet B320 or B330; a pickup entry without a
        // fleet id and every non-pickup entry are blue.
        if (address.getPageId() != null && address.getPageId().equals("bookingairportpickup")) {
            if (address.getDph() != null && address.getDph().getFleetId() != null) {
                if (!address.getDph().getFleetId().equals("B320") && !address.getDph().getFleetId().equals("B330")) {
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
                } else {
                    icon = bitmapDescriptorFromVector(this, R.drawable.ic_origin_orange_marker);
                }
            } else {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
            }
        } else {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
        }

        MarkerOptions markerOptions = new MarkerOptions().position(address.getLocation())
                .title(address.getDisplay())
                .icon(icon)
                .alpha(0.4f);
        Marker marker = mapView.addMarker(markerOptions);
        marker.setTag(address);
        landMarkers.add(marker);
    }

    private void showTerminal1TaxiInWheel() {
        // On the first call the fixed query is geocoded and the method runs again once it
        // succeeds; if it fails, the wheel is left unchanged.
        if (huaStorageAddress == null) {
            new Geocoding(app, new OnTaskCompleted<Address>() {
                @Override
                public void onTaskCompleted(Address result) {
                    if (result != null) {
                        huaStorageAddress = result;
                        showTerminal1TaxiInWheel();
                    }
                }
            }, app.getMapApiSetting().getType())
                    .executeOnExecutor(Executors.newSingleThreadExecutor(), "華儲");
        } else {
            // The geocoded entry is appended after a copy of taxiList, so wheel positions past
            // taxiList's end map only through displayTaxiList.
            displayTaxiList = new ArrayList<>(taxiList);
            displayTaxiList.add(huaStorageAddress);

            ArrayList<String> addressList = new ArrayList<>();
            for (Address address : displayTaxiList) {
                // Rows without a name fall back to their display text, so the wheel gets one row
                // for every entry.
                addressList.add(address.getName() != null && address.getName().length() > 0 ? address.getName() : address.getDisplay());
            }

            optionWheelLayout.setData(addressList);
            optionWheelLayout.setDefaultPosition(0);
            imgIndicator.setVisibility(View.VISIBLE);
            if (!displayTaxiList.isEmpty()) {
                zoomToFit(displayTaxiList.get(0).getLocation());
                showOriginConfirm(displayTaxiList.get(0));
            }
        }
    }

    private void showHyattInWheel(Address hyattAddress) {
        // Without a location there is nothing to zoom to or mark, so the wheel is left as it was.
        if (hyattAddress.getLocation() == null) return;

        ArrayList<String> addressList = new ArrayList<>();
        // A single-row wheel; the fixed query string stands in when the result has no name.
        addressList.add(hyattAddress.getName() != null && hyattAddress.getName().length() > 0 ? hyattAddress.getName() : "桃園機場凱悅酒店");

        optionWheelLayout.setData(addressList);
        optionWheelLayout.setDefaultPosition(0);
        imgIndicator.setVisibility(View.VISIBLE);
        zoomToFit(hyattAddress.getLocation());
        showOriginConfirm(hyattAddress);
    }

    private void showOriginConfirm(Address address) {
        // Returns early when the activity is being destroyed, because the label bitmap and marker
        // can't be built then.
        if (isDestroy()) {
            return;
        }
        // While init is set, a candidate whose name equals the current address's name makes the
        // current address win over the argument, and the nearby markers are redrawn around it.
        if (init && nearbyAddressList != null && this.address != null && this.address.getName() != null) {
            for (Address nearbyAddress : nearbyAddressList) {
                if (nearbyAddress != null && nearbyAddress.getName().equals(this.address.getName())) {
                    address = this.address;
                    showNearbyMarker(nearbyAddressList, address);
                }
            }
        }
        if (originMarker != null) {
            originMarker.remove();
        }
        if (originMarker != null) {
            originMarker.remove();
        }
        // The old label bitmap is recycled only together with its marker, before a new one is
        // rendered.
        if (infoWindowMarker != null) {
            infoWindowMarker.remove();
            if (infoWindowBitmap != null) {
                infoWindowBitmap.recycle();
                infoWindowBitmap = null;
            }
        }
        infoWindowBitmap = getInfoWindowMarker(address);
        // A null bitmap, which happens when the activity is destroyed, means no label marker is
        // added this time.
        if (infoWindowBitmap != null)
            infoWindowMarker = mapView.addMarker(new MarkerOptions().position(address.getLocation())
                    .icon(BitmapDescriptorFactory.fromBitmap(infoWindowBitmap)).snippet(address.getDisplay()).zIndex(1.0f));
        if (mapView != null && address != null && address.getLocation() != null) {
            String fleetId = (address.getDph() != null && address.getDph().getFleetId() != null) ? address.getDph().getFleetId() : "";
            // Selects the tab whose tag equals the fleet id, with "" for the taxi tab; selecting a
            // different tab runs onTabSelected, which refills the wheel.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                if (tabLayout.getTabAt(i).getTag().equals(fleetId)) {
                    tabLayout.getTabAt(i).select();
                }
            }
            if (address.getDph() != null && address.getDph().getFleetId() != null) {
                // Moves the wheel to the entry with the same name in the list for this fleet;
                // addresses without a fleet id are searched in taxiList.
                switch (address.getDph().getFleetId()) {
                    case "B320":
                        for (int i = 0; i < b320List.size(); i++) {
                            if (b320List.get(i).getName().equals(address.getName())) {
                                optionWheelLayout.setDefaultPosition(i);
                                break;
                            }
                        }
                        break;
                    case "B330":
                        for (int i = 0; i < b330List.size(); i++) {
                            if (b330List.get(i).getName().equals(address.getName())) {
                                optionWheelLayout.setDefaultPosition(i);
                                break;
                            }
                        }
                        break;
                    default:
                        for (int i = 0; i < taxiList.size(); i++) {
                            if (taxiList.get(i).getName().equals(address.getName())) {
                                optionWheelLayout.setDefaultPosition(i);
                                break;
                            }
                        }
                        break;
                }
            } else {
                for (int i = 0; i < taxiList.size(); i++) {
                    if (taxiList.get(i).getName().equals(address.getName())) {
                        optionWheelLayout.setDefaultPosition(i);
                        break;
                    }
                }
            }

            BitmapDescriptor icon;
            // Fleet B320 and B330 pickup entries reuse the orange or blue nearby icons; other
            // origins get the standard origin marker in its Chinese or English variant, chosen by
            // locale.
            if (address.getPageId() != null && address.getPageId().equals("bookingairportpickup")) {
                if (address.getDph() != null && address.getDph().getFleetId() != null) {
                    if (!address.getDph().getFleetId().equals("B320") && !address.getDph().getFleetId().equals("B330")) {
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
                    } else {
                        icon = bitmapDescriptorFromVector(this, R.drawable.ic_origin_orange_marker);
                    }
                } else {
                    if (app.getLocaleStr().contains("zh"))
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_marker);
                    else
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_marker_en);
                }
            } else {
                if (app.getLocaleStr().contains("zh"))
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_marker);
                else
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_marker_en);
            }
            originMarker = mapView.addMarker(new MarkerOptions().position(address.getLocation()).icon(icon).zIndex(1.0f).snippet(address.getDisplay()));
            originMarker.setTag(address);
            // Shows the nearby marker hidden for the previous origin again before hiding a new
            // one.
            if (hiddenLandMarker != null) {
                try {
                    hiddenLandMarker.setVisible(true);
                } catch (Exception e) {
                }
                hiddenLandMarker = null;
            }

            for (Marker marker : landMarkers) {
                // Only a nearby marker at exactly the same coordinates is hidden, so the faint
                // marker doesn't show through the origin marker.
                if (marker.getPosition().latitude == address.getLocation().latitude && marker.getPosition().longitude == address.getLocation().longitude) {
                    marker.setVisible(false);
                    hiddenLandMarker = marker;
                    break;
                }
            }

            if (address.getGuide() != null && address.getGuide().getGuideUrl() != null && address.getGuide().getGuideUrl().length() > 0) {
                btnGuide.setVisibility(View.VISIBLE);
            } else {
                btnGuide.setVisibility(View.GONE);
            }

            // Storing into point[0] is what btnComplete later returns.
            this.address = address;
            point.set(0, address);

            // The picker strip and its indicator appear only for special-region addresses whose
            // airport has a cached candidate list.
            layoutPicker.setVisibility(address.isSpecialRegion() && totalPicker.get(bookingOriginAdapter.getSelectIndex()) != null ? View.VISIBLE : View.GONE);
            imgIndicator.setVisibility(!address.isSpecialRegion() || totalPicker.get(bookingOriginAdapter.getSelectIndex()) == null ? View.GONE : View.VISIBLE);
            double distance = LocationUtil.getDistance(mapView.getCameraPosition().target, address.getLocation());
            // The camera recentres when it is more than 250 away for airports 0 and 1, or 100 for
            // others; for example 180 away moves it at airport 3 but not at airport 0.
            if ((bookingOriginAdapter.getSelectIndex() == 0 || bookingOriginAdapter.getSelectIndex() == 1 ? distance > 250 : distance > 100)) {
                // Armed before moving so the idle after this recentre looks up the new centre.
                isUpdateAddress = true;
                moveCamera(CameraUpdateFactory.newLatLngZoom(address.getLocation(), 17.5f));
            }
        }
    }

    //將Vector圖片轉Bitmap
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, @DrawableRes int resId) {
        // A cache hit skips rasterising; the cache is cleared in onDestroy.
        if (bitmapDescriptorCache.containsKey(resId)) {
            return bitmapDescriptorCache.get(resId);
        }
        Drawable vectorDrawable = ContextCompat.getDrawable(context, resId);
        // The vector is drawn at its intrinsic size into an ARGB_8888 bitmap, so the marker keeps
        // the drawable's size and transparency.
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        bitmapDescriptorCache.put(resId, bitmapDescriptor);

        return bitmapDescriptor;
    }

    /**
     * Removes only the label and the centre pin; originMarker and the nearby markers stay.
     */
    private void clearMap() {
        if (infoWindowMarker != null) {
            infoWindowMarker.remove();
        }
        if (centerPinMarker != null) {
            centerPinMarker.remove();
        }
    }

    private void zoomToFit(LatLng latlng) {
        // If the target is within half the visible radius the camera stays and the flag stays
        // false; for example with radius 400 a target 150 away does not move the map.
        isUpdateAddress = false;
        double radius = getMapRadius() * 0.5;

        if (LocationUtil.getDistance(mapView.getCameraPosition().target, latlng) > radius) {
            CameraUpdate latLngZoom = CameraUpdateFactory.newLatLngZoom(latlng, 17.5f);
            // Set before animating so the idle at the end of the animation runs a lookup.
            isUpdateAddress = true;
            animateCamera(latLngZoom);
        }
    }

    private int getMapRadius() {
        // Returns the distance from the camera centre to the far-right corner of the visible
        // region, truncated to an int, or 0 without a centre.
        LatLng center = mapView.getCameraPosition().target;
        if (center == null)
            return 0;

        VisibleRegion visibleRegion = mapView.getProjection().getVisibleRegion();
        LatLng farRight = visibleRegion.farRight;
        double distance = LocationUtil.getDistance(farRight, center);
        return (int) distance;
    }

    private void retargetLocation(LatLng target) {
        // The camera jump itself does not trigger a lookup; updateAddr runs it explicitly unless
        // the target is under 5 from the current address.
        isUpdateAddress = false;
        moveCamera(CameraUpdateFactory.newLatLngZoom(target, 17.5f));
        if (address != null) {
            double distance = LocationUtil.getDistance(target, address.getLocation());
            if (distance >= 0 && distance < 5) {
                return;
            }
        }
        updateAddr(target);
    }

    private void mapUiSettings() {
        // Applies the raw map style and registers this activity for marker clicks and the three
        // camera callbacks that drive lookups.
        mapView.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle));
        mapView.setOnMarkerClickListener(this);
        mapView.setOnCameraMoveStartedListener(this);
        mapView.setOnCameraMoveListener(this);
        mapView.setOnCameraIdleListener(this);
        // Zoom is limited to levels 5 through 20.
        mapView.setMaxZoomPreference(20);
        mapView.setMinZoomPreference(5);
        // 開啟google map設定
        UiSettings uiSettings = mapView.getUiSettings();
        uiSettings.setZoomGesturesEnabled(true);  //支援縮放
        uiSettings.setScrollGesturesEnabled(true);  //支援移動
        uiSettings.setTiltGesturesEnabled(false);  //禁止傾斜
        uiSettings.setRotateGesturesEnabled(false);  //禁止旋轉
        uiSettings.setCompassEnabled(false);  //不顯示指北針（回原位按鈕）
        uiSettings.setMyLocationButtonEnabled(false);  //不顯示我的位置按鈕
        uiSettings.setZoomControlsEnabled(false);  //不顯示內建縮放按鈕
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setIndoorLevelPickerEnabled(false);


        // When TaxiApp.isTmcCallCar() is true the base map is turned off and tiles come from
        // OfflineTileProvider instead.
        if (TaxiApp.isTmcCallCar()) {
            mapView.setMapType(GoogleMap.MAP_TYPE_NONE);

            mapView.addTileOverlay(new TileOverlayOptions()
                    .tileProvider(new OfflineTileProvider()));
        }

        // The my-location layer is enabled only with location permission.
        if (checkLocationPermission()) {
            mapView.setMyLocationEnabled(true);
        } else {
            mapView.setMyLocationEnabled(false);
        }
    }

    // region MarkerInfoWindow 設定 Marker
    private void setAddress(Address address, boolean isFromMtaxiApi) {
        // Without a map or a camera position the result is ignored.
        if (mapView == null || mapView.getCameraPosition() == null) {
            return;
        }
        // The result is used when it has a location and either comes from the Mtaxi API or has a
        // non-empty number; otherwise landmarks near the camera centre are searched.
        if (address != null && address.getLocation() != null &&
                (isFromMtaxiApi || address.getNumber().length() > 0)) {
            if (isFromMtaxiApi) {
                showOriginConfirm(address);
            } else {
                // Other results are confirmed only within 300 of the camera centre; farther ones
                // start a landmark search around the address instead.
                double distance = LocationUtil.getDistance(mapView.getCameraPosition().target, address.getLocation());
                if (distance <= 300) {
                    showOriginConfirm(address);
                } else {
                    getNearbyLandMark(address.getLocation(), address);
                }
            }
        } else {
            getNearbyLandMark(mapView.getCameraPosition().target, null);
        }
    }

    private void moveCamera(CameraUpdate cameraUpdate) {
        if (mapView != null)
            try {
                // The move is skipped whenever the current address lies within 1 of the camera
                // target, whatever target the update carries; a null address always moves, and
                // exceptions are swallowed.
                if (address == null || LocationUtil.getDistance(address.getLocation(), mapView.getCameraPosition().target) > 1) {
                    mapView.moveCamera(cameraUpdate);
                }
            } catch (Exception e) {
            }
    }

    private void animateCamera(CameraUpdate cameraUpdate) {
        if (mapView != null)
            try {
                // Exceptions from the map are swallowed, so a failed animation leaves the camera
                // where it is.
                mapView.animateCamera(cameraUpdate);
            } catch (Exception e) {
            }
    }

    private void removePinMarker() {
        // Removes all three pin-style markers but keeps the references, so later remove calls may
        // hit markers already removed.
        if (centerPinMarker != null) {
            centerPinMarker.remove();
        }
        if (originMarker != null) {
            originMarker.remove();
        }
        if (infoWindowMarker != null) {
            infoWindowMarker.remove();
        }
    }

    private void addPinMarker() {
        // Hides the centre image and draws a real pin marker at the camera target so the pin stays
        // once the camera is idle.
        imgCenter.setAlpha(0);
        removePinMarker();

        centerPinMarker = mapView.addMarker(new MarkerOptions().position(mapView.getCameraPosition().target)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_black)));
    }

    private void setOriginAdapter() {
        bookingOriginAdapter = new BookingOriginAdapter(this);
        recyclerAirport.setAdapter(bookingOriginAdapter);

        // The airport list is fetched once and stored on the app; later activities reuse it
        // without a network call.
        if (app.getAirportPickupList() != null && app.getAirportPickupList().size() > 0) {
            bookingOriginAdapter.setList(app.getAirportPickupList());

            optionWheelLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on the first layout pass and does nothing else.
                    optionWheelLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            // Fetches the list with a flag for a Chinese locale; an empty or failed result leaves
            // the adapter empty.
            GetBookingAirportPickupList getPickupList = new GetBookingAirportPickupList(app, new OnTaskCompleted<ArrayList<Address>>() {
                @Override
                public void onTaskCompleted(ArrayList<Address> list) {
                    if (list != null && list.size() > 0) {
                        app.setAirportPickupList(list);

                        bookingOriginAdapter.setList(app.getAirportPickupList());
                    }
                }
            });
            getPickupList.executeOnExecutor(Executors.newSingleThreadExecutor(),
                    getPickupList.new Request(app.getLocaleStr().contains("zh")));
        }
    }

    private Bitmap getInfoWindowMarker(Address address) {
        // Returns null when destroyed, which showOriginConfirm treats as no label.
        if (isDestroy()) {
            return null;
        }
        View view = getLayoutInflater().inflate(R.layout.item_airport_marker, null, false);

        TextView textAddress = view.findViewById(R.id.text_address);

        ImageView img_Marker = view.findViewById(R.id.img_marker);

        // Same icon rule as the origin marker, so the label's icon matches the pin it sits above.
        if (address.getPageId() != null && address.getPageId().equals("bookingairportpickup")) {
            if (address.getDph() != null && address.getDph().getFleetId() != null) {
                if (!address.getDph().getFleetId().equals("B320") && !address.getDph().getFleetId().equals("B330")) {
                    img_Marker.setImageDrawable(getResources().getDrawable(R.drawable.ic_origin_blue_marker));
                } else {
                    img_Marker.setImageDrawable(getResources().getDrawable(R.drawable.ic_origin_orange_marker));
                }
            } else {
                if (app.getLocaleStr().contains("zh"))
                    img_Marker.setImageDrawable(getResources().getDrawable(R.drawable.ic_origin_marker));
                else
                    img_Marker.setImageDrawable(getResources().getDrawable(R.drawable.ic_origin_marker_en));
            }
        } else {
            if (app.getLocaleStr().contains("zh"))
                img_Marker.setImageDrawable(getResources().getDrawable(R.drawable.ic_origin_marker));
            else
                img_Marker.setImageDrawable(getResources().getDrawable(R.drawable.ic_origin_marker_en));
        }

        int width = (int) (this.getScreenWidth() * 0.7);
        // A display text longer than 15 characters fixes the text width at 70% of the screen, for
        // example 756 px on a 1080 px screen, so long addresses wrap.
        if (address.getDisplay().length() > 15) {
            textAddress.getLayoutParams().width = width;
        }

        // The locale-specific display text is preferred and the plain display text is used when it
        // is empty.
        textAddress.setText(address.getLocaleDisplay().length() > 0 ? address.getLocaleDisplay() : address.getDisplay());
        return createDrawableFromView(view);
    }


    public int getScreenWidth() {
        // Reads the pixel width through the default display's metrics; the wheel and the label
        // layout both size against it.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public Bitmap createDrawableFromView(View view) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Raw pixel counts passed as measure specs carry zero mode bits, which is
        // MeasureSpec.UNSPECIFIED, so the view measures at its wrap_content size.
        view.measure(dm.widthPixels, dm.heightPixels);

        // This will cause layout to be done and the view will set its own size with wrap_content
        view.layout(0, 0, dm.widthPixels, dm.heightPixels);
        view.buildDrawingCache();
        // The bitmap takes the measured size rather than the screen size given to layout(), so it
        // is cropped to the content.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void getNearbyAirport(Address address) {
        if (bookingOriginAdapter != null && bookingOriginAdapter.getItemCount() > 0 && bookingOriginAdapter.getItem(0) != null && address != null && address.getLocation() != null) {
            // A linear scan keeps the adapter item closest to the address, starting from item 0;
            // ties keep the earlier index.
            double distance = LocationUtil.getDistance(address.getLocation(), bookingOriginAdapter.getItem(0).getLocation());
            int index = 0;
            for (int i = 0; i < bookingOriginAdapter.getItemCount(); i++) {
                if (LocationUtil.getDistance(address.getLocation(), bookingOriginAdapter.getItem(i).getLocation()) < distance) {
                    distance = LocationUtil.getDistance(address.getLocation(), bookingOriginAdapter.getItem(i).getLocation());
                    index = i;
                }
            }
            // Nothing is rebuilt when the nearest airport is already selected.
            if (bookingOriginAdapter.getItemCount() - 1 >= index && bookingOriginAdapter.getSelectIndex() != index) {
                bookingOriginAdapter.setSelectIndex(index);

                if (totalPicker.containsKey(bookingOriginAdapter.getSelectIndex())) {
                    ArrayList<Address> list = totalPicker.get(bookingOriginAdapter.getSelectIndex());
                    LatLng pickerAddress = list.get(0).getLocation();
                    LatLng airportLatLng = bookingOriginAdapter.getItem(bookingOriginAdapter.getSelectIndex()).getLocation();
                    // A cached list counts as valid only when its first entry lies within 1000 of
                    // the airport; otherwise it is dropped and rebuilt by a new lookup.
                    if (LocationUtil.getDistance(pickerAddress, airportLatLng) < 1000) {
                        pickerList = new ArrayList<>();
                        for (Address item : list) {
                            if (item.getName().length() > 0) {
                                pickerList.add(item.getName());
                            }
                        }

                        classifyList(list);

                        setAddressPicker(pickerList);
                    } else {
                        totalPicker.remove(bookingOriginAdapter.getSelectIndex());
                        getPickerAddress();
                    }
                } else {
                    getPickerAddress();
                }
            }
        }
    }

    private void getPickerAddress() {
        // Airports 0 and 1 use fixed reference coordinates, and others use their adapter location;
        // sortDistance sorts against this point.
        switch (bookingOriginAdapter.getSelectIndex()) {
            case 0:
                airportLatLng = new LatLng(25.083557, 121.237451);
                break;
            case 1:
                airportLatLng = new LatLng(25.076229, 121.224166);
                break;
            default:
                airportLatLng = bookingOriginAdapter.getItem(bookingOriginAdapter.getSelectIndex()).getLocation();
                break;
        }
        reverseGeocoding = new ReverseGeocoding(app, new OnTaskCompleted<ReverseGeocoding.Response>() {
            @Override
            public void onTaskCompleted(ReverseGeocoding.Response res) {
                if (optionWheelLayout != null) {
                    imgIndicator.setVisibility(View.GONE);
                    optionWheelLayout.setData(null);
                    // Each lookup first empties the wheel and sets the selected text colour by
                    // comparing the appTypeNew string resource with "173".
                    optionWheelLayout.setSelectedTextColor("173".equals(app.getString(R.string.appTypeNew)) ? getResources().getColor(R.color.text_btn) : getResources().getColor(R.color.Light_Red));
                }

                // With candidates, the list is built and the camera jumps to the first nearby
                // result; without any, the picker strip is hidden.
                if (res != null && res.getNearbyResult() != null && res.getNearbyResult().size() > 0) {
                    imgIndicator.setVisibility(View.VISIBLE);
                    getPickerAddress(res.getAddress(), res.getNearbyResult());
                    moveCamera(CameraUpdateFactory.newLatLngZoom(res.getNearbyResult().get(0).getLocation(), 17.5f));
                } else {
                    layoutPicker.setVisibility(View.GONE);
                    imgIndicator.setVisibility(View.GONE);
                }
            }
        }, app.getMapApiSetting().getType());

        reverseGeocoding.executeOnExecutor(Executors.newSingleThreadExecutor(), airportLatLng);
    }

    private void getPickerAddress(Address initAddress, ArrayList<Address> nearbyResults) {
        // The looked-up address and its nearby results form one list, which is sorted and split
        // into tabs before the names go to the wheel.
        nearbyAddressList = new ArrayList<>();
        nearbyAddressList.add(initAddress);
        nearbyAddressList.addAll(nearbyResults);

        nearbyAddressList = sortDistance(nearbyAddressList);

        classifyList(nearbyAddressList);

        pickerList = new ArrayList<>();
        for (Address address : nearbyAddressList) {
            if (address.getName().length() > 0) {
                pickerList.add(address.getName());
            }
        }

        setAddressPicker(pickerList);

        // Caches the list when none exists for this airport, or replaces it when the new list is
        // longer; for example a cached list of 4 is replaced by 6 but kept against 3.
        if ((bookingOriginAdapter.getSelectIndex() != -1 && totalPicker.get(bookingOriginAdapter.getSelectIndex()) == null) || (totalPicker != null && totalPicker.get(bookingOriginAdapter.getSelectIndex()) != null && totalPicker.get(bookingOriginAdapter.getSelectIndex()).size() < nearbyAddressList.size())) {
            if (totalPicker.get(bookingOriginAdapter.getSelectIndex()) == null) {
                totalPicker.put(bookingOriginAdapter.getSelectIndex(), nearbyAddressList);
            } else {
                totalPicker.replace(bookingOriginAdapter.getSelectIndex(), nearbyAddressList);
            }
        }
        // From here on classifyList no longer auto-selects a tab and showOriginConfirm no longer
        // prefers the current address.
        init = false;
    }

    private void setAddressPicker(ArrayList<String> list) {
        // An empty list changes nothing, so the wheel keeps its previous rows.
        if (list.size() > 0) {
            b330ListIndex = 0;
            if (bookingOriginAdapter.getSelectIndex() == 0 || bookingOriginAdapter.getSelectIndex() == 1) {
                b330ListIndex = 2;
            }
            b320ListIndex = 0;
            taxiListIndex = 0;
            ArrayList<String> addressList = new ArrayList<>();
            if (address != null) {
                // Fills the wheel with the tab list matching the current address's fleet, falling
                // back to taxiList; without an address the wheel is set to an empty list.
                if (address.isB320() && b320List != null) {
                    for (Address address : b320List) {
                        addressList.add(address.getName());
                    }
                } else if (address.isB330() && b330List.size() > 0) {
                    for (Address address : b330List) {
                        addressList.add(address.getName());
                    }
                } else {
                    for (Address address : taxiList) {
                        addressList.add(address.getName());
                    }
                }
            }
            optionWheelLayout.setData(addressList);
            optionWheelLayout.setDefaultPosition(0);
            if (address != null) {
                // The default position comes from matching the address name in the wheel's rows,
                // and the last match wins.
                for (int i = 0; i < addressList.size(); i++) {
                    if (addressList.get(i).equals(address.getName())) {
                        optionWheelLayout.setDefaultPosition(i);
                    }
                }

                layoutPicker.setVisibility(address.isSpecialRegion() ? View.VISIBLE : View.GONE);
                imgIndicator.setVisibility(!address.isSpecialRegion() ? View.GONE : View.VISIBLE);
            }
        }
    }

    private ArrayList<Address> sortDistance(ArrayList<Address> list) {
        // Sorts in place by ascending distance from airportLatLng; Collections.sort is stable, so
        // equal distances keep their order.
        Collections.sort(list, new Comparator<Address>() {
            @Override
            public int compare(Address o1, Address o2) {
                if (LocationUtil.getDistance(airportLatLng, o1.getLocation()) < LocationUtil.getDistance(airportLatLng, o2.getLocation())) {
                    return -1;
                } else if (LocationUtil.getDistance(airportLatLng, o1.getLocation()) > LocationUtil.getDistance(airportLatLng, o2.getLocation())) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        Iterator<Address> iterator = list.iterator();
        Address tmpAddress = null;
        // Every B320 entry is removed, and the last one seen is appended after all other entries.
        while (iterator.hasNext()) {
            Address address = iterator.next();
            if (address.getDph() != null && address.getDph().getFleetId() != null && address.getDph().getFleetId().equals("B320")) {
                tmpAddress = address;
                iterator.remove();
            }
        }
        if (tmpAddress != null) {
            list.add(tmpAddress);
        }
        return list;
    }

    private void classifyList(ArrayList<Address> list) {
        // The three lists are emptied in place, and entries are then sorted into them by fleet id.
        if (b330List != null) {
            b330List.clear();
        }
        if (b320List != null) {
            b320List.clear();
        }
        if (taxiList != null) {
            taxiList.clear();
        }
        for (Address address : list) {
            // B320 and B330 go to their lists and entries without a fleet id go to taxiList; any
            // other non-empty fleet id goes into none of them.
            if (address.getDph() != null && address.getDph().getFleetId() != null && address.getDph().getFleetId().length() > 0) {
                switch (address.getDph().getFleetId()) {
                    case "B320":
                        b320List.add(address);
                        break;
                    case "B330":
                        b330List.add(address);
                        break;
                }
            } else {
                taxiList.add(address);
            }
        }

        // Tabs are rebuilt each time in the order B330, B320, taxi, and each is added unselected
        // so no tab listener fires here.
        tabLayout.removeAllTabs();

        if (b330List != null && b330List.size() > 0) {
            if (address != null) {
                // b330ListIndex points at the entry named like the current address, so the B330
                // tab opens on it.
                for (int i = 0; i < b330List.size(); i++) {
                    if (b330List.get(i).getName().equals(address.getName())) {
                        b330ListIndex = i;
                        break;
                    }
                }
            }
            TabLayout.Tab b330Tab = tabLayout.newTab()
                    .setText(getString(R.string.booking_B330))
                    .setTag("B330");
            tabLayout.addTab(b330Tab, false);
        }
        if (b320List != null && b320List.size() > 0) {
            TabLayout.Tab b320Tab = tabLayout.newTab()
                    .setText(getString(R.string.booking_airport_title_type))
                    .setTag("B320");
            tabLayout.addTab(b320Tab, false);
        }
        if (taxiList != null && taxiList.size() > 0) {
            TabLayout.Tab taxiTab = tabLayout.newTab()
                    .setText(getString(R.string.booking_taxi))
                    .setTag("");
            tabLayout.addTab(taxiTab, false);
        }
        // During init the tab whose tag equals the address's fleet id is selected, which runs
        // onTabSelected for it.
        if (init) {
            String fleetId = (address != null && address.getDph() != null && address.getDph().getFleetId() != null) ? address.getDph().getFleetId() : "";
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                if (tabLayout.getTabAt(i).getTag().equals(fleetId)) {
                    tabLayout.getTabAt(i).select();
                }
            }
        } else if (tabLayout.getTabCount() > 0) {
            tabLayout.getTabAt(0);
        }
    }
    // endregion

    private void setResult(ArrayList<Address> list) {
        // Packs the list under "point", sets RESULT_OK and finishes; both btnComplete and a
        // successful request 7 end here.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("point", list);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
