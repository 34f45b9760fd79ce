/*
 * Shows a map where the user checks a pickup origin against their current position, draws a
 * looping dashed route line between the two, and reports the chosen origin through Callback. The
 * map arrives asynchronously in init. Everything that touches mapView runs from its ready callback
 * or later, so most methods treat the map as present. Origin selection runs in a loop: camera
 * listeners react to drags, doPositionToAddress reverse geocodes the centre, and setOriginAddress
 * either accepts the address or falls back to getNearbyLandMark. Both paths end in
 * showOriginConfirm, which stores tmpOrigAddr and redraws the route. The flags isUpdateAddr,
 * isNearbyOriginAddr and isNearbyOrigin tell the camera callbacks which camera moves came from the
 * code and must not start a new lookup.
 */
package com.obtetec.gettaxi.callcar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PatternItem
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

import com.obtetec.gettaxi.BaseFragment
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.UiHelper
import com.obtetec.gettaxi.asynctask.GetAddressFromPlaceIdUrl
import com.obtetec.gettaxi.asynctask.GetNearby
import com.obtetec.gettaxi.asynctask.GetTMCRoute
import com.obtetec.gettaxi.bean.DirectionBean
import com.obtetec.gettaxi.bean.NearbyResult
import com.obtetec.gettaxi.data.Address
import com.obtetec.gettaxi.data.ReverseGeocoding
import com.obtetec.gettaxi.databinding.FragmentGpsDirectionBinding
import com.obtetec.gettaxi.view.MtaxiButton
import com.obtetec.util.CrashUtil
import com.obtetec.util.JDialog
import com.obtetec.util.JumpPermissionManagement
import com.obtetec.util.LocationUtil

import de.p72b.maps.animation.AnimatedPolyline

import java.util.Arrays
import java.util.Collections
import java.util.concurrent.Executors

import kotlin.math.abs

/**
 * Implements the camera listeners itself, but mapUiSettings registers them only when the user is
 * not an agent.
 */
