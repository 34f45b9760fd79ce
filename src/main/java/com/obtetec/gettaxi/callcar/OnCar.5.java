/*
 * Shows a taxi trip that is under way: a Google map with the route, the car's marker and the
 * driver's details, plus a strip of the rider's other active works. doDirection() picks the route
 * source. With a pre-fare uuid it asks GetPreFareDirection for a pre-planned route; otherwise
 * getDuration asks GetTMCRoute for a route from the car through the remaining points. Either
 * result goes to doDirection(DirectionBean, boolean), which builds polyline options and passes
 * them to doDirection(ArrayList), which redraws the lines, camera and car marker. The fields work,
 * carInfo, dispatchState, mapView and the route caches are shared state that these methods read
 * and overwrite, so mapView and dispatchState must be set before a route is requested.
 */
package com.obtetec.gettaxi.callcar;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.adapter.WorkAdapter;
import com.obtetec.gettaxi.asynctask.GetPreFareDirection;
import com.obtetec.gettaxi.asynctask.GetTMCRoute;
import com.obtetec.gettaxi.bean.DirectionBean;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.CarInfo;
import com.obtetec.gettaxi.data.DispatchSettings;
import com.obtetec.gettaxi.data.DispatchState;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.AdapterLinearLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class OnCar extends DispatchActivity implements GoogleMap.OnCameraMoveStartedListener {

    public GradientDrawable drawable = new GradientDrawable();

    /**
     * Arrive point for which the cached pre-planned polylines were built; when the dispatch
     * reports a different arrive point the cache is cleared so the route is rebuilt.
     */
    public int arrivePointIndex = 0;
    /**
     * Latest route result; while a pre-planned route is held, later car-route results only refresh
     * its duration.
     */
    public DirectionBean directionBean;
    /**
     * Estimated arrival clock time as "HH:mm", recomputed on every route result.
     */
    public String arriveTime;

    public MtaxiButton btnCallCS;
    public CarInfo carInfo;
    public DispatchState dispatchState;
    /**
     * One-shot flag: when true the next redraw moves the camera, and the redraw then resets it to
     * false.
     */
    public boolean isUpdateCamera;
    public boolean isUpdateMarker;
    public GoogleMap mapView;
    public Work work;

    /**
     * Reacts only to detail updates for the work this screen shows; for other works only the
     * superclass handling runs. For this work the car info is reloaded and the marker flagged for
     * update.
     */
    @Override
    public void onDetailUpdate(Work work) {
        super.onDetailUpdate(work);
        if (this.work.getWorkId().equals(work.getWorkId())) {
            isUpdateMarker = true;
            initCarInfo();
        }
    }


    /**
     * Chat with the driver is offered only when the car supports it and the dispatch is not
     * read-only (read-only flag "1"); with no car info the view keeps its current visibility.
     */
    private void showContactDriver() {
        if (carInfo != null) {
            viewContactDriver.setVisibility(carInfo.isChatFuncEnabled() &&
                    !dispatchState.getReadOnly().equals("1")
                    ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Configures the map once it exists. The my-location dot follows the location permission and
     * zoom is held between 5 and 20. Only pinch-zoom and scroll gestures remain, with tilt,
     * rotation and all built-in buttons off. Camera moves are reported to this activity.
     */
    private void mapUiSettings() {
        if (checkLocationPermission()) {
            mapView.setMyLocationEnabled(true);
        } else {
            mapView.setMyLocationEnabled(false);
        }
        mapView.setOnCameraMoveStartedListener(this);
        mapView.setMaxZoomPreference(20.0f);
        mapView.setMinZoomPreference(5.0f);
        UiSettings settings = mapView.getUiSettings();
        settings.setZoomGesturesEnabled(true);
        settings.setScrollGesturesEnabled(true);
        settings.setTiltGesturesEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setCompassEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setMapToolbarEnabled(false);
    }

    /**
     * Mid-point update stamp that the alert is compared against; an alert is shown whenever the
     * work's stamp is non-empty and differs from this value.
     */
    public String showUpdatePointTime = "";

    /**
     * Without dispatch state, a map or a point list nothing is routed. Otherwise a changed
     * mid-point stamp raises the alert first, and then a new route is requested.
     */
    private void doDirection() {
        if (work != null && work.getExtraMidUdt() != null &&
                work.getExtraMidUdt().length() > 0 &&
                !showUpdatePointTime.equals(work.getExtraMidUdt())) {
            showUpdatePointAlert();
        }
        if (dispatchState != null && mapView != null) {
            if (dispatchState.getPoint() != null) {
                if (dispatchState.getPreFare() != null) {
                    if (polylineOptionList != null) {
                        // When a pre-fare route is cached and the car has moved on to another
                        // arrive point, the cached legs are dropped before the new request, so old
                        // legs are not reused.
                        if (arrivePointIndex != dispatchState.getArrivePoint()) {
                            arrivePointIndex = dispatchState.getArrivePoint();
                            polylineOptionList.clear();
                        }
                    }
                }
                getDirection();
            }
        }
    }

    public PolylineOptions polylineOptions;
    /**
     * Per-leg polyline options from the last route: one entry for an ordinary route, several for a
     * pre-planned route.
     */
    public ArrayList<PolylineOptions> polylineOptionList;

    /**
     * Turns a route result into polylines. The arrival time is now plus the route duration in
     * seconds; for example, a 600 s duration at 14:05 gives "14:15". With isDrawLine and a
     * non-empty leg list each leg becomes its own line; otherwise the whole route from getRoute()
     * becomes one black line.
     */
    public final void doDirection(DirectionBean directionBean, boolean isDrawLine) {
        if (directionBean != null) {
            //預計抵達
            arriveTime = new SimpleDateFormat("HH:mm", Locale.TAIWAN).format(new Date(System.currentTimeMillis() + (directionBean.getDuration()) * 1000));
            isUpdateMarker = true;
            // Drawing leg by leg also needs the current arrive point to be no greater than the leg
            // count; otherwise the single-line branch is used.
            if (isDrawLine && directionBean.getRouteList() != null && directionBean.getRouteList().size() > 0 && arrivePointIndex <= directionBean.getRouteList().size()) {
                //預先規劃路線
                polylineOptionList = new ArrayList<>(directionBean.getRouteList().size());
                for (int i = 0; i < directionBean.getRouteList().size(); i++) {
                    polylineOptions = new PolylineOptions();
                    // Leg colour depends on the leg count: with 2 legs leg 1 is orange, with 3
                    // legs leg 2, and with 4 legs also leg 2. Every other leg, and every leg at
                    // any other count, is black. Width is 3 dp in pixels, e.g. 8.25 px at density
                    // 2.75.
                    if (directionBean.getRouteList().size() == 2 && i != 0 ||
                            directionBean.getRouteList().size() == 3 && i == directionBean.getRouteList().size() - 1 ||
                            directionBean.getRouteList().size() == 4 && i == directionBean.getRouteList().size() - 2) {
                        polylineOptions.geodesic(true)
                                .color(getResources().getColor(R.color.Orange))
                                .width(3 * getResources().getDisplayMetrics().density);
                    } else {
                        polylineOptions.geodesic(true)
                                .color(Color.BLACK)
                                .width(3 * getResources().getDisplayMetrics().density);
                    }
                    for (LatLng latLng : directionBean.getRouteList().get(i)) {
                        polylineOptions.add(latLng);
                    }
                    polylineOptionList.add(polylineOptions);
                }
                doDirection(polylineOptionList);
            } else {
                //一般路線
                polylineOptionList = new ArrayList<>();
                polylineOptions = new PolylineOptions().geodesic(true)
                        .color(Color.BLACK)
                        .width(3 * getResources().getDisplayMetrics().density);
                for (LatLng latLng : directionBean.getRoute()) {
                    polylineOptions.add(latLng);
                }
                polylineOptionList.add(polylineOptions);
                doDirection(polylineOptionList);
            }
        }
    }

    public Polyline polyline;

    /**
     * Redraws the map. It asks for markers first and removes the line held in polyline. It then
     * adds either the single route line or every leg in order, leaving polyline pointing at the
     * last one added.
     */
    public final void doDirection(ArrayList<PolylineOptions> polylineOptionList) {
        if (mapView != null) {
            addMarker();
            if (polyline != null) {
                polyline.remove();
            }
            if (polylineOptionList != null && polylineOptionList.size() > 0) {
                if (polylineOptionList.size() == 1) {
                    //一般路線
                    polyline = mapView.addPolyline(polylineOptionList.get(0));
                } else {
                    //預先規劃路線
                    for (PolylineOptions polylineOptions : polylineOptionList) {
                        polyline = mapView.addPolyline(polylineOptions);
                    }
                }
            }
            // The camera moves only on the first redraw after isUpdateCamera is set; clearing the
            // flag here keeps later redraws from moving the view again.
            if (isUpdateCamera) {
                setCameraUpdate();
            }
            isUpdateCamera = false;
            // The car marker is removed and re-added at the latest car location with CAR_IMG, so
            // one car marker stays on the map.
            if (mapView != null && carInfo != null && carInfo.getLocation() != null) {
                if (carMarker != null) {
                    carMarker.remove();
                }
                carMarker = mapView.addMarker(new MarkerOptions().icon(CAR_IMG).position(carInfo.getLocation()));
            }
        }
    }

    /**
     * A pre-fare uuid means a pre-planned route is fetched by that uuid and drawn leg by leg;
     * otherwise getDuration routes from the car. Each request runs on its own new single-thread
     * executor and reports back through OnTaskCompleted.
     */
    private void getDirection() {
        if (dispatchState == null) {
            return;
        }
        if (dispatchState.getPreFare() != null &&
                dispatchState.getPreFare().getUuid() != null &&
                dispatchState.getPreFare().getUuid().length() > 0) {
            new GetPreFareDirection(app, new OnTaskCompleted<DirectionBean>() {
                @Override
                public void onTaskCompleted(DirectionBean directionBean) {
                    OnCar.this.directionBean = directionBean;
                    doDirection(directionBean, true);
                }
            }).executeOnExecutor(Executors.newSingleThreadExecutor(), dispatchState.getPreFare().getUuid());
        } else {
            getDuration();
        }
    }

    /**
     * Builds the waypoints from the car's current location through the points not yet reached: the
     * point list is cut from the arrive point to its end and the car location is put first. For
     * example, 3 points with arrive point 1 give car, point 1, point 2. When every point is
     * reached only the car remains, and with fewer than two waypoints no route is requested.
     */
    public final void getDuration() {
        if (dispatchState.getArrivePoint() <= dispatchState.getPoint().size()) {
            List<LatLng> midLatLngList = Address.toLatLngArrayList(dispatchState.getPoint()).subList(dispatchState.getArrivePoint(), dispatchState.getPoint().size());
            midLatLngList.add(0, carInfo.getLocation());//起點在第1筆
            if (midLatLngList.size() >= 2) {
                new GetTMCRoute(app, false, new OnTaskCompleted<DirectionBean>() {
                    @Override
                    public void onTaskCompleted(DirectionBean directionBean) {
                        // A null result leaves the map as it is. If a pre-planned route is held,
                        // only its duration is copied so its legs are kept, but the new route is
                        // still drawn as one line and sets the arrival time.
                        if (directionBean != null) {
                            if (OnCar.this.directionBean != null && dispatchState.getPreFare() != null &&
                                    dispatchState.getPreFare().getUuid() != null && dispatchState.getPreFare().getUuid().length() > 0) {
                                OnCar.this.directionBean.setDuration(directionBean.getDuration());
                            } else {
                                OnCar.this.directionBean = directionBean;
                            }
                            doDirection(directionBean, false);
                        }
                    }
                }).executeOnExecutor(Executors.newSingleThreadExecutor(), midLatLngList.toArray(new LatLng[0]));
            }
        }
    }

    public BottomSheetBehavior slideBottomLayout;
    public SupportMapFragment mapFragment;
    public ConstraintLayout viewWork;
    public LinearLayout layoutMidPoint;

    /**
     * Fits the map and overlays above the bottom sheet. The bottom edge of btnCallCS becomes the
     * sheet's collapsed peek height and the map fragment is shortened by that amount. viewWork and
     * layoutMidPoint get bottom margins of that height plus 35 px. Any exception is caught and
     * ignored, so the steps after it are skipped.
     */
    private void setMapPadding() {
        try {
            int bottomPadding = btnCallCS.getBottom();
            // A zero bottom edge leaves the sheet's peek height and state as they are.
            if (bottomPadding != 0) {
                slideBottomLayout.setPeekHeight(bottomPadding);
                slideBottomLayout.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            if (mapView != null) {
                int height = findViewById(R.id.layout_map).getHeight() - bottomPadding;
                ViewGroup.LayoutParams params = mapFragment.getView().getLayoutParams();
                params.height = height;
                mapFragment.getView().setLayoutParams(params);

                ConstraintLayout.LayoutParams lp =
                        (ConstraintLayout.LayoutParams) viewWork.getLayoutParams();
                lp.setMargins(0, 0, 0, bottomPadding + 35);
                viewWork.setLayoutParams(lp);

                lp = (ConstraintLayout.LayoutParams) layoutMidPoint.getLayoutParams();
                // The density is cast to int before multiplying, so at density 2.75 the left
                // margin is 2 × 15 = 30 px.
                int density = (int) Resources.getSystem().getDisplayMetrics().density * 15;
                lp.setMargins(density, 0, 0, bottomPadding + 35);
                layoutMidPoint.setLayoutParams(lp);
            }
        } catch (Exception ex) {

        }
    }

    public AdapterLinearLayout viewOtherWorkMain;
    public WorkAdapter adapter;
    public MtaxiButton btnMoreCar;

    /**
     * Lists the rider's other works: the app's work list is copied and the focused work removed
     * from the copy, which then feeds the adapter.
     */
    private void setMoreCar() {
        ArrayList<Work> workArrayList = new ArrayList<>();
        if (app.getWorkList() != null) {
            workArrayList = new ArrayList<>(app.getWorkList().values());
            for (Iterator<Work> iterator = workArrayList.iterator(); iterator.hasNext(); ) {
                Work work = iterator.next();
                if (app.getFocusWork() != null) {
                    if (work.getWorkId().equals(app.getFocusWork().getWorkId())) {
                        iterator.remove();
                    }
                }
            }
            // In call-car mode with on-car expiry enabled, works in state 5 or 6 are dropped from
            // the app's own list through the iterator, so the map can change during the loop, and
            // are also removed by id.
            if (TaxiApp.isCallCar() && app.getDispatchSettings().getCallCarInfo() != null && app.getDispatchSettings().getCallCarInfo().isOnCarExpire()) {
                for (Iterator<Map.Entry<String, Work>> iterator = app.getWorkList().entrySet().iterator(); iterator.hasNext(); ) {
                    Work afterCall = iterator.next().getValue();
                    if (afterCall.getState() == 5 || afterCall.getState() == 6) {
                        iterator.remove();
                        removeWorkByWorkId(afterCall.getWorkId());
                    }
                }
            }
            // Hides the more-car button when a car limit is set and the current work plus the
            // listed ones reach it; for example, a limit of 3 with 2 other works gives 3 ≥ 3.
            if (app.getDispatchSettings().getMaxCar() > 0 && workArrayList.size() + 1 >= app.getDispatchSettings().getMaxCar()) {
                btnMoreCar.setVisibility(View.GONE);
            }
        }

        // After each data change the strip is resized to 85% of the screen width, e.g. 918 px on a
        // 1080 px screen. The resize is posted 100 ms later rather than done at once.
        adapter = new WorkAdapter(this, workArrayList) {
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) viewOtherWork.getLayoutParams();
                        lp.width = (int) (displayMetrics.widthPixels * 0.85);
                        viewOtherWork.setLayoutParams(lp);
                    }
                }, 100);
            }
        };
        viewOtherWorkMain.setAdapter(adapter);
    }


    public LinearLayout layoutCarInfo;
    public TextView textCarNo, textDriverNo, textDriver, textRating, textTaskId;

    public MtaxiButton btnDriverInfo;
    public MtaxiButton imgDriver;

    public Marker carMarker;
    public BitmapDescriptor CAR_IMG;

    /**
     * Fills the driver card. TWDD dispatches hide the car details and show the rating and the
     * affiliate name, or a default label when the name is empty. The task id is shown only when
     * present. Other dispatches show plate, colour and a vehicle description.
     */
    private void setDriverInfo() {
        setDriverImage();
        setCarRating();
        if (dispatchState != null && dispatchState.isTwdd()) {
            layoutCarInfo.setVisibility(View.GONE);
            textRating.setVisibility(View.VISIBLE);
            textRating.setText(carInfo.getRating());
            textDriver.setVisibility(View.VISIBLE);
            textDriver.setText(carInfo.getAfltidName().length() > 0 ? carInfo.getAfltidName() : getString(R.string.twdd_driver));
            String taskId = dispatchState.getTaskId();
            if (taskId != null && !taskId.isEmpty()) {
                textTaskId.setVisibility(View.VISIBLE);
                textTaskId.setText(taskId);
            } else {
                textTaskId.setVisibility(View.GONE);
            }
        } else {
            textTaskId.setVisibility(View.GONE);
            layoutCarInfo.setVisibility(View.VISIBLE);
            if (carInfo != null) {
                textCarNo.setText(String.format("%s %s", carInfo.getCarId(), String.format("(%s)", carInfo.getCarColor())));
                StringBuilder sbDriverNo = new StringBuilder();
                // With "plate" display the driver's given name and car model are shown, and the
                // licence button appears only when a licence image exists. Otherwise a generic
                // label and the car's short number are used.
                if ("plate".equals(carInfo.getDrvDisplay())) {
                    textDriver.setText(carInfo.getGivenName());
                    btnDriverInfo.setVisibility((carInfo.getLicenseImage().length() > 0) ? View.VISIBLE : View.GONE);
                    String carYear = carInfo.getCarYear();
                    // A year range like "2018-2019" is cut to "2018"; values that split into other
                    // than two parts, such as "2018-05-01", are kept whole.
                    if (carInfo.getCarYear().contains("-")) {
                        String[] carYearArr = carInfo.getCarYear().split("-");
                        if (carYearArr.length == 2) {
                            carYear = carYearArr[0];
                        }
                    }
                    sbDriverNo.append(carInfo.getCarBrand()).append(" ").append(carInfo.getCarSubbrand()).append(" ")
                            .append(carInfo.getDoor()).append(app.getString(R.string.car_coming_door))
                            .append(carYear.length() > 0 ? "(" : "")
                            .append(carYear).append(carYear.length() > 0 ? ")" : "");
                } else {
                    textDriver.setText(app.getString(R.string.slide_taxi));
                    btnDriverInfo.setVisibility(View.GONE);
                    sbDriverNo.append(app.getString(R.string.car_coming_driver_mvpn)).append(carInfo.getCarNo5());
                }
                // Extra text follows the dispatch settings. The fleet name is added only with "Y",
                // the blacklist hint only in mode BOTH, and the meter hint in ONLY_METER or BOTH.
                if (app.getDispatchSettings().getShowDrvFleetName().equals("Y")) {
                    sbDriverNo.append(" ").append(carInfo.getAfltidName());
                }
                if (app.getDispatchSettings().getExtcarAlertMode() == DispatchSettings.EXTCAR_ALERT_MODE_BOTH) {
                    if (carInfo.isExtBlack()) {
                        //派單黑名單
                        sbDriverNo.append(" ").append(app.getDispatchSettings().getExtcarHint());
                    }
                }
                if ((app.getDispatchSettings().getExtcarAlertMode() == DispatchSettings.EXTCAR_ALERT_MODE_ONLY_METER || app.getDispatchSettings().getExtcarAlertMode() == DispatchSettings.EXTCAR_ALERT_MODE_BOTH)) {
                    if (carInfo.isExtTaxi()) {
                        //未下碼錶
                        sbDriverNo.append(" ").append(app.getDispatchSettings().getExtcarMeterHint());
                    }
                }
                textDriverNo.setText(sbDriverNo.toString());
            }
        }
    }

    /**
     * The rating is cut to three characters by "%.3s", so "4.876" becomes "4.8". It shows for cars
     * with no meter or with plate display, or whenever the dispatch info has a pre-fare; otherwise
     * it is hidden.
     */
    public final void setCarRating() {
        if (carInfo != null && null != carInfo.getRating()) {
            if (carInfo.getMeter() != null && carInfo.getMeter().equals(CarInfo.METER_NONE)
                    || "plate".equals(carInfo.getDrvDisplay())) {
                textRating.setVisibility(View.VISIBLE);
                textRating.setText(String.format("%.3s", carInfo.getRating()));
                return;
            }
        }

        if (dispatchInfo != null && dispatchInfo.getPreFare() != null) {
            textRating.setVisibility(View.VISIBLE);
            textRating.setText(String.format("%.3s", carInfo.getRating()));
            return;
        }

        textRating.setVisibility(View.GONE);
    }

    public HorizontalScrollView viewOtherWork;

    public LinearLayout viewContactDriver;

    /**
     * Sets the round driver badge; the early return keeps views and Glide loads untouched while
     * the activity is finishing or destroyed.
     */
    private void setDriverImage() {
        if (isDestroy() || isFinishing()) {
            return;
        }
        if (dispatchState != null && dispatchState.isTwdd()) {
            if (carInfo != null && carInfo.getCarImage() != null && !carInfo.getCarImage().isEmpty()) {
                // The car image loads asynchronously into the badge background, and the background
                // is cleared when Glide clears the load. The badge text is emptied so only the
                // picture shows.
                Glide.with(this).load(carInfo.getCarImage()).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        imgDriver.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        imgDriver.setBackground(null);
                    }
                });
                imgDriver.setText("");
            } else {
                imgDriver.setText(getString(R.string.twdd));
                imgDriver.setBackground(getResources().getDrawable(R.drawable.driver_image_twdd));
            }
        } else if (carInfo != null && carInfo.getGroupId() != null && carInfo.getGroupId().equals("B330")) {
            imgDriver.setText(getString(R.string.car_coming_car_rent));
            imgDriver.setBackground(getResources().getDrawable(R.drawable.driver_image_rent));
        } else if (carInfo != null && carInfo.isNotNormalYellowTaxi()) {
            imgDriver.setText(getString(R.string.car_coming_car_fix_fare));
            imgDriver.setBackground(getResources().getDrawable(R.drawable.driver_image_diversification));
        } else {
            imgDriver.setText(getString(R.string.car_coming_car_yellow));
            imgDriver.setBackground(getResources().getDrawable(R.drawable.driver_image));
        }
    }
}
