/*
 * Lets the user pick a rental address and returns it to the caller. The address comes either from
 * the device's current location, turned into an address by reverse geocoding, or from a separate
 * address-entry screen. The caller's arguments come in through Contract.parseRequest and are read
 * in init. The chosen address and the unchanged address type go back through setResult and are
 * read by Contract.parseResult. Every source of an address updates the same three things:
 * vm.address, the text field and vm.addressText.
 */
package com.obtetec.gettaxi.rent.address

import android.Manifest
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.gms.maps.model.LatLng
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.data.RentalAddress
import com.obtetec.gettaxi.databinding.FragmentRentalAddressBinding
import com.obtetec.gettaxi.rent.Repository.RentalMapRepository
import com.obtetec.util.ActivityResultLauncher
import com.obtetec.util.FragmentResultContract
import com.obtetec.util.PermissionUtil
import com.obtetec.util.StateFlowDelegate
import com.obtetec.util.binding
import com.obtetec.util.finish
import com.obtetec.util.getCurrentLocation
import com.obtetec.util.registerForFragmentResult
import com.obtetec.util.setResult
import com.obtetec.util.showToast
import com.obtetec.util.toLatLng
import org.json.JSONObject

class RentalAddressFragment: BaseRentFragment() {
    companion object
    val vm: VM by viewModels()
    override val showBottomBar: Boolean? = false

    val binding by binding(this, FragmentRentalAddressBinding::class.java) {

    }
    /**
     * Opens the address-entry screen with the field's current text and an empty second value; a
     * null result leaves the current choice untouched.
     */
    private val addressAddLauncher = registerForFragmentResult("address_fragment", RentalAddressAddFragment.Contract) { result ->
        if (result != null) {
            vm.address = result

            binding.editTextAddress.setText(result.address, false)
            vm.addressText.value = result.address
        }
    }
    private val requestLocationLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // Any granted permission retries the lookup; otherwise it falls back to the rationale check
        val iterator = it.entries.iterator()
        if (iterator.hasNext() && it.values.any { granted -> granted }) {
            // When either permission is granted, the lookup restarts from the top of
            // retargetLocation.
            retargetLocation()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissionSettingLauncher.launch(Unit)
        }
    }
    /**
     * On return from the app-details settings screen both location permissions are rechecked, and
     * either one is enough to retry the lookup.
     */
    private val requestPermissionSettingLauncher = registerForActivityResult(ActivityResultLauncher.AppDetailsSettingsContract()) {
        if (PermissionUtil.checkPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) || PermissionUtil.checkPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            retargetLocation()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        init()
    }

    private fun setListener() {
        with(binding) {
            btnClose.setOnClickListener {
                finish()
            }
            editTextAddress.setOnClickListener {
                addressAddLauncher.launch(R.id.action_to_addressAddFragment, editTextAddress.text to "")
            }
            textCurrentLocation.setOnClickListener {
                retargetLocation()
            }
            btnNext.setOnClickListener {
                onNextClicked()
            }
        }
    }

    private fun init() {
        // The argument is the Pair that Contract.parseRequest stored under "address".
        arguments?.getSerializable("address").let {
            it as Pair<String?, String?>?

            if (it?.first != null) {
                // "city" starts from the current location, only on the first run of init
                if (it.first == "city") {
                    if (vm.addressType.value == null) retargetLocation()
                }else {
                    binding.editTextAddress.setText(it.first!!, false)
                    vm.addressText.value = it.first
                }
            }

            // The second value is kept so setResult can hand it back to the caller unchanged.
            vm.addressType.value = it?.second!!
        }
    }

    private fun retargetLocation() {
        // Permission is requested only when both fine and coarse are missing. The launcher's
        // callback calls this method again once permission is granted.
        if (!PermissionUtil.checkPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) &&
            !PermissionUtil.checkPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            requestLocationLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
            return
        }

        // With location services off, the system location settings screen opens and this attempt
        // ends; nothing reruns it when the user comes back.
        if (!ensureLocationEnabledOrOpenSettings()) {
            return
        }

        launchWithLoading {
            val location = getCurrentLocation()
            // A null location leaves the field and vm.address as they were.
            if (location != null) {
                setLocation(location.toLatLng())
            }
        }
    }


    private fun setLocation(position: LatLng) {
        getReverseGeocoding(position)
    }

    fun getReverseGeocoding(position: LatLng) {
        launch {
            val geocoding = RentalMapRepository.getReverseGeocoding(position)
            // The repository result is turned into text and parsed again as JSON to build the
            // RentalAddress.
            val address = RentalAddress(JSONObject(geocoding.toString()))

            vm.address = address

            binding.editTextAddress.setText(address.address, false)
            vm.addressText.value = address.address
        }
    }

    fun onNextClicked() {
        val address = vm.address
        // With no chosen address a toast is shown and nothing is returned to the caller.
        if (address == null) {
            showToast("請先選擇地址")
            return
        }

        setResult(address)
    }

    /**
     * Writes the address under "address" and the type under "addressType", the keys
     * Contract.parseResult reads, then closes the screen. onNextClicked calls it only after its
     * null check.
     */
    fun setResult(address: RentalAddress?) {
        binding.editTextAddress.setText(address!!.address, false)
        setResult(this, bundleOf("address" to address, "addressType" to vm.addressType.value))

        finish()
    }

    fun isLocationEnabled(): Boolean {
        val lm = requireContext().getSystemService(LocationManager::class.java)
        // From API 28 the manager's single location switch is used. On older versions, location
        // counts as on if either the GPS or the network provider is enabled.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lm.isLocationEnabled
        } else {
            lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
    }

    fun ensureLocationEnabledOrOpenSettings(): Boolean {
        val enabled = isLocationEnabled()
        if (!enabled) {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }

        return enabled
    }

    class VM : ViewModel() {
        /**
         * Null until a location lookup or the address-entry screen sets it, and onNextClicked
         * refuses to continue while it is null.
         */
        var address: RentalAddress? by StateFlowDelegate(null)
        val addressType = MutableLiveData<String>()
        val addressText = MutableLiveData<String>()


    }

    /**
     * Request: a Pair whose first value is either "city", meaning start from the current location,
     * or initial address text, and whose second value is the address type. Result: the address,
     * which may be null, and the type, which is "" when missing.
     */
    object Contract : FragmentResultContract<Pair<String?, String>?, Pair<RentalAddress?, String>>() {
        override fun parseRequest(input: Pair<String?, String>?): Bundle = bundleOf("address" to input)

        override fun parseResult(result: Bundle?): Pair<RentalAddress?, String> {
            val address = result?.getSerializable("address") as? RentalAddress
            val addressType = result?.getString("addressType") ?: ""
            val pair = address to addressType

            return pair
        }

    }


}