class GpsDirectionFragment : BaseFragment(),
    GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.OnCameraMoveListener,
    GoogleMap.OnCameraIdleListener {

    private lateinit var binding: FragmentGpsDirectionBinding
    /**
     * Null until onMapReady; later code uses it with !!, so those paths may only run after the map
     * callback.
     */
    private var mapView: GoogleMap? = null
    private var mapFragment: SupportMapFragment? = null
    /**
     * The one pending reverse-geocoding task; it is cancelled before a new one starts and in
     * onStop, so only the latest camera position produces an address.
     */
    private var getOrigAddr: ReverseGeocoding? = null
    private var locationClient: FusedLocationProviderClient? = null

    /**
     * The origin currently shown. It is filled from the arguments and by showOriginConfirm, and
     * cleared by getNotCompleteAddr; both bottom buttons do nothing while it is null.
     */
    private var tmpOrigAddr: Address? = null
    private var centerPinMarker: Marker? = null
    private var originMarker: Marker? = null
    /**
     * Holds only the most recently added faded nearby marker, so a remove() call on it clears that
     * one marker and no others.
     */
    private var landMarker: Marker? = null

    private var hintMarkerTimer: CountDownTimer? = null
    private var callback: Callback? = null
    private var isShowGpsAlert = false
    /**
     * Set to false by updateAddr(Address) so the idle event from its own camera move is skipped
     * once; onCameraIdle then sets it back to true.
     */
    private var isUpdateAddr = false

    /**
     * The user's position, from the arguments or from a successful retarget; the route is drawn
     * from it.
     */
    private var current: LatLng? = null
    private var currentMarker: Marker? = null
    /**
     * Camera target recorded during user drags; getNearbyLandMark searches around it when a
     * geocoded address is rejected.
     */
    private var pinPosition: LatLng? = null

    private var isOrigAddrOk = false
    private var isOrigAddrComplete = false

    private var isAgent = false
    /**
     * True while zoomToFit(nearby) animates the camera, so the resulting move and idle events
     * neither track the pin nor start a reverse geocode.
     */
    private var isNearbyOriginAddr = false
    /**
     * True after a nearby marker is tapped so showOriginConfirm does not zoom; any camera move
     * clears it.
     */
    private var isNearbyOrigin = false
    // gpsDirection
    private var isGpsDirection = false
    private var getTMCRouteTask: GetTMCRoute? = null
    /**
     * Built once by setPolylines before any route can be drawn; animatedPolyline dereferences it
     * with !!.
     */
    private var polylineOptions: PolylineOptions? = null
    private var animatedPolyline: AnimatedPolyline? = null

    private var layoutHint: LinearLayout? = null
    private var textAddressHint: TextView? = null
    private var imgHintMarker: ImageView? = null
    private var btnOpenGps: MtaxiButton? = null


    /**
     * Stops the pending address lookup, the hint timer and the route animation so none of them
     * updates the map or views while the fragment is stopped.
     */
    override fun onStop() {
        super.onStop()

        val getOrigAddr = getOrigAddr
        if (getOrigAddr != null) {
            if (getOrigAddr.status == AsyncTask.Status.RUNNING) {
                getOrigAddr.cancel(true)
            }
        }
        val hintMarkerTimer = hintMarkerTimer
        if (hintMarkerTimer != null) {
            hintMarkerTimer.cancel()
        }
        animatedPolyline?.remove()
    }

    /**
     * Removes the line again in case it was created after onStop.
     */
    override fun onDestroy() {
        super.onDestroy()
        animatedPolyline?.remove()
    }

    override fun onPause() {
        super.onPause()
    }


    /**
     * Order matters: findView and setListener need the binding, and the map callback started by
     * init later uses the views found here.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentGpsDirectionBinding.inflate(inflater)
        findView()
        setListener()
        init()
        return binding.root
    }

    private fun findView() {
        layoutHint = binding.root.findViewById(R.id.layout_hint)
        imgHintMarker = binding.root.findViewById(R.id.img_hint_marker)
        textAddressHint = binding.root.findViewById(R.id.text_address_hint)
        btnOpenGps = binding.root.findViewById(R.id.btn_open_gps)
    }

    fun setListener() {
        binding.btnBack.setOnClickListener { finish() }
        // The system check through UiHelper and the activity must both pass. Then, if neither fine
        // nor coarse runtime permission is granted, permission is requested; otherwise the last
        // known location recentres the map.
        binding.btnRetarget.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (UiHelper.isAnyProvider(activity) && activity.checkFineLocationPermission()) {
                    if (ContextCompat.checkSelfPermission(
                            activity,
                            android.Manifest.permission.ACCESS_FINE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(
                            activity,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        requestLocationPermission()
                    } else {
                        if (locationClient != null) {
                            // lastLocation can deliver a null location; the success listener
                            // ignores that case.
                            locationClient!!.lastLocation
                                ?.addOnSuccessListener(retargetGetLocationSuccessListener)
                                ?.addOnFailureListener(retargetGetLocationFailureListener)
                        }
                    }
                } else {
                    // When no provider is enabled or the fine-location check fails, OK opens the
                    // app's permission settings if the permission is missing, and the system
                    // location settings otherwise.
                    JDialog.showDialog(
                        activity,
                        app.getString(R.string.note),
                        app.getString(R.string.gps_is_not_connected_msg),
                        -1,
                        app.getString(R.string.cancel),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                dialog.dismiss()
                            }
                        },
                        app.getString(R.string.ok),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                if (!activity.checkFineLocationPermission()) {
                                    JumpPermissionManagement.GoToSetting(activity)
                                } else {
                                    startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0)
                                }
                            }
                        })
                }
            }
        })

        // Confirm reports isEditAddress false; the tap is ignored until an origin exists, and the
        // fragment closes before the callback runs.
        binding.btnGpsDirectionCheck.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                activity.hideKeyboard()
                val address = tmpOrigAddr ?: return
                finish()
                if (callback != null) {
                    callback!!.callback(false, binding.editContact.text.toString(), address)
                }
            }
        })

        // Change reports isEditAddress true and, unlike confirm, calls back before closing.
        binding.btnChange.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                activity.hideKeyboard()
                val address = tmpOrigAddr ?: return


                if (callback != null) {
                    callback!!.callback(true, binding.editContact.text.toString(), address)
                }

                finish()
            }
        })
    }

    /**
     * Initializes Maps, creates the location client and attaches the map fragment; all
     * map-dependent setup waits for onMapReady.
     */
    private fun init() {
        MapsInitializer.initialize(activity)
        locationClient = LocationServices.getFusedLocationProviderClient(activity)
        addMapFragment()
        mapFragment!!.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) {
                mapView = googleMap
                mapView!!.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        activity,
                        R.raw.mapstyle
                    )
                )
                // Markers tagged with an Address come from reverse geocoding, and those tagged
                // with a NearbyResult come from the landmark search. Returning true consumes every
                // click, so the map's default info-window and camera behaviour never runs.
                mapView!!.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
                    override fun onMarkerClick(marker: Marker): Boolean {
                        if (marker.tag is Address) {
                            // The previous origin goes back on the map as a faded nearby marker
                            // tagged with itself, so the user can tap it again. The orange icon is
                            // used only when its pageId equals "bookingairportpickup"; otherwise a
                            // nearby icon is chosen by whether the locale string contains "zh".
                            if (tmpOrigAddr != null) {
                                landMarker = mapView!!.addMarker(
                                    MarkerOptions().position(tmpOrigAddr!!.location).icon(
                                        if (tmpOrigAddr!!.pageId != null && tmpOrigAddr!!.pageId == "bookingairportpickup") UiHelper.bitmapDescriptorFromVector(
                                            activity,
                                            R.drawable.ic_origin_orange_marker
                                        ) else {
                                            if (app.getLocaleStr()
                                                    .contains("zh")
                                            ) BitmapDescriptorFactory.fromResource(R.drawable.ic_nearby_marker) else BitmapDescriptorFactory.fromResource(
                                                R.drawable.ic_nearby_marker_en
                                            )
                                        }
                                    ).alpha(0.5f).zIndex(0.9f)
                                )
                                landMarker!!.tag = tmpOrigAddr!!
                            }
                            showOriginConfirm(marker.tag as Address)
                            marker.remove()
                        } else if (marker.tag is NearbyResult) {
                            // A NearbyResult holds no full address, so its nextUrl is resolved in
                            // the background first. The tapped marker is removed whether or not
                            // that lookup returns an address.
                            GetAddressFromPlaceIdUrl(app, object : OnTaskCompleted<Address?> {
                                override fun onTaskCompleted(result: Address?) {
                                    if (result != null) {
                                        if (tmpOrigAddr != null) mapView!!.addMarker(
                                            MarkerOptions().position(tmpOrigAddr!!.location).icon(
                                                if (tmpOrigAddr!!.pageId != null && tmpOrigAddr!!.pageId == "bookingairportpickup") UiHelper.bitmapDescriptorFromVector(
                                                    activity,
                                                    R.drawable.ic_origin_orange_marker
                                                ) else {
                                                    if (app.getLocaleStr()
                                                            .contains("zh")
                                                    ) BitmapDescriptorFactory.fromResource(R.drawable.ic_nearby_marker) else BitmapDescriptorFactory.fromResource(
                                                        R.drawable.ic_nearby_marker_en
                                                    )
                                                }
                                            ).alpha(0.5f).zIndex(0.9f)
                                        )!!.tag = tmpOrigAddr!!
                                        showOriginConfirm(result)
                                    }
                                    marker.remove()
                                }
                            }).executeOnExecutor(
                                Executors.newSingleThreadExecutor(),
                                (marker.tag as NearbyResult).nextUrl
                            )
                            // Set right away, before the lookup returns, so the showOriginConfirm
                            // it triggers skips zoomToFit.
                            isNearbyOrigin = true
                        }
                        return true
                    }
                })
                // Only an arguments bundle starts the screen; missing coordinates read as 0.0
                // through getDouble.
                val bundle = getArguments()
                if (bundle != null) {
                    current = LatLng(
                        bundle.getDouble("currentLat"),
                        bundle.getDouble("currentLng")
                    )
                    tmpOrigAddr = bundle.getSerializable("origin_address") as Address?
                    val titleHeight = bundle.getInt("titleHeight")
                    isShowGpsAlert = true
                    isGpsDirection = true
                    binding.layoutGpsDirection.setVisibility(View.VISIBLE)
                    // The polyline style must exist before updateAddr below can lead to
                    // showOriginConfirm drawing a route.
                    setPolylines()
                    setCurrentLoc(current)

                    // The agent layout and title change only when the isAgent key is present.
                    // Agents get the contact field and lose the centre pin image.
                    if (bundle.containsKey("isAgent")) {
                        isAgent = bundle.getBoolean("isAgent")
                        if (bundle.containsKey("contactPhone")) {
                            binding.editContact.setText(bundle.getString("contactPhone"))
                        }
                        if (isAgent) {
                            binding.layoutContact.setVisibility(View.VISIBLE)
                            binding.imgCenter.setVisibility(View.INVISIBLE)
                        }
                        binding.textTitle.setText(if (isAgent) activity.getString(R.string.map_main_address_origin_gps_far_agent_title) else activity.getString(
                            R.string.map_main_address_origin_gps_far
                        ))
                    }

                    // Centres the camera on the passed origin and shows it as complete, unless
                    // TaxiApp.isCallCar() is true.
                    updateAddr(tmpOrigAddr)
                    mapUiSettings()
                    // Delayed 100 ms so the content and bottom layouts have measured heights; the
                    // isAdded check skips it if the fragment has gone. For example, content 1800,
                    // title 150, bottom panel 400 and density 3 give a map height of 1800 - 150 -
                    // 400 + 75 = 1325.
                    Handler().postDelayed({ // set layout
                        if (!isAdded()) {
                            return@postDelayed
                        }
                        val lp = binding.layoutMap.getLayoutParams() as ConstraintLayout.LayoutParams
                        lp.setMargins(0, titleHeight, 0, 0)
                        lp.height = binding.layoutContent.getHeight() - titleHeight - binding.layoutGpsDirection.height + (25 * resources.displayMetrics.density).toInt()
                        binding.layoutMap.setLayoutParams(lp)
                    }, 100)
                }
            }
        })
    }

    /**
     * Replaces the current-location marker; it does nothing before the map is ready or without a
     * position.
     */
    fun setCurrentLoc(position: LatLng?) {
        if (mapView != null && position != null) {
            if (currentMarker != null) {
                currentMarker!!.remove()
            }
            currentMarker = mapView!!.addMarker(
                MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location))
                    .position(position).zIndex(1.0f)
            )
        }
    }

    /**
     * Agents get a fixed map with no camera listeners, so for them dragging can never pick a new
     * origin. Everyone has zoom limited to 5 through 20 and tilt, rotation and built-in controls
     * turned off.
     */
    fun mapUiSettings() {
        val uiSettings = mapView!!.uiSettings
        if (isAgent) {
            uiSettings.isScrollGesturesEnabled = false
            uiSettings.isZoomGesturesEnabled = false
        } else {
            mapView!!.setOnCameraMoveStartedListener(this)
            mapView!!.setOnCameraMoveListener(this)
            mapView!!.setOnCameraIdleListener(this)

            uiSettings.isScrollGesturesEnabled = true
            uiSettings.isZoomGesturesEnabled = true
        }
        mapView!!.setMaxZoomPreference(20f)
        mapView!!.setMinZoomPreference(5f)
        uiSettings.isTiltGesturesEnabled = false
        uiSettings.isRotateGesturesEnabled = false
        uiSettings.isCompassEnabled = false
        uiSettings.isMyLocationButtonEnabled = false
        uiSettings.isZoomControlsEnabled = false
        uiSettings.isMapToolbarEnabled = false
    }

    private fun removePinMarker() {
        if (centerPinMarker != null) {
            centerPinMarker!!.remove()
        }
        if (originMarker != null) {
            originMarker!!.remove()
        }
    }

    /**
     * Swaps the floating centre image for a real marker at the camera target, so the pin stays on
     * that coordinate. onCameraMoveStarted swaps them back.
     */
    private fun addPinMarker() {
        binding.imgCenter.setAlpha(0.0f)
        centerPinMarker = mapView!!.addMarker(
            MarkerOptions().position(mapView!!.cameraPosition.target)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_black))
        )
    }

    /**
     * Shared end point of every selection path. It redraws the origin marker and text, stores the
     * address, marks it valid and complete, zooms to fit it, and redraws the route. It stops early
     * only when the map is missing and the GPS-direction mode is off.
     */
    fun showOriginConfirm(address: Address) {
        if (mapView == null && !isGpsDirection) {
            return
        }
        if (originMarker != null) {
            originMarker!!.remove()
        }
        layoutHint!!.visibility = View.GONE

        if (mapView != null && address.location != null) {
            binding.textAddress.text =
                if (address.localeDisplay.length > 0) address.localeDisplay else address.display
            originMarker = mapView!!.addMarker(
                MarkerOptions().position(address.location).icon(
                    if (address.pageId != null && address.pageId == "bookingairportpickup") UiHelper.bitmapDescriptorFromVector(
                        activity,
                        R.drawable.ic_origin_orange_marker
                    ) else {
                        BitmapDescriptorFactory.fromResource(if (app.getLocaleStr()
                                .contains("zh")
                        ) R.drawable.ic_origin_marker else R.drawable.ic_origin_marker_en)
                    }
                ).zIndex(1.0f)
                    .snippet(if (address.localeDisplay.length > 0) address.localeDisplay else address.display)
            )
        }
        tmpOrigAddr = address
        isOrigAddrOk = true
        isOrigAddrComplete = true
        // Skips the zoom after a nearby marker tap so the camera stays where the user is looking.
        if (!isNearbyOrigin && address.location != null) {
            zoomToFit(address)
        }
        val currentL = current
        if (isGpsDirection && currentL != null) {
            animatedPolyline?.remove()

            // Below a distance of 30 a straight two-point line from current to origin is drawn.
            // Otherwise any earlier route task is cancelled and a new one is started with the
            // origin first and the current position second; doDirection reverses its points before
            // drawing.
            if (LocationUtil.getDistance(
                    tmpOrigAddr!!.location,
                    currentL
                ) < 30
            ) {


                val list = ArrayList<LatLng>()
                list.add(currentL)
                list.add(address.location)
                animatedPolyline(list)
            } else {
                getTMCRouteTask?.cancel(true)


                val routeTask = GetTMCRoute(
                    app, !isAgent,
                    getTMCRouteTaskcallback
                )
                getTMCRouteTask = routeTask
                routeTask.executeOnExecutor(
                    Executors.newSingleThreadExecutor(),
                    address.location,
                    currentL
                )
            }
        }
    }

    /**
     * Concatenates the failure message when isOrigAddrOk is false and the not-complete message
     * when isOrigAddrComplete is false.
     */
    private fun setErrorInfoation() {
        var infoStr = ""
        if (!isOrigAddrOk) {
            infoStr += app.getString(R.string.map_main_address_fail)
        }
        if (!isOrigAddrComplete) {
            infoStr += app.getString(R.string.map_main_address_not_complete)
        }
    }

    /**
     * Clears the origin, so confirm and change do nothing until a new address is shown.
     */
    private fun getNotCompleteAddr() {
        tmpOrigAddr = null
        isOrigAddrOk = false
        isOrigAddrComplete = false
    }

    /**
     * A null location is ignored. Otherwise current is updated, the camera recentred and the
     * current marker redrawn.
     */
    private val retargetGetLocationSuccessListener: OnSuccessListener<Location?> =
        object : OnSuccessListener<Location?> {
            override fun onSuccess(location: Location?) { // Got last known location. In some rare situations this can be null
                if (location != null) {
                    current = LatLng(location.latitude, location.longitude)
                    retargetLocation(LatLng(location.latitude, location.longitude))
                    setCurrentLoc(current)
                }
            }
        }

    /**
     * Logs the error and moves to LocationUtil's default position; current keeps its old value.
     */
    private val retargetGetLocationFailureListener: OnFailureListener =
        object : OnFailureListener {
            override fun onFailure(e: Exception) {
                CrashUtil.logException(e)
                retargetLocation(LocationUtil.getDefaultLatLng())
            }
        }

    /**
     * moveCamera uses position for its null check and in place of a missing tmpOrigAddr. The
     * camera then frames the origin, or origin and current for agents.
     */
    private fun retargetLocation(position: LatLng?) {
        moveCamera(position)
        if (mapView != null && mapView!!.cameraPosition != null) {
            val distance = LocationUtil.getDistance(
                position,
                mapView!!.cameraPosition.target
            )
        }
    }


    /**
     * Runs only when the address lies farther than 65% of the visible radius from the centre. The
     * bounds span the address and its mirror image through the camera target, so the target stays
     * centred. For example, target (25.00, 121.50) and address (25.02, 121.53) give a mirror point
     * of (24.98, 121.47). Any exception while building or animating is swallowed and the camera
     * stays put.
     */
    private fun zoomToFit(address: Address) {
        val mapRadius: Double = getMapRadius() * 0.65
        val distance = LocationUtil.getDistance(
            mapView!!.cameraPosition.target,
            address.location
        )
        if (distance > mapRadius) {
            val southwest: LatLng = mapView!!.cameraPosition.target
            val northeast = LatLng(
                southwest.latitude - (address.location.latitude - southwest.latitude),
                southwest.longitude - (address.location.longitude - southwest.longitude)
            )
            val builder = LatLngBounds.Builder()
            builder.include(address.location)
            builder.include(northeast)
            val padding = resources.getDrawable(R.drawable.ic_confirm_origin).intrinsicHeight
            try {
                val update = CameraUpdateFactory.newLatLngBounds(builder.build(), padding)
                mapView!!.animateCamera(update)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Only the first result decides the zoom. The threshold is 70% of the radius, or 50% when the
     * latitude gap is larger than the longitude gap; a radius of 1000 gives 700 or 500.
     * isNearbyOriginAddr is set before the animation so the camera callbacks treat it as a
     * code-driven move.
     */
    private fun zoomToFit(nearbyResults: ArrayList<NearbyResult>) {

        var mapRadius: Double = getMapRadius() * 0.7
        val latDiff =
            abs(mapView!!.cameraPosition.target.latitude - nearbyResults[0].location.latitude)
        val longDiff =
            abs(mapView!!.cameraPosition.target.longitude - nearbyResults[0].location.longitude)
        if (latDiff > longDiff) {
            mapRadius = getMapRadius() * 0.5
        }

        val distance = LocationUtil.getDistance(
            mapView!!.cameraPosition.target,
            nearbyResults[0].location
        )
        if (distance > mapRadius) {
            val southwest: LatLng = mapView!!.cameraPosition.target
            val northeast = LatLng(
                southwest.latitude - (nearbyResults[0].location.latitude - southwest.latitude),
                southwest.longitude - (nearbyResults[0].location.longitude - southwest.longitude)
            )
            val builder = LatLngBounds.Builder()
            builder.include(nearbyResults[0].location)
            builder.include(northeast)
            val padding = resources.getDrawable(R.drawable.ic_confirm_origin).intrinsicHeight
            isNearbyOriginAddr = true
            val update = CameraUpdateFactory.newLatLngBounds(builder.build(), padding)
            mapView!!.animateCamera(update)
        }
    }


    /**
     * The distance from the camera target to the far-right corner of the visible region, truncated
     * to Int.
     */
    private fun getMapRadius(): Int {
        val target: LatLng = mapView!!.cameraPosition.target
        val farRightLatLng: LatLng = mapView!!.projection.visibleRegion.farRight
        return LocationUtil.getDistance(farRightLatLng, target).toInt()
    }


    /**
     * Puts a fresh SupportMapFragment into map_container through the activity's fragment manager.
     */
    private fun addMapFragment() {
        val fm = activity.supportFragmentManager
        mapFragment = SupportMapFragment.newInstance()
        fm.beginTransaction().replace(R.id.map_container, mapFragment!!).commit()
    }

    /**
     * Agents see bounds covering current and the origin with 10 dp padding,
     * which needs current to be non-null. Others see the origin at zoom 17.5. Without an origin,
     * position stands in for it.
     */
    private fun moveCamera(position: LatLng?) {
        if (mapView != null && position != null) {
            if (isAgent) {
                // origin, current
                val latLngBounds: LatLngBounds = LatLngBounds.Builder()
                    .include(current!!)
                    .include(tmpOrigAddr?.location ?: position)
                    .build()
                val mapPadding = (10 * resources.displayMetrics.density).toInt()
                val cu = CameraUpdateFactory.newLatLngBounds(latLngBounds, mapPadding)
                mapView!!.moveCamera(cu)
                return
            }
            mapView!!.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    tmpOrigAddr?.location ?: position,
                    17.5f
                )
            )
        }
    }

    /**
     * A null route draws nothing; showOriginConfirm has already removed the previous line.
     */
    private val getTMCRouteTaskcallback: OnTaskCompleted<DirectionBean?> =
        OnTaskCompleted<DirectionBean?> { result -> if (result != null) doDirection(result) }

    /**
     * Copies the route points and reverses their order before animating them.
     */
    private fun doDirection(directionBean: DirectionBean?) {
        if (directionBean != null) {
            val route = directionBean.route
            val points = ArrayList<LatLng>()
            for (latLng in route) {
                points.add(latLng)
            }
            Collections.reverse(points)
            animatedPolyline(points)
        }
    }

    /**
     * Geodesic dashed line, 30 px dash and 10 px gap, 7 dp wide, in translucent blue.
     */
    internal fun setPolylines() {
        val pattern: List<PatternItem> =
            Arrays.asList(
                Dash(30f), Gap(10f)
            )
        polylineOptions = PolylineOptions().geodesic(true)
            .color(ContextCompat.getColor(activity, R.color.blue_translucent_60))
            .zIndex(2.0f)
            .width(7 * resources.displayMetrics.density)
        polylineOptions!!.pattern(pattern)
    }


    /**
     * Replaces any running line with one that animates over 1300 ms and decelerates. The end
     * listener removes it and starts it again, so it loops until onStop, onDestroy or the next
     * call removes it.
     */
    private fun animatedPolyline(points: ArrayList<LatLng>) {
        if (animatedPolyline != null) {
            animatedPolyline!!.remove()
        }

        animatedPolyline = AnimatedPolyline(
            mapView!!, points, polylineOptions!!,
            1300, DecelerateInterpolator(),
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (animatedPolyline != null) {
                        animatedPolyline!!.remove()
                    }
                    if (animatedPolyline != null) {
                        animatedPolyline!!.start()
                    }
                }
            }
        )
        animatedPolyline!!.start()
    }


    /**
     * When a drag begins, the floating centre image comes back, and the hint and both pinned
     * markers are removed.
     */
    override fun onCameraMoveStarted(reason: Int) {
        binding.imgCenter.setAlpha(1.0f)
        layoutHint!!.visibility = View.GONE
        removePinMarker()
    }

    /**
     * Any move cancels the nearby-tap zoom suppression; during the nearby zoom animation
     * pinPosition is not updated.
     */
    override fun onCameraMove() {
        isNearbyOrigin = false
        if (isNearbyOriginAddr) {
            return
        }
        showCenterCoordinate()
    }

    /**
     * This is where a drag turns into an address lookup. The first idle after updateAddr(Address)
     * is skipped, and the idle after a nearby zoom only drops the pin and marks the origin
     * complete.
     */
    override fun onCameraIdle() {
        if (!isUpdateAddr) {
            isUpdateAddr = true
            return
        }
        if (isNearbyOriginAddr) {
            addPinMarker()
            isNearbyOriginAddr = false
            isOrigAddrComplete = true
            return
        }
        // clear() removes every marker and line, so the current-location marker is added back
        // right away.
        mapView!!.clear()
        if (current != null) {
            setCurrentLoc(current)
        }
        if (isGpsDirection) {
            textAddressHint!!.visibility = View.GONE
        }
        // Both branches show the same hint. A camera on the default longitude is not geocoded, and
        // neither is a target at latitude 0.0.
        if (mapView!!.cameraPosition.target
                .longitude == LocationUtil.getDefaultLatLng().longitude
        ) {
            textAddressHint!!.text = app.getString(R.string.map_main_hint_address)
            btnOpenGps!!.visibility = View.GONE
            layoutHint!!.visibility = View.VISIBLE
        } else {
            textAddressHint!!.text = app.getString(R.string.map_main_hint_address)
            btnOpenGps!!.visibility = View.GONE
            layoutHint!!.visibility = View.VISIBLE
            if (mapView!!.cameraPosition.target.latitude != 0.0) {
                updateAddr(mapView!!.cameraPosition.target)
            }
        }
        addPinMarker()
    }

    private fun updateAddr(position: LatLng) {
        doPositionToAddress(position)
    }

    /**
     * Centres on a known address and accepts it as complete; isUpdateAddr is reset so the idle
     * from this move does not start a reverse geocode.
     */
    private fun updateAddr(address: Address?) {
        if (!TaxiApp.isCallCar() && address != null) {
            isUpdateAddr = false
            moveCamera(address.location)
            setOriginAddress(address, true)
        }
    }

    /**
     * Cancels the previous lookup, restarts the hint timer, then reverse geocodes the position
     * with the configured map API type, each task on its own single-thread executor. The result
     * first draws nearby markers, then offers its address, with completeness taken from
     * isFromMtaxiApi.
     */
    private fun doPositionToAddress(position: LatLng) {
        if (getOrigAddr != null) {
            if (getOrigAddr!!.status == AsyncTask.Status.RUNNING) {
                getOrigAddr!!.cancel(true)
            }
        }
        setHintMarkerTimer()

        getOrigAddr = ReverseGeocoding(
            app,
            object : OnTaskCompleted<ReverseGeocoding.Response?> {
                override fun onTaskCompleted(result: ReverseGeocoding.Response?) {
                    if (result != null) {
                        var showAddress: Address? = null
                        getNearby(result.getNearbyResult())
                        if (result.getAddress() != null) {
                            showAddress = result.getAddress()
                        }
                        setOriginAddress(showAddress, result.isFromMtaxiApi())
                    }
                }
            }, app.mapApiSetting.type
        )
        getOrigAddr!!.executeOnExecutor(Executors.newSingleThreadExecutor(), position)
    }

    /**
     * Removes the last nearby marker, then adds one faded marker per non-null entry, each tagged
     * with its Address so a tap selects it. Entries whose pageId equals "bookingairportpickup" get
     * the orange icon.
     */
    private fun getNearby(nearbyResults: ArrayList<Address?>?) {
        if (nearbyResults == null) return
        if (landMarker != null) {
            landMarker!!.remove()
        }
        val nearbyResultsSize = nearbyResults.size
        for (i in 0 until nearbyResultsSize) {
            val addr = nearbyResults[i]
            if (addr != null) if (addr.pageId != null && addr.pageId == "bookingairportpickup") {
                landMarker = mapView!!.addMarker(
                    MarkerOptions().position(addr.location)
                        .title(if (addr.localeDisplay.length > 0) addr.localeDisplay else addr.display)
                        .icon(
                            UiHelper.bitmapDescriptorFromVector(
                                activity,
                                R.drawable.ic_origin_orange_marker
                            )
                        ).alpha(0.5f).zIndex(0.9f)
                )
                landMarker!!.setTag(addr)
            } else {
                landMarker = mapView!!.addMarker(
                    MarkerOptions().position(addr.location)
                        .title(if (addr.localeDisplay.length > 0) addr.localeDisplay else addr.display)
                        .icon(
                            BitmapDescriptorFactory.fromResource(
                                if (app.getLocaleStr()
                                        .contains("zh")
                                ) R.drawable.ic_nearby_marker else R.drawable.ic_nearby_marker_en
                            )
                        ).alpha(0.5f).zIndex(0.9f)
                )
                landMarker!!.setTag(addr)
            }
        }
    }

    /**
     * A single 200 ms timer, restarted on every lookup. If the origin is still incomplete when it
     * ends, it shows a hint asking to open GPS, then one asking for fine location, and otherwise a
     * generic message. The open-GPS button is visible only when one of those two is missing.
     */
    private fun setHintMarkerTimer() {
        if (hintMarkerTimer != null) {
            hintMarkerTimer!!.cancel()
        }
        hintMarkerTimer = object : CountDownTimer(200, 200) {
            override fun onFinish() {
                if (!isOrigAddrComplete) {
                    var countBtnStr: String =
                        app.getString(R.string.map_main_hint_address_countdown)
                    if (!UiHelper.isAnyProvider(activity)) {
                        countBtnStr =
                            app.getString(R.string.map_main_hint_address_countdown_open_gps)
                    } else if (!activity.checkFineLocationPermission()) {
                        countBtnStr =
                            app.getString(R.string.map_main_hint_address_countdown_open_fine_location)
                    }
                    textAddressHint!!.text = countBtnStr
                    btnOpenGps!!.visibility =
                        if (UiHelper.isAnyProvider(activity) && activity.checkFineLocationPermission()) View.GONE else View.VISIBLE
                    // The button colour depends only on whether the appTypeNew string equals
                    // "173".
                    btnOpenGps!!.setTextColor(
                        resources.getColor(
                            if (app.getString(R.string.appTypeNew)
                                    .equals("173")
                            ) R.color.text_btn else R.color.Light_Red
                        )
                    )
                    layoutHint!!.visibility = View.VISIBLE
                    hintMarkerTimer = null
                }
            }

            override fun onTick(millisUntilFinished: Long) {}
        }
        hintMarkerTimer!!.start()
    }

    /**
     * An address needs a location and must be complete or have a non-empty number. A complete one
     * is shown at once. An incomplete one is shown only within 300 of the camera target, so a
     * numbered address 450 away triggers a landmark search near it instead. A rejected address
     * searches around pinPosition, and a null pinPosition does nothing.
     */
    private fun setOriginAddress(address: Address?, isComplete: Boolean) {
        if (address != null && address.location != null && (isComplete || address.number.length > 0)) {
            if (isComplete) {
                showOriginConfirm(address)
            } else {
                if (LocationUtil.getDistance(
                        mapView!!.cameraPosition.target,
                        address.location
                    ) <= 300
                ) {
                    showOriginConfirm(address)
                } else {
                    getNearbyLandMark(address.location)
                }
            }
        } else {
            getNearbyLandMark(pinPosition)
        }
        setErrorInfoation()
    }

    /**
     * With no results the origin and its marker are cleared. Otherwise the first result is
     * resolved through its nextUrl and becomes the origin, and the rest are drawn as faded markers
     * tagged with their NearbyResult.
     */
    private fun getNearbyLandMark(position: LatLng?) {
        if (position != null) {
            GetNearby(app,
                object : OnTaskCompleted<ArrayList<NearbyResult>?> {
                    override fun onTaskCompleted(result: ArrayList<NearbyResult>?) {
                        if (result == null || result.size == 0) {
                            // 無地標
                            getNotCompleteAddr()
                            if (originMarker != null) {
                                originMarker!!.remove()
                            }
                            return
                        }
                        if (landMarker != null) {
                            landMarker!!.remove()
                        }
                        GetAddressFromPlaceIdUrl(app,
                            object : OnTaskCompleted<Address?> {
                                override fun onTaskCompleted(result: Address?) {
                                    if (result != null) {
                                        showOriginConfirm(result)
                                    }
                                }
                            })
                            .executeOnExecutor(
                                Executors.newSingleThreadExecutor(),
                                result[0].nextUrl
                            )
                        // The first result is dropped so it is not also drawn as a nearby marker.
                        result.removeAt(0)
                        // draw marker
                        for (nearbyResult in result) {
                            // A failure on one marker is logged and the loop continues with the
                            // others.
                            try {
                                val address = nearbyResult.address + ", " + nearbyResult.name
                                landMarker = mapView!!.addMarker(
                                    MarkerOptions()
                                        .position(nearbyResult.location)
                                        .title(address)
                                        .icon(
                                            if (app.getLocaleStr()
                                                    .contains("zh")
                                            ) BitmapDescriptorFactory.fromResource(
                                                R.drawable.ic_nearby_marker
                                            ) else BitmapDescriptorFactory.fromResource(
                                                R.drawable.ic_nearby_marker_en
                                            )
                                        ).alpha(0.5f).zIndex(0.9f)
                                )
                                landMarker!!.setTag(nearbyResult)
                            } catch (e: Exception) {
                                CrashUtil.logException(e)
                            }
                        }
                        if (result.size > 0) zoomToFit(result)
                    }
                })
                .executeOnExecutor(Executors.newSingleThreadExecutor(), position)
        }
    }

    /**
     * Records the camera target as pinPosition for the landmark-search fallback and keeps the
     * centre image visible.
     */
    private fun showCenterCoordinate() {
        if (mapView == null) return
        pinPosition = mapView!!.cameraPosition.target
        binding.imgCenter.setAlpha(1.0f)
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /**
     * isEditAddress is true from the change button and false from confirm; address is always the
     * current tmpOrigAddr.
     */
    interface Callback {
        fun callback(isEditAddress: Boolean, contact: String, address: Address)
    }
}
