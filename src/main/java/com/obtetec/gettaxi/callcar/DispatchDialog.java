/*
 * Shows a full-screen, non-cancelable dialog while a taxi order is being dispatched. It contains a
 * looping two-phase progress bar, the order's work id, pickup point and pay method, an ad
 * carousel, and a display-only map of the way from the device to the pickup origin. onCreate binds
 * the views, attaches listeners and then calls init, which fills in content and starts ad loading,
 * the map and the progress loop; onStop tears down the ad page callback, the animator, the
 * polyline and the map view. Cancelling runs WorkIdCancel, whose result returns through
 * cancelWorkIdHandler, which may ask for a second confirmation or else clears the app's focus
 * work.
 */
package com.obtetec.gettaxi.callcar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.AdViewPagerAdapter;
import com.obtetec.gettaxi.asynctask.GetAdvertisementData;
import com.obtetec.gettaxi.asynctask.GetTMCRoute;
import com.obtetec.gettaxi.asynctask.WorkIdCancel;
import com.obtetec.gettaxi.bean.AdvertisementDatas;
import com.obtetec.gettaxi.bean.DirectionBean;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.view.MtaxiActivity;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.CirclePagerIndicatorDecoration;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.DrawableUtil;
import com.obtetec.util.JDialog;
import com.obtetec.util.LocationUtil;
import com.obtetec.util.OnCircularPageChangeCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

public class DispatchDialog extends Dialog {
    public TaxiApp app;
    public DispatchInfo dispatchInfo;
    public TextView textInDispatch;

    public TextView textPayMethod;
    public MtaxiButton btnCancel;
    public MtaxiButton btnDispatchInfo;

    public ClickableRecyclerView listAdHaveCar;
    public BottomSheetBehavior viewSlideMenu;
    public LinearLayout layoutPoint;
    public ViewPager2 viewPager2;
    public TextView textWid;
    public TextView textDispatchTitle;
    public TextView textDispatchMsg;
    public ProgressBar progressDispatch;
    public AdViewPagerAdapter adViewPagerAdapter;
    public OnCircularPageChangeCallback onCircularPageChangeCallback;
    public MapView mapView;
    /**
     * Holds the one running phase animation. startDispatchProgress cancels it before replacing it,
     * and onStop cancels and clears it, which ends the endless found/searching alternation.
     */
    public ObjectAnimator dispatchProgressAnimator;
    public LinearLayout layoutAdMap;
    /**
     * Stays null until onMapReady runs and is reset to null in onStop. Every map method checks it
     * first, so asynchronous route or map callbacks that arrive after onStop do nothing.
     */
    public GoogleMap googleMap;
    public Marker markerOrigin;
    /**
     * Set by setCurrentLoc and used by doDirection as the start of the route and one corner of the
     * zoom bounds.
     */
    public LatLng currentLoc;
    public Marker markerCurrentLoc;
    public Polyline polyline;

    public Context context;

    public DispatchDialog(@NonNull Context context,
                          TaxiApp app,
                          DispatchInfo dispatchInfo
    ) {
        super(context, R.style.AppBaseTheme_Translucent);
        this.app = app;
        this.dispatchInfo = dispatchInfo;
        this.context = context;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pausing and then unregistering stops the carousel from paging after the dialog is no
        // longer visible.
        if (onCircularPageChangeCallback != null) {
            onCircularPageChangeCallback.setPause();

            if (viewPager2 != null) {
                viewPager2.unregisterOnPageChangeCallback(onCircularPageChangeCallback);
            }
        }

        // cancel() fires onAnimationCancel, so the listener's flag stops the next phase from being
        // chained.
        if (null != dispatchProgressAnimator) {
            dispatchProgressAnimator.cancel();
            dispatchProgressAnimator = null;
        }

        if (null != polyline) {
            polyline.remove();
            polyline = null;
        }

        // MapView lifecycle calls are forwarded by hand. Any exception is swallowed so that
        // googleMap is still cleared below.
        if (null != mapView) {
            try {
                mapView.onPause();
                mapView.onDestroy();
            } catch (Exception ignore) {}
        }
        googleMap = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must be set before findView, and setListener and init both
        // dereference the fields that findView fills.
        setContentView(R.layout.dispatch_dialog);
        // Back presses and outside taps don't close the dialog; it is dismissed by
        // cancelWorkIdHandler.
        setCancelable(false);
        findView();
        setListener();
        init();
    }

