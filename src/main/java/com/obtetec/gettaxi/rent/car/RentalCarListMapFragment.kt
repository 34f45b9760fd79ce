/*
 * Shows rental cars on a map with a horizontal, snapping card list under it. When the map is ready
 * it searches grouped car locations around a chosen center, merges groups that share the exact
 * same coordinates into one count marker, and selects the first one. Tapping a marker moves the
 * highlight and pushes that location's stocks into the local view model, whose state flow feeds
 * the card list. Camera-idle events from user pans reveal a search button, while programmatic
 * moves set a flag so they don't. The retarget button checks permission and location services,
 * then centers on the device position and searches again.
 */
package com.obtetec.gettaxi.rent.car

import android.Manifest
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper

import com.example.myapplication.CarRentalSDK
import com.example.myapplication.models.car.CarDetail
import com.example.myapplication.models.car.CarLocationGroup
import com.example.myapplication.models.common.Coordinate
import com.example.myapplication.models.filter.FilterSelected
import com.example.myapplication.util.ApiResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.ui.IconGenerator
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.databinding.FragmentRentalCarListMapBinding
import com.obtetec.util.PermissionUtil
import com.obtetec.util.StateFlowDelegate
import com.obtetec.util.binding
import com.obtetec.util.getCurrentLocation
import com.obtetec.util.getStateFlow

import kotlinx.coroutines.Job

import kotlin.reflect.jvm.isAccessible

class RentalCarListMapFragment : BaseRentFragment() {

    companion object {}

    override val showBottomBar: Boolean? = null

    /**
     * Scoped to the parent fragment, so it shares address, itinerary date and filter with the
     * hosting list fragment; requireParentFragment throws if this fragment is not nested.
     */
    private val parentVm by viewModels<RentalCarListFragment.VM>(
        ownerProducer = { requireParentFragment() }
    )

    private val vm by viewModels<VM>()

    private val binding by binding<FragmentRentalCarListMapBinding>()

    private val carListCarAdapter = CarListMapAdapter()

    private var mapView: GoogleMap? = null

    /**
     * Maps each marker on the map to the merged location it draws, so the click listener can
     * resolve a tapped marker and selection can redraw the previous one unhighlighted; emptied
     * together with the map in clearMap.
     */
    private val markerLocationMap = mutableMapOf<Marker, MergedLocation>()

    /**
     * The marker drawn highlighted; null before the first selection and after clearMap.
     */
    private var selectedMarker: Marker? = null

    private var snapHelper: LinearSnapHelper? = null

    /**
     * True means the next camera-idle event came from a gesture; moveCamera sets it false and the
     * idle listener consumes it and resets it to true.
     */
    private var isUserMove = true

    /**
     * Holds the filter used by the last search and the stocks shown in the card list;
     * currentStocks starts empty and is collected in initViewModel.
     */
    class VM : ViewModel() {
        var filterSelected by StateFlowDelegate<FilterSelected?>(null)
        var currentStocks by StateFlowDelegate<List<CarDetail>?>(emptyList())
    }

    /**
     * Drives setSearchState, which shows at most one of the search button, searching text and
     * failure text.
     */
    sealed class SearchState {
        object MapMoved : SearchState()
        object Searching : SearchState()
        object SearchSuccess : SearchState()
        object SearchFail : SearchState()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map callback can arrive later, so the first search runs from inside initMap once the
        // map exists, not here.
        setListener()
        setAdapter()
        initMap()
        initViewModel()
    }

    private fun setListener() {
        binding.btnRetarget.setOnClickListener { retargetLocation() }

        // A position outside the adapter's current list is ignored; otherwise the car id and the
        // parent's itinerary date go to the order screen.
        binding.recyclerCars.setOnItemClickListener { _, position, _ ->
            val car = carListCarAdapter.currentList.getOrNull(position) ?: return@setOnItemClickListener
            Bundle().also {
                it.putInt("CarId", car.carId)
                it.putSerializable("itineraryDate", parentVm.itineraryDate)
            }.let { bundle ->
                Navigation.findNavController(binding.recyclerCars).navigate(R.id.action_to_orderFragment, bundle)
            }
        }

        // Searches around the current camera center rather than the filter's stored position.
        binding.btnSearch.setOnClickListener {
            mapView?.let { map ->
                loadLocations(map.cameraPosition.target)
            }
        }
    }

