/*
 * Shows the parent fragment's active rental orders as a list and opens an order's detail screen
 * when a row is tapped. The list comes from the shared view model's orderList: init collects its
 * state flow, passes each emission to ActiveOrderAdapter and toggles the empty-state text. A click
 * reads the same orderList by position and launches the detail flow with that order's orderId.
 * setListener and init run only once the view exists, because both use the binding.
 */
package com.obtetec.gettaxi.rent.itinerary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import com.example.myapplication.models.order.OrderDetails
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.bean.RentalGlobalVariable
import com.obtetec.gettaxi.databinding.FragmentRentalRecyclerviewBinding
import com.obtetec.gettaxi.databinding.ItemRentalActiveOrderBinding
import com.obtetec.util.ClickableRecyclerView
import com.obtetec.util.binding
import com.obtetec.util.format
import com.obtetec.util.getStateFlow
import com.obtetec.util.getString
import com.obtetec.util.registerForFragmentResult
import com.obtetec.util.setImage
import com.obtetec.util.ViewBindingListAdapter
import kotlinx.coroutines.Job
import kotlin.reflect.jvm.isAccessible

class RentalActiveItineraryListFragment : BaseRentFragment() {

    private val binding: FragmentRentalRecyclerviewBinding by binding({})

    /**
     * The parent is looked up on first use, with no synchronization. requireParentFragment throws
     * if this fragment is not nested in another fragment.
     */
    private val ownerLazy: Lazy<Fragment> = lazy(LazyThreadSafetyMode.NONE) { requireParentFragment() }

    // Shares the parent fragment's view model
    val vm: RentalItineraryListFragment.VM by createViewModelLazy(
        viewModelClass = RentalItineraryListFragment.VM::class,
        storeProducer = { ownerLazy.value.viewModelStore },
        extrasProducer = { (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty },
        factoryProducer = { (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: defaultViewModelProviderFactory }
    )

    /**
     * The detail screen is reached through the action_to_ownerOrderFragment navigation action,
     * resolved from the parent fragment.
     */
    private val detailLauncher = registerForFragmentResult(RentalItineraryFragment.Contract, R.id.action_to_ownerOrderFragment, { requireParentFragment() }, {})

    private val activeOrderAdapter = ActiveOrderAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        init()
    }

    override var showBottomBar: Boolean? = null

    private fun setListener() {
        binding.recyclerView.setOnItemClickListener(object : ClickableRecyclerView.OnItemClickListener {
            override fun onClick(view: View?, position: Int, type: Int) {
                // The adapter position is used directly as an index into vm.orderList, so
                // orderList must be non-null and hold the clicked row. If it is null, the call
                // throws.
                detailLauncher.launch(vm.orderList?.get(position)!!.orderId)
            }
        })
    }

    private fun init(): Job {
        // Pull-to-refresh is disabled, so the list changes only through the view model's flow.
        binding.refreshLayout.isEnabled = false
        binding.recyclerView.adapter = activeOrderAdapter
        return launchRepeat {
            // isAccessible is set on the property reference before getStateFlow reads the flow
            // behind it. The collection runs inside launchRepeat.
            vm::orderList.apply { isAccessible = true }.getStateFlow().collect {
                activeOrderAdapter.submitList(it)

                binding.textNoValue.setText("目前暫無行程")
                // The empty-state text shows when the emission is null or an empty list, and hides
                // otherwise.
                binding.textNoValue.isVisible = it.isNullOrEmpty()
            }
        }
    }

    /**
     * Rows are bound from OrderDetails items handed in by submitList.
     */
    class ActiveOrderAdapter : ViewBindingListAdapter<OrderDetails, ItemRentalActiveOrderBinding>() {

        // Inflates the item binding through its generated static inflate method
        override fun getItemBinding(parent: ViewGroup): ItemRentalActiveOrderBinding =
            ItemRentalActiveOrderBinding::class.java
                .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                .invoke(null, LayoutInflater.from(parent.context), parent, false) as ItemRentalActiveOrderBinding

        override fun onBindItemViewHolder(binding: ItemRentalActiveOrderBinding, position: Int) {
            getItem(position).run {
                binding.textStatusMessage.text = statusMessage

                // Start and end dates are converted and formatted as month/day. For example, a
                // rental from 5 March to 8 March of 3 days fills the string with "3/5", "3/8" and
                // 3.
                binding.textDays.text = getString(R.string.owner_order_active_days,
                    RentalGlobalVariable.dateTimeConversion(startDate).format("M/d"),
                    RentalGlobalVariable.dateTimeConversion(endDate).format("M/d"),
                    rentalDays
                )

                binding.textCarName.text = carName
                binding.textCarLocation.text = location.rentalLocation.address
                binding.textCarPlateNo.text = licensePlate

                // Clipping makes the photo follow the shape of the view's outline.
                binding.imgCar.clipToOutline = true
                // Only the first photo is shown; an order without photos shows none.
                binding.imgCar.setImage(photo.firstOrNull())
            }
        }
    }
}