    public final void findView() {
        textInDispatch = findViewById(R.id.text_in_dispatch);
        textPayMethod = findViewById(R.id.text_pay_method);
        btnCancel = findViewById(R.id.btn_cancel);
        btnDispatchInfo = findViewById(R.id.btn_dispatch_info);
        listAdHaveCar = findViewById(R.id.list_ad);
        viewSlideMenu = BottomSheetBehavior.from(findViewById(R.id.view_slide_menu));
        layoutPoint = findViewById(R.id.layout_point);
        viewPager2 = findViewById(R.id.viewpager_ad);
        textWid = findViewById(R.id.text_work_id);
        textDispatchTitle = findViewById(R.id.text_dispatch_title);
        textDispatchMsg = findViewById(R.id.text_dispatch_msg);
        progressDispatch = findViewById(R.id.progress_dispatch);
        mapView = findViewById(R.id.map_view_dispatch);
        layoutAdMap = findViewById(R.id.layout_ad_map);

        // set ad_media height
        final DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // Multiplying before dividing keeps integer precision: a 1080-pixel-wide screen gives
        // 338*1080/600 = 608 pixels, so the ad keeps its ratio across the full width.
        final int adHeight = 338 * dm.widthPixels / 600; // 600*338 ad size
        ViewGroup.LayoutParams adParams = viewPager2.getLayoutParams();
        adParams.height = adHeight;
        viewPager2.setLayoutParams(adParams);
    }