    /**
     * Reuses an existing layout manager and snap helper; the fling listener is cleared first
     * because attaching a snap helper throws while another fling listener is set. Returns the
     * result of attachToRecyclerView.
     */
    private fun setAdapter(): Unit? {
        binding.recyclerCars.adapter = carListCarAdapter

        if (binding.recyclerCars.layoutManager !is LinearLayoutManager) {
            binding.recyclerCars.layoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.HORIZONTAL,
                false
            )
        }

        if (snapHelper == null) {
            snapHelper = LinearSnapHelper()
        }

        binding.recyclerCars.onFlingListener = null
        return snapHelper?.attachToRecyclerView(binding.recyclerCars)
    }

    private fun initMap() {
        // Initialized before any marker icon is built, since BitmapDescriptorFactory needs the
        // maps library initialized.
        MapsInitializer.initialize(requireContext())

        val mapFragment = SupportMapFragment.newInstance()

        childFragmentManager
            .beginTransaction()
            .replace(R.id.map_container, mapFragment)
            .commit()

        // mapView is assigned before init and loadLocations because putMergedMarker returns null
        // and moveCamera does nothing while it is null.
        mapFragment.getMapAsync { map ->
            mapView = map
            init(map)
            loadLocations()
        }
    }

    /**
     * Groups by the exact "lat,lng" string, keeping first-appearance order; e.g. two groups at
     * 25.03,121.56 with stockCount 2 and 3 become one location with count 5 and both stock lists
     * concatenated. Coordinates differing in any digit stay separate, and empty input gives an
     * empty list.
     */
    private fun mergeLocations(locations: List<CarLocationGroup>): List<MergedLocation> {
        return locations
            .groupBy {
                "${it.position.latitude},${it.position.longitude}"
            }
            .map { (_, locationGroups) ->
                val first = locationGroups.first()

                MergedLocation(
                    first.position.latitude,
                    first.position.longitude,
                    locationGroups.sumOf { it.stockCount },
                    locationGroups.flatMap { it.stocks }
                )
            }
    }

    private fun init(map: GoogleMap) {
        map.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                requireContext(),
                R.raw.mapstyle
            )
        )

        init(map.uiSettings)

        // Returning true consumes the click so the default info window and camera centering don't
        // run; markers absent from markerLocationMap are ignored.
        map.setOnMarkerClickListener { marker ->
            markerLocationMap[marker]?.let { mergedLocation ->
                selectMergedLocation(mergedLocation)
            }

            true
        }

        map.setOnCameraIdleListener {
            // An idle event after a programmatic camera move is not a user move
            if (isUserMove) {
                setSearchState(SearchState.MapMoved)
            } else {
                // Resetting here makes the next idle event, after a user pan, show the search
                // button again.
                isUserMove = true
            }
        }
    }

    /**
     * Only pinch-zoom and panning are allowed; tilt, rotation and the built-in buttons are off,
     * and recentering goes through btnRetarget instead.
     */
    private fun init(uiSettings: UiSettings) {
        uiSettings.isZoomGesturesEnabled = true
        uiSettings.isScrollGesturesEnabled = true
        uiSettings.isTiltGesturesEnabled = false
        uiSettings.isRotateGesturesEnabled = false
        uiSettings.isCompassEnabled = false
        uiSettings.isMyLocationButtonEnabled = false
        uiSettings.isZoomControlsEnabled = false
    }

    private fun initViewModel(): Job? = with(binding) {
        launchRepeat {
            val currentStocksProperty = vm::currentStocks
            // Made accessible so getStateFlow can reach the property's delegate through
            // reflection.
            currentStocksProperty.isAccessible = true
            currentStocksProperty
                .getStateFlow()
                .collect { carList ->
                    val items = carList.orEmpty()
                    carListCarAdapter.submitList(items)

                    recyclerCars.visibility = if (items.isEmpty()) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
        }
    }

    /**
     * Returns silently if the parent lacks address, itinerary date or filter. The center is
     * centerOverride, else the filter's position, else the address location, else nothing is
     * searched.
     */
    private fun loadLocations(centerOverride: LatLng? = null) {
        val address = parentVm.address ?: return
        val itineraryDate = parentVm.itineraryDate ?: return

        val filter = parentVm.filterSelected ?: return
        val position = centerOverride ?: (
            filter.position?.let { LatLng(it.latitude, it.longitude) }
                ?: address.location?.let { LatLng(it.latitude, it.longitude) }
                ?: return
            )

        // Keeps every other filter field and replaces only the center and the date range, taken
        // from the itinerary as strings.
        val searchFilter = filter.copy(
            position = Coordinate(position.latitude, position.longitude),
            startDate = itineraryDate.startDateTime.toString(),
            endDate = itineraryDate.endDateTime.toString()
        )

        // Stored before the request, so it holds the last attempted filter even when the search
        // fails.
        vm.filterSelected = searchFilter

        val app = requireContext().applicationContext as TaxiApp
        val token = app.rentAccessToken
        launchWithLoading {
            setSearchState(SearchState.Searching)
            val apiResult = CarRentalSDK.carService.searchCarsGrouped(
                searchFilter,
                token!!
            )
            // A successful call that yields no locations is handled like a failed one: failure
            // text shown, map cleared, card list emptied.
            if (apiResult is ApiResult.ApiSuccess) {
                val mergedLocations = mergeLocations(apiResult.data.locations)
                if (mergedLocations.isEmpty()) {
                    setSearchState(SearchState.SearchFail)
                    clearMap()
                    vm.currentStocks = emptyList()
                } else {
                    setSearchState(SearchState.SearchSuccess)
                    // Draws all markers and moves the camera to the first location, which is then
                    // the one selected.
                    setMergedLocationsOnMap(mergedLocations)
                    selectMergedLocation(mergedLocations.first())
                }
            } else {
                setSearchState(SearchState.SearchFail)
                clearMap()
                vm.currentStocks = emptyList()
            }
        }
    }

    private fun setMergedLocationsOnMap(locations: List<MergedLocation>) {
        // Removes previous markers and their map entries before drawing the new set.
        clearMap()

        locations.forEach { location ->
            putMergedMarker(location, false)
        }

        locations.firstOrNull()?.let {
            moveCamera(LatLng(it.latitude, it.longitude))
        }
    }

    /**
     * Returns null when the map isn't ready or addMarker yields null, and only non-null markers
     * enter markerLocationMap. A selected marker gets a blue background with white text, an
     * unselected one a white background with the layout's own text color.
     */
    private fun putMergedMarker(location: MergedLocation, isSelected: Boolean): Marker? {
        val map = mapView ?: return null

        val iconGenerator = IconGenerator(requireContext())

        iconGenerator.setBackground(
            ContextCompat.getDrawable(
                requireContext(),
                if (isSelected) {
                    R.drawable.background_rental_round_corner_big_blue
                } else {
                    R.drawable.background_rental_round_corner_big_white
                }
            )
        )

        // Inflated without a parent because IconGenerator renders it into a bitmap instead of
        // attaching it.
        val root = layoutInflater.inflate(
            R.layout.item_rental_marker_car_count,
            null
        )

        val textCount = root.findViewById<TextView>(R.id.text_count)
        textCount.text = location.totalStockCount.toString()

        if (isSelected) {
            textCount.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white
                )
            )
        }

        iconGenerator.setContentView(root)

        // The anchor comes from IconGenerator so the bubble is positioned on the coordinate rather
        // than centered over it.
        val marker = map.addMarker(
            MarkerOptions()
                .position(LatLng(location.latitude, location.longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()))
                .anchor(
                    iconGenerator.anchorU,
                    iconGenerator.anchorV
                )
        )

        marker?.let {
            markerLocationMap[it] = location
        }

        return marker
    }

    private fun selectMergedLocation(location: MergedLocation) {
        // Stocks are published first so the card list updates even when no marker can be drawn.
        vm.currentStocks = location.allStocks

        // The old highlighted marker is removed and redrawn unhighlighted for its location before
        // a highlighted marker is added for the new one.
        selectedMarker?.let { currentMarker ->
            val previousLocation = markerLocationMap.remove(currentMarker)
            currentMarker.remove()

            previousLocation?.let {
                putMergedMarker(it, false)
            }
        }

        markerLocationMap.filterValues { it == location }.keys.forEach { marker ->
            markerLocationMap.remove(marker)
            marker.remove()
        }

        selectedMarker = putMergedMarker(location, true)
    }

    private fun setSearchState(state: SearchState) {
        // SearchSuccess matches none of the three checks, so it hides all of them.
        binding.btnSearch.visibility = if (state is SearchState.MapMoved) {
            View.VISIBLE
        } else {
            View.GONE
        }

        binding.textSearching.visibility = if (state is SearchState.Searching) {
            View.VISIBLE
        } else {
            View.GONE
        }

        binding.textSearchFail.visibility = if (state is SearchState.SearchFail) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun clearMap() {
        // GoogleMap.clear removes every marker, so the lookup map and selected reference are
        // dropped to match.
        mapView?.clear()
        markerLocationMap.clear()
        selectedMarker = null
    }

    private fun moveCamera(position: LatLng) {
        // Set before animating so the idle event fired when the animation ends is not taken as a
        // user pan; zoom level is 15.
        isUserMove = false
        mapView?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(position, 15f)
        )
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. If neither fine nor coarse location was granted it shows a short
     * toast and stops; otherwise retargetLocation runs again and now passes the permission check.
     */
    private val requestLocationLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            if (
                it[Manifest.permission.ACCESS_FINE_LOCATION] != true &&
                it[Manifest.permission.ACCESS_COARSE_LOCATION] != true
            ) {
                Toast.makeText(
                    requireContext(),
                    "需開啟定位權限才能使用此功能",
                    Toast.LENGTH_SHORT
                ).show()
                return@registerForActivityResult
            }
            retargetLocation()
        }

    private fun retargetLocation() {
        // Either fine or coarse permission is enough to proceed.
        if (
            PermissionUtil.checkPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            ||
            PermissionUtil.checkPermission(
                requireActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        ) {
            // When location services are off the settings screen opens and nothing else happens;
            // the user must press the button again after enabling them.
            if (!ensureLocationEnabledOrOpenSettings()) {
                return
            }

            launchWithLoading {
                // If no current location is returned nothing happens; otherwise the camera moves
                // there and a search runs around that point.
                getCurrentLocation(this@RentalCarListMapFragment)?.let { location ->
                    val latLng = LatLng(location.latitude, location.longitude)
                    moveCamera(latLng)
                    loadLocations(latLng)
                }
            }

            return
        }

        requestLocationLauncher.launch(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        )
    }

    private fun isLocationEnabled(): Boolean {
        val locationManager =
            requireContext().getSystemService(LocationManager::class.java)

        // On API 28 and above the single system flag is used; on older versions location counts as
        // enabled if either the GPS or the network provider is enabled.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            locationManager.isLocationEnabled
        } else {
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
    }

    private fun ensureLocationEnabledOrOpenSettings(): Boolean {
        if (isLocationEnabled()) {
            return true
        }

        // Returns false after opening the settings screen so the caller stops instead of asking
        // for a location.
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))

        return false
    }
}
