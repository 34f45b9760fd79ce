/*
 * Lists rental itineraries waiting for owner confirmation, using a view model shared with the
 * parent fragment. Once the view exists, init collects the view model's unestablished list into
 * the adapter and toggles an empty-state message. setListener then opens the detail screen for a
 * tapped row. Both read the same view-model property, so adapter positions match list indexes.
 */
package com.obtetec.gettaxi.rent.itinerary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.databinding.FragmentRentalRecyclerviewBinding
import com.obtetec.util.ClickableRecyclerView
import com.obtetec.util.binding
import com.obtetec.util.getStateFlow
import com.obtetec.util.registerForFragmentResult
import kotlinx.coroutines.Job
import kotlin.reflect.jvm.isAccessible

/**
 * 租車-等待車主確認
 */
class RentalUnestablishedItineraryListFragment : BaseRentFragment() {
    override var showBottomBar: Boolean? = null
    private val binding by binding<FragmentRentalRecyclerviewBinding>()
    /**
     * Scoped to the parent fragment, so this fragment reads the instance the parent owns.
     */
    private val vm: RentalItineraryListFragment.VM by viewModels(ownerProducer = { requireParentFragment() })
    val detailLauncher =
        registerForFragmentResult(
            RentalItineraryFragment.Contract,
            R.id.action_to_ownerOrderFragment,
            { requireParentFragment() },
        ) {

        }
    val adapter = RentalActiveItineraryListFragment.ActiveOrderAdapter()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        setListener()
    }

    private fun init(): Job = with(binding) {
        // Pull-to-refresh is off; the list changes only through the collected flow.
        refreshLayout.isEnabled = false
        recyclerView.adapter = adapter

        launchRepeat {
            // The state flow is looked up through the property's delegate
            val property = vm::unEstablishedList
            // Reaching a property's delegate through reflection needs access checks lifted first.
            property.isAccessible = true
            property.getStateFlow().collect {
                adapter.submitList(it)
                textNoValue.text = "目前暫無待確認行程"
                // The message shows for a null or empty list and hides otherwise.
                textNoValue.isVisible = it.isNullOrEmpty()
            }
        }
    }

    private fun setListener() {
        binding.recyclerView.setOnItemClickListener(object : ClickableRecyclerView.OnItemClickListener {
            override fun onClick(view: View, position: Int, type: Int) {
                // The position indexes the view model's current list, the same list last submitted
                // to the adapter.
                val ownerOrderDetail = vm.unEstablishedList?.get(position)
                detailLauncher.launch(ownerOrderDetail!!.orderId)
            }
        })
    }
}
