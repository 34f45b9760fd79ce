/*
 * Lets the user pick an address by moving a map under a fixed center pin. The address passed in
 * under "addressMap" seeds the view model; without one, the device's current location is used
 * instead. Each time the camera settles after a user drag, the center point is reverse-geocoded
 * and written to vm.address. The observer on vm.address then recenters the map and fills the
 * address text. The isUpdateAddress flag tells camera moves made by code apart from user drags,
 * and Contract hands the chosen address back under the same key.
 */
package com.obtetec.gettaxi.rent.address

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.JsonObject
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.data.RentalAddress
import com.obtetec.gettaxi.databinding.FragmentRentalAddressMapSelectedBinding
import com.obtetec.gettaxi.rent.Repository.RentalMapRepository
import com.obtetec.util.FragmentResultContract
import com.obtetec.util.LocationUtil
import com.obtetec.util.binding
import com.obtetec.util.finish
import com.obtetec.util.getCurrentLocation
import com.obtetec.util.getLifecycleOwner
import com.obtetec.util.setResult

import java.io.Serializable

import org.json.JSONObject

import retrofit2.Call

class AddressMapSelectedFragment : BaseRentFragment(), GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener {

    private val binding by binding<FragmentRentalAddressMapSelectedBinding>()
    override val showBottomBar: Boolean? = false
    private val vm by viewModels<VM>()
    /**
     * Zoom used for every camera move the code makes itself.
     */
    private val DEFAULT_ZOOM_LEVEL = 15f

    // 為 false 時，下一次鏡頭停止只重新放置標記，不重新查詢地址。
    private var isUpdateAddress: Boolean = true

    private lateinit var mapView: GoogleMap
    private lateinit var mapFragment: SupportMapFragment
    /**
     * Real map marker drawn at the camera target once the camera stops; it takes the place of the
     * imgCenter overlay image.
     */
    private var centerPinMarker: Marker? = null
    private var originMarker: Marker? = null

    private var reverseGeoCodingCall: Call<JsonObject>? = null