    public final void setListener() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is ignored when there is no focus work, when it has no dispatch state,
                // or when its state is 5 or more.
                if (null == app.getFocusWork() || null == app.getFocusWork().getDispatchState() || app.getFocusWork().getState() >= 5) {
                    return;
                }
                try {
                    // Agent orders show a fixed string; other orders show the abort message from
                    // dispatch settings. Choosing cancel sends the work id with an empty second
                    // argument, and the reply goes to cancelWorkIdHandler. If building the dialog
                    // throws, the click silently does nothing.
                    JDialog.showDialog(getContext(), null,
                            app.getFocusWork().getDispatchState().isAgent() ? app.getString(R.string.call_car_agent_cancel_car) : app.getDispatchSettings().getAbortMsg(),
                            -1,
                            new Object[]{
                                    app.getString(R.string.call_car_no_cancel), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss(),
                                    app.getString(R.string.call_car_cancel), (DialogInterface.OnClickListener) (dialog, which) -> new WorkIdCancel(app, getContext(), cancelWorkIdHandler).executeOnExecutor(Executors
                                    .newSingleThreadExecutor(), app.getFocusWork().getWorkId(), "")
                            }
                    );
                } catch (Exception ignore) {}
            }
        });
        // Copies the focus work id to the clipboard. textWid is only made visible by init when
        // that id is non-null.
        textWid.setOnClickListener((view) -> {
            ClipData data = ClipData.newPlainText("text label", app.getFocusWork().getWorkId());
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(data);
        });
    }

    public final void init() {
        // The message is shown only when it is non-empty; otherwise textInDispatch keeps its
        // visibility from the layout.
        if (dispatchInfo != null && dispatchInfo.getInDispatchMsg() != null && dispatchInfo.getInDispatchMsg().length() > 0) {
            textInDispatch.setVisibility(View.VISIBLE);
            textInDispatch.setText(dispatchInfo.getInDispatchMsg());
        }
        // The button is shown when its display text is non-empty and either date is missing or now
        // lies strictly between start and end. For example, a null end date shows it regardless of
        // start, while a past end date hides it.
        if (
                (app.getDispatchSettings().getInDispatchButton() == null ||
                        app.getDispatchSettings().getInDispatchButton().getStartDate() == null ||
                        app.getDispatchSettings().getInDispatchButton().getEndDate() == null ||
                        (
                                Calendar.getInstance().getTime().after(app.getDispatchSettings().getInDispatchButton().getStartDate()) &&
                                        Calendar.getInstance().getTime().before(app.getDispatchSettings().getInDispatchButton().getEndDate())
                        )
                ) &&
                        app.getDispatchSettings().getInDispatchButton() != null &&
                        app.getDispatchSettings().getInDispatchButton().getDisplay() != null &&
                        app.getDispatchSettings().getInDispatchButton().getDisplay().length() > 0
        ) {
            btnDispatchInfo.setVisibility(View.VISIBLE);
            btnDispatchInfo.setText(app.getDispatchSettings().getInDispatchButton().getDisplay());
            btnDispatchInfo.setTextColor(Color.parseColor(app.getDispatchSettings().getInDispatchButton().getColor()));
            // The action string is parsed to an Integer only at click time. The context must be an
            // MtaxiActivity for this cast to work.
            btnDispatchInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MtaxiActivity) context).setPageIdAction(
                            (MtaxiActivity) context,
                            Integer.valueOf(app.getDispatchSettings().getInDispatchButton().getAction()),
                            app.getDispatchSettings().getInDispatchButton().getTarget(),
                            app.getDispatchSettings().getInDispatchButton().getDisplay()
                    );
                }
            });
        }

        if (null != dispatchInfo && null != dispatchInfo.getPoint()) {
            UiHelper.setLayoutPoint(layoutPoint, dispatchInfo.getPoint(), false, null, true, false, true);
        }

        if (null != dispatchInfo.getSelectedPayMethod()) {
            // Pay UI 8 passes the reimburse card bean; any other pay UI passes the credit card.
            UiHelper.setPaymethodView(app, textPayMethod, dispatchInfo.getSelectedPayMethod(), dispatchInfo.getSelectedPayMethod().getPayUi() == 8 ? dispatchInfo.getReimburseCardBean() : dispatchInfo.getCreditCard(), false, dispatchInfo.getSelectedWelfare());
            // Index 0 of getCompoundDrawables is the left drawable; moving it to the top slot puts
            // the icon above the pay method text.
            Drawable d = textPayMethod.getCompoundDrawables()[0];
            if (null != d) {
                textPayMethod.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            }
        }

        final NestedScrollView slideLayout = findViewById(R.id.view_slide_menu);
        if (null != slideLayout) {
            // The sheet height depends on the cancel row's position and the ad list's measured
            // width, which exist only after layout. The listener removes itself, so it runs once.
            slideLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setSlideMenuHeight();
                    slideLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        // Ads and map start here, but their results arrive later through asynchronous callbacks.
        setAdMediaHaveCar();
        setupMap();

        btnCancel.requestFocus();

        if (app.getFocusWork() != null && app.getFocusWork().getWorkId() != null) {
            textWid.setVisibility(View.VISIBLE);
            textWid.setText(app.getFocusWork().getWorkId());
        }

        // Starts the endless found/searching alternation, which ends only when the animator is
        // cancelled.
        startDispatchPhaseFound();
    }

    /**
     * The found phase lasts baseSec plus a random share of confirmSec: with baseSec 3 and
     * confirmSec 4 it runs 3 to 7 seconds, then hands over to searching.
     */
    public final void startDispatchPhaseFound() {
        textDispatchTitle.setText(R.string.dispatch_dialog_title_found);
        textDispatchMsg.setText(R.string.dispatch_dialog_msg_found);
        startDispatchProgress(
                app.getDispatchSettings().getBaseSec() + Math.random() * app.getDispatchSettings().getConfirmSec(),
                () -> startDispatchPhaseSearching()
        );
    }

    /**
     * The searching phase lasts 1 second plus a random share of baseSec: with baseSec 3 that is 1
     * to 4 seconds, then it returns to found.
     */
    public final void startDispatchPhaseSearching() {
        textDispatchTitle.setText(R.string.dispatch_dialog_title_searching);
        textDispatchMsg.setText(R.string.dispatch_dialog_msg_searching);
        startDispatchProgress(
                1 + Math.random() * app.getDispatchSettings().getBaseSec(),
                () -> startDispatchPhaseFound()
        );
    }

    public final void startDispatchProgress(double sec, Runnable onFinish) {
        if (null == progressDispatch) {
            return;
        }

        // The old animator's own listener sees this cancel, so its onFinish is not run and two
        // loops never run at once.
        if (null != dispatchProgressAnimator) {
            dispatchProgressAnimator.cancel();
        }

        progressDispatch.setProgress(0);
        dispatchProgressAnimator = ObjectAnimator.ofInt(progressDispatch, "progress", 0, 1000);
        // The cast truncates milliseconds: 3.7456 seconds becomes 3745 ms.
        dispatchProgressAnimator.setDuration((long) (sec * 1000));
        dispatchProgressAnimator.setInterpolator(new LinearInterpolator());
        dispatchProgressAnimator.addListener(new AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after onAnimationCancel as well, so this per-listener
            // flag is what tells a finished animation from a cancelled one.
            public boolean isCancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                isCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!this.isCancelled) {
                    onFinish.run();
                }
            }
        });
        dispatchProgressAnimator.start();
    }

    // ------------------------------- AD Media ---------------------------------------------

    public final void setAdMediaHaveCar() {
        // With no dispatch ads in settings, default ads are stored and shown at once, and an
        // "after_ride" request is started. On completion setAdAdapter re-reads
        // app.getAdSettings().getAdDispatch(); the list handed to the callback is not used
        // directly.
        if (
                app.getAdSettings().getAdDispatch() == null
                        || app.getAdSettings().getAdDispatch().size() <= 0
        ) {
            app.getAdSettings().setAdDispatch(AdvertisementDatas.DefaultHaveCar(context, "dispatch"));
            setAdAdapter();
            GetAdvertisementData adTask = new GetAdvertisementData(app, (BaseActivity) context, new OnTaskCompleted<ArrayList<AdvertisementDatas>>() {
                @Override
                public void onTaskCompleted(ArrayList<AdvertisementDatas> ads) {
                    setAdAdapter();
                }
            });
            adTask.executeOnExecutor(java.util.concurrent.Executors.newSingleThreadExecutor(), adTask.new Request("after_ride"));
        } else {
            setAdAdapter();
        }

    }

    /**
     * Rebuilds the carousel from the app's dispatch ads and can be called repeatedly: first from
     * setAdMediaHaveCar, then again when the ad request completes.
     */
    public final void setAdAdapter() {
        ArrayList<AdvertisementDatas> ads = app.getAdSettings().getAdDispatch();
        if (ads != null) {
            ArrayList<AdvertisementDatas> readyAds = new ArrayList<>();
            for (AdvertisementDatas ad : ads) {
                // Non-video ads and videos already cached by the proxy are shown now. Each
                // uncached video instead gets an invisible 1x1 VideoView on the proxy URL,
                // attached to the root layout, and is left out of this round.
                if (!ad.getFormat().equals("video") || app.getProxy().isCached(ad.getUrl())) {
                    readyAds.add(ad);
                } else {
                    ViewGroup rootView = (CoordinatorLayout) findViewById(R.id.layout_dispatch_dialog);
                    VideoView videoView = new VideoView(context);
                    videoView.setVideoPath(app.getProxy().getProxyUrl(ad.getUrl()));
                    videoView.setLayoutParams(new ConstraintLayout.LayoutParams(1, 1));
                    videoView.setAlpha(0f);
                    rootView.addView(videoView);
                }
            }
            // readyAds.size() == 0時, 不改變AD內容, 保持之前的內容
            if (readyAds.size() != 0) {
                // The adapter and indicator decoration are created only the first time; later
                // calls just swap the list, so the decoration is never added twice.
                if (adViewPagerAdapter == null) {
                    adViewPagerAdapter = new AdViewPagerAdapter(app, (BaseActivity) context, readyAds, "dispatch", "", "Dispatch");
                    viewPager2.setAdapter(adViewPagerAdapter);
                    viewPager2.addItemDecoration(new CirclePagerIndicatorDecoration());
                    adViewPagerAdapter.setHaveCarOriginalSize(false);
                } else {
                    adViewPagerAdapter.updateList(readyAds);
                }
                // The circular callback is registered at most once, and only when there is more
                // than one item.
                if (onCircularPageChangeCallback == null && adViewPagerAdapter.getItemCount() > 1) {
                    onCircularPageChangeCallback = new OnCircularPageChangeCallback(app, viewPager2, adViewPagerAdapter, "Dispatch", "Show");
                    viewPager2.registerOnPageChangeCallback(onCircularPageChangeCallback);
                }
            }
        }
    }

    // ------------------------------- MAP ---------------------------------------------

    public final void setupMap() {
        if (null == mapView) {
            return;
        }
        // MapView inside a dialog needs manual lifecycle forwarding; the onCreate/onResume here
        // are matched by onPause/onDestroy in onStop.
        mapView.onCreate(null);
        mapView.onResume();
        mapView.setClickable(false);

        // Consuming every touch, together with the gestures disabled in onMapReady, makes the map
        // display-only.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gMap) {
                googleMap = gMap;
                googleMap.getUiSettings().setAllGesturesEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                // The camera centres on the pickup origin when known, otherwise on the current or
                // default location, at zoom 16. doDirection waits for the map tiles to load.
                LatLng targetPoint = (dispatchInfo == null ||
                        dispatchInfo.getOrigin() == null ||
                        dispatchInfo.getOrigin().getLocation() == null
                ) ? LocationUtil.getCurrentLatLngOrDefault(context) : dispatchInfo.getOrigin().getLocation();
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(targetPoint, 16));
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        doDirection();
                    }
                });
            }
        });
    }

    /**
     * Removing the previous marker keeps a single current-location marker; z-index 2 draws it
     * above the origin marker at 1.
     */
    public final void setCurrentLoc() {
        if (googleMap == null) {
            return;
        }
        currentLoc = LocationUtil.getCurrentLatLngOrDefault(context);

        if (null != markerCurrentLoc) {
            markerCurrentLoc.remove();
        }
        markerCurrentLoc = googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location)).position(currentLoc).zIndex(2f));
    }

    /**
     * Without a map or an origin location nothing is drawn. Without GPS only the origin marker is
     * added and the camera moves to it at zoom 17.
     */
    public final void doDirection() {
        if (googleMap == null || null == dispatchInfo || null == dispatchInfo.getOrigin() || null == dispatchInfo.getOrigin().getLocation()) {
            return;
        }

        LatLng originLatLng = dispatchInfo.getOrigin().getLocation();

        if (null != markerOrigin) {
            markerOrigin.remove();
        }

        markerOrigin = googleMap.addMarker(new MarkerOptions().icon(DrawableUtil.bitmapDescriptorFromVector(context, R.drawable.ic_carcoming_origin)).position(originLatLng).zIndex(1f));


        if (false == LocationUtil.isGpsEnabled(context)) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(originLatLng, 17));
            return;
        }

        // This must run before zoomToFit and the route request, because both read currentLoc.
        setCurrentLoc();

        // Zoom to fit
        zoomToFit(originLatLng, currentLoc);

        // When getDistance reports under 30, a straight two-point dashed line is drawn instead of
        // requesting a route.
        if (LocationUtil.getDistance(originLatLng, currentLoc) < 30) {
            List<LatLng> path = new ArrayList<LatLng>();
            path.add(currentLoc);
            path.add(originLatLng);
            drawPolyline(path);
            return;
        }

        // The route goes from currentLoc to the origin. The callback checks googleMap again
        // because onStop may have cleared it while the request ran.
        new GetTMCRoute(app, true, new OnTaskCompleted<DirectionBean>() {
            @Override
            public void onTaskCompleted(DirectionBean result) {
                if (null != result && googleMap != null) {
                    zoomToFit(originLatLng, currentLoc);
                    drawPolyline(result.getRoute());
                }
            }
        })
                .executeOnExecutor(
                        java.util.concurrent.Executors.newSingleThreadExecutor(),
                        currentLoc,
                        originLatLng
                );

    }

    /**
     * Needs at least two points; a shorter or null path leaves any existing line in place. The
     * width scales with density: density 3 gives 14 pixels, and the dashes are 30 long with gaps
     * of 10.
     */
    public final void drawPolyline(List<LatLng> path) {
        if (googleMap != null && path != null && path.size() >= 2) {
            if (null != polyline) {
                polyline.remove();
            }
            List<PatternItem> pattern = Arrays.asList(new Dash(30), new Gap(10));
            PolylineOptions rectLine = new PolylineOptions().geodesic(true)
                    .color(app.getResources().getColor(R.color.purple_translucent_70))
                    .zIndex(2)
                    .width(app.getResources().getDisplayMetrics().density * 4.6666667f)
                    .pattern(pattern)
                    .addAll(path);

            polyline = googleMap.addPolyline(rectLine);
        }
    }

    /**
     * Fits both points with 85 dp padding, which is 255 pixels at density 3. Exceptions, such as
     * the map not being laid out yet, are swallowed and leave the camera unchanged.
     */
    public final void zoomToFit(LatLng l1, LatLng l2) {
        if (googleMap == null || l1 == null || l2 == null) {
            return;
        }
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(l1);
            builder.include(l2);
            int padding = (int) (app.getResources().getDisplayMetrics().density * 85);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
        } catch (Exception ignore) {
        }
    }

    // ------------------------------- SlideMenu ---------------------------------------------

    public final void setSlideMenuHeight() {

        // The collapsed sheet shows down to the bottom edge of the cancel button's container,
        // measured in that container's parent coordinates.
        int peekHeight = ((View) btnCancel.getParent()).getBottom();
        viewSlideMenu.setPeekHeight(peekHeight);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        if (listAdHaveCar != null) {
            ViewGroup.MarginLayoutParams listAdHaveCarLayerParams = (ViewGroup.MarginLayoutParams) listAdHaveCar.getLayoutParams();
            // The top margin is 10% of screen height, and the height is three quarters of the
            // measured width: a 1000-pixel-wide list becomes 750 pixels tall.
            listAdHaveCarLayerParams.topMargin = (int) (displayMetrics.heightPixels * 0.1);
            listAdHaveCarLayerParams.height = ((3 * listAdHaveCar.getMeasuredWidth()) / 4);
            listAdHaveCar.setLayoutParams(listAdHaveCarLayerParams);
        }

        // The ad/map padding is the peek height less 18 dp, floored at 0. A 600-pixel peek at
        // density 3 gives 600 - 54 = 546. Padding is only reset when it changes, which avoids a
        // needless relayout.
        final int adBottomSize = Math.max(0, peekHeight - (int) (18f * app.getResources().getDisplayMetrics().density));
        if (null != layoutAdMap && layoutAdMap.getPaddingBottom() != adBottomSize) {
            layoutAdMap.setPadding(layoutAdMap.getPaddingLeft(),
                    layoutAdMap.getPaddingTop(),
                    layoutAdMap.getPaddingRight(),
                    adBottomSize
            );
        }
    }

    /**
     * Receives every cancel reply, including replies to the second confirmation. The dialog is
     * dismissed first, whatever the outcome, and exceptions such as a null result end the handler
     * silently.
     */
    public OnTaskCompleted<WorkIdCancel.Response> cancelWorkIdHandler = new OnTaskCompleted<WorkIdCancel.Response>() {
        @Override
        public void onTaskCompleted(WorkIdCancel.Response result) {
            dismiss();
            try {
                // A CONFIRM status with a message asks again. Confirming resends the cancel with
                // WORK_CANCEL_CONFIRM and this same handler, so that answer lands here too.
                if ("CONFIRM".equals(result.getStatus()) && result.getMsg().length() > 0) {
                    JDialog.showDialog(getContext(), app.getString(R.string.note),
                            app.getFocusWork().getDispatchState().isAgent() ? app.getString(R.string.call_car_agent_cancel_car) : result.getMsg(),
                            -1,
                            new Object[]{app.getString(R.string.call_car_cancel_confirm), (DialogInterface.OnClickListener) (dialog, which) -> {
                                new WorkIdCancel(app, getContext(), cancelWorkIdHandler).executeOnExecutor(Executors.newSingleThreadExecutor(), app.getFocusWork().getWorkId(), WorkIdCancel.WORK_CANCEL_CONFIRM);
                            },
                                    app.getString(R.string.call_car_no_cancel), (DialogInterface.OnClickListener) (dialog, which) -> {
                                dialog.dismiss();
                            }}
                    );
                    return;
                }

                // remove focus'work'
                MtaxiActivity.stopPollingWorkState(app.getFocusWork().getWorkId());
                app.setFocusWork(new Work());
                // Only in CallCarActivity, and only for fleet "B330" with condition
                // "airport_b330", is the hosting activity also finished.
                if (context instanceof CallCarActivity &&
                        dispatchInfo.getOrigin() != null &&
                        dispatchInfo.getOrigin().getDph() != null &&
                        "B330".equals(dispatchInfo.getOrigin().getDph().getFleetId()) &&
                        dispatchInfo.getSelectedCondition() != null &&
                        "airport_b330".equals(dispatchInfo.getSelectedCondition().getCode())) {
                    ((BaseActivity) context).finish();
                }
                if (context instanceof CallCarActivity) {
                    ((CallCarActivity) context).setIsShowCancelTermMsg(false);
                }
            } catch (Exception ignore) {
            }
        }
    };
}
