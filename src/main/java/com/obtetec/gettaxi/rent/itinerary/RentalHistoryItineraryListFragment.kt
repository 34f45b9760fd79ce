/*
 * Shows rental history orders in a list and labels a filter button with the selected car and the
 * total car count. onViewCreated sets the row click handler and then calls init, which attaches
 * the adapter and starts collectors. The rows come from the parent fragment's historyList flow.
 * The button label is recomputed whenever carList or filter changes in this fragment's own VM.
 * Tapping a row launches the detail screen with that order's id.
 */
package com.obtetec.gettaxi.rent.itinerary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import com.example.myapplication.models.order.OrderDetails
import com.example.myapplication.models.order.OwnerCarInfo
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.databinding.FragmentRentalHistoryOrderListBinding
import com.obtetec.util.StateFlowDelegate
import com.obtetec.util.binding
import com.obtetec.util.combine
import com.obtetec.util.getStateFlow
import com.obtetec.util.registerForFragmentResult
import kotlin.reflect.jvm.isAccessible

class RentalHistoryItineraryListFragment : BaseRentFragment() {
    class VM : ViewModel() {
        var carList by StateFlowDelegate<List<OwnerCarInfo>?>(null)
        /**
         * Holds either a whole OwnerCarInfo or an Int car id; any other value gives the "none"
         * label.
         */
        var filter by StateFlowDelegate<Any?>(null)
    }

    val binding by binding<FragmentRentalHistoryOrderListBinding>()
    /**
     * Scoped to the parent fragment, so this list reads the parent's shared history data.
     */
    val parentVm by viewModels<RentalItineraryListFragment.VM>(ownerProducer = { requireParentFragment() })
    val vm by viewModels<VM>()

    override val showBottomBar: Boolean? = null

    private val detailLauncher = registerForFragmentResult(
        RentalItineraryFragment.Contract,
        R.id.action_to_ownerOrderFragment,
        navFragment = { requireParentFragment() }
    ) {}

    /**
     * Reuses the adapter class from the active-itinerary list.
     */
    private val historyOrderAdapter = RentalActiveItineraryListFragment.ActiveOrderAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        init()
    }

    private fun setListener() {
        binding.btnFilter.setOnClickListener {
        }

        historyOrderAdapter.setOnClickListener { _, adapter, position ->
            val item = adapter.currentList[position] as OrderDetails
            detailLauncher.launch(item.orderId)
        }
    }

    // Returns null when no car id argument was consumed.
    fun init(): Unit? = with(binding) {
        recyclerView.adapter = historyOrderAdapter
        recyclerView.itemAnimator = null

        launchRepeat {
            // Accessibility is enabled on the property reference before getStateFlow reads it;
            // each emission replaces the adapter's whole list.
            parentVm::historyList.apply { isAccessible = true }.getStateFlow().collect {
                historyOrderAdapter.submitList(it)
            }
        }

        launchRepeat {
            // Example: with three cars and filter 7, the car with carId 7 is paired with count 3;
            // with carList null, an Int filter gives no car and count 0.
            combine(this, vm::carList, vm::filter) { _carList, filter ->
                (when(filter) {
                    is OwnerCarInfo -> filter
                    is Int -> _carList?.find { it.carId == filter }
                    else -> null
                }) to (_carList?.size ?: 0)
            }.collect { (car, count) ->
                btnFilter.text = getString(
                    R.string.car_manage_car_count, car?.name
                        ?: getString(R.string.car_manage_car_count_filter_none), count
                )
            }
        }

        // Only fetches when no list is held yet, so a recreated view reuses the VM's list.
        if (vm.carList == null) {
            launchWithLoading {
                getCarList()
            }
        }

        val carId = arguments?.getSerializable("car_id")
        if (carId is Int) {
            vm.filter = carId
            // Removed after copying into vm.filter, so a later view recreation does not apply it
            // again.
            arguments?.remove("car_id")
        } else null
    }

    suspend fun getCarList() {
    }

    companion object
}