    /**
     * Runs when the map is ready. If an address was set before the map existed, the camera move in
     * setLocation was swallowed by moveCamera, so the camera is centered on that address again
     * here.
     */
    private val mapReady: OnMapReadyCallback = OnMapReadyCallback {
        mapView = it
        mapUiSettings()
        try {
            if (vm.address.value!!.location != null) {
                mapView.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        vm.address.value!!.location!!,
                        DEFAULT_ZOOM_LEVEL
                    )
                )
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Pins are removed at the start of every move. When the move comes from setLocation (flag
     * false), the current address text is left alone. A user drag instead shows the searching text
     * and the overlay pin.
     */
    override fun onCameraMoveStarted(reason: Int) {
        binding.run {
            removePinMarker()
            if (!isUpdateAddress) return
            reverseGeoCodingCall?.run {
                if (isExecuted) cancel()
            }
            editAddress.setText(R.string.address_map_main_address_searching)

            imgCenter.alpha = 1f
        }
    }

    /**
     * After a move made by code, only the pin is redrawn. The flag is then reset so that the next
     * user drag triggers a lookup again.
     */
    override fun onCameraIdle() {
        if (!isUpdateAddress) {
            addPinMarker()
            isUpdateAddress = true
            return
        }
        updateAddr(mapView.cameraPosition.target)
        addPinMarker()
    }
    
    /**
     * Keeps the overlay pin visible while the camera moves, because addPinMarker hides it.
     */
    override fun onCameraMove() {
        binding.imgCenter.alpha = 1f
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        init()
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }
    
    private fun setListener() {
        binding.run {
            btnClose.setOnClickListener { finish() }
            btnRetarget.setOnClickListener { retargetLocation() }
            btnComplete.setOnClickListener { setResult() }
        }
    }
    
    /**
     * The observer is registered before the value is cleared, and it ignores null. getMapAsync may
     * complete after the address is set, which is why mapReady recenters the camera itself.
     */
    private fun init() {
        binding.run {
            initViewModel()
            vm.address.value = null
            addMapFragment()
            mapFragment.getMapAsync(mapReady)
            
            val param = arguments?.getSerializable("addressMap") ?: null
            // The argument is the Pair built by Contract.parseRequest; only its first element is
            // used.
            val address: RentalAddress? = (param as? Pair<RentalAddress?, String?>)?.first
            if (address != null) {
                vm.address.value = address!!
            } else {
                retargetLocation()
            }
        }
    }
    
    private fun initViewModel() {
        // Every non-null address recenters the map through setLocation and shows its text.
        vm.address.observe(getLifecycleOwner(this)) {
            if (it != null) {
                try {
                    setLocation(vm.address.value!!.location)
                    binding.editAddress.setText(it.address)
                } catch (e: Exception) {
                }
            }
        }
    }
    
    private fun addMapFragment() {
        val manager = requireActivity().supportFragmentManager
        mapFragment = SupportMapFragment.newInstance()
        // Places the map into map_container through the activity's fragment manager.
        manager.beginTransaction().replace(R.id.map_container, mapFragment).commit()
    }
    
    private fun mapUiSettings() {
        mapView.run {
            setMapStyle(MapStyleOptions.loadRawResourceStyle(requireActivity(), R.raw.mapstyle))
            // Returning true consumes marker taps, so the default marker tap behaviour does not
            // run.
            setOnMarkerClickListener { true }
            setOnCameraMoveStartedListener(this@AddressMapSelectedFragment)
            setOnCameraIdleListener(this@AddressMapSelectedFragment)
            setOnCameraMoveListener(this@AddressMapSelectedFragment)
            val setting = uiSettings
            setting.isZoomGesturesEnabled = false
            setting.isScrollGesturesEnabled = false
            setting.isTiltGesturesEnabled = false
            setting.isRotateGesturesEnabled = false
            setting.isCompassEnabled = false
            setting.isMyLocationButtonEnabled = false
            setting.isZoomControlsEnabled = false
            // Scroll and zoom gestures are switched back on after the block that disables them.
            // Only panning and pinch zoom stay available.
            setting.isScrollGesturesEnabled = true
            setting.isZoomGesturesEnabled = true
        }
    }
    
    /**
     * Without location permission, this only asks for it. Otherwise it fetches the location in a
     * loading coroutine and geocodes it; a null location ends the coroutine with no change.
     */
    fun retargetLocation() {
        if (!checkLocationPermission()) {
            requestLocationPermission()
        } else {
            launchWithLoading {
                try {
                    val location = getCurrentLocation() ?: return@launchWithLoading
                    getReverseGeocoding(LatLng(location.latitude, location.longitude))
                } catch (e: Exception) {
                    Toast.makeText(context, "無法定位目前位置", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    
    /**
     * The flag is cleared first, so the camera events from this move do not start another lookup.
     */
    fun setLocation(position: LatLng?) {
        if (position == null) return
        isUpdateAddress = false
        val update = CameraUpdateFactory.newLatLngZoom(position!!, DEFAULT_ZOOM_LEVEL)
        moveCamera(update)
        if (vm.address.value != null) {
            // This check stops the loop of geocode, then observer, then geocode again. The
            // observer passes the stored address's own location, so the distance is 0.0 and the
            // method returns before updateAddr. A position less than 5.0 away by
            // LocationUtil.getDistance is also treated as the same place.
            val distance = LocationUtil.getDistance(position, vm.address.value!!.location)
            if (distance >= 0.0 && distance < 5.0) {
                return
            }
        }
        updateAddr(position)
    }
    
    private fun moveCamera(cameraUpdate: CameraUpdate) {
        // In multi-window mode the camera is not moved. Exceptions are swallowed, including access
        // to mapView before mapReady has set it.
        if (requireActivity().isInMultiWindowMode) {
            isUpdateAddress = true
            return
        }
        try {
            mapView.moveCamera(cameraUpdate)
        } catch (e: Exception) {
        }
    }
    
    private fun updateAddr(position: LatLng) {
        originMarker = null
        getReverseGeocoding(position)
    }
    
    /**
     * originMarker is removed only when the flag is true, that is, outside moves made by code.
     */
    private fun removePinMarker() {
        centerPinMarker?.remove()
        if (originMarker != null && isUpdateAddress) originMarker!!.remove()
    }
    
    private fun getReverseGeocoding(position: LatLng) {
        launchWithLoading {
            // The repository's JSON is reparsed as an org.json JSONObject to build a
            // RentalAddress. Posting it to vm.address triggers the observer, which calls
            // setLocation and in turn the camera callbacks.
            val result = ReverseGeocodingResult(RentalAddress(JSONObject(RentalMapRepository.getReverseGeocoding(position).toString())), true)
            vm.address.value = result.address!!
        }
    }
    
    /**
     * Swaps the overlay image for a real marker at the camera target, built from the ic_pin_black
     * drawable.
     */
    private fun addPinMarker() {
        binding.imgCenter.alpha = 0f
        removePinMarker()
        val originDrawable =
            AppCompatResources.getDrawable(requireContext(), R.drawable.ic_pin_black)
        val bitmap = originDrawable!!.toBitmap()
        
        mapView.run {
            centerPinMarker =
                addMarker(MarkerOptions().position(cameraPosition.target).icon(BitmapDescriptorFactory.fromBitmap(bitmap)))
        }
    }
    
    private fun setResult() {
        // Returns the current address, which is null if none has been resolved, then closes the
        // screen.
        setResult(bundleOf("addressMap" to vm.address.value))
        finish()
    }
    
    companion object
    
    /**
     * Wraps a geocoded address with a source flag; every instance created here passes true.
     */
    class ReverseGeocodingResult(address: RentalAddress, isFormTMC: Boolean) :
        Serializable {
        var address: RentalAddress? = address
            private set
        private var isFormTMC: Boolean = isFormTMC

        fun isFromMtaxiApi(): Boolean = isFormTMC
    }
    
    /**
     * Holds the selected address; null means nothing has been chosen yet.
     */
    class VM : ViewModel() {
        var address = MutableLiveData<RentalAddress>(null)
    }
    
    object Contract : FragmentResultContract<Pair<RentalAddress?, String?>?, RentalAddress?>() {
        override fun parseRequest(input: Pair<RentalAddress?, String?>?): Bundle {
            return bundleOf("addressMap" to input)
        }

        override fun parseResult(bundle: Bundle?): RentalAddress? {
            // The safe cast yields null when the key is missing or holds another type.
            val result = bundle?.getSerializable("addressMap")
            return (result as? RentalAddress?)
        }
    }


}
