/*
 * Shows an order's detail and message pages as two tabs in a ViewPager2 linked to a TabLayout. A
 * shared VM keeps the order, its zulip info and the selected page as state-flow-backed properties.
 * The page value is kept in step both ways: swiping writes vm.page, and changes to vm.page move
 * the pager. The order is fetched once, and its car name and status message fill the header.
 */
package com.obtetec.gettaxi.rent.itinerary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.example.myapplication.models.order.Order
import com.example.myapplication.models.order.OwnerOrder
import com.google.android.material.tabs.TabLayoutMediator
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.bean.RentalGlobalVariable
import com.obtetec.gettaxi.bean.ZulipInfo
import com.obtetec.gettaxi.databinding.FragmentRentalItineraryBinding
import com.obtetec.gettaxi.rent.Repository.RentalRepository
import com.obtetec.gettaxi.rent.temp.ZulipHttpClient
import com.obtetec.util.FragmentResultContract
import com.obtetec.util.StateFlowDelegate
import com.obtetec.util.binding
import com.obtetec.util.finish
import com.obtetec.util.getStateFlow
import com.obtetec.util.getStringArg
import kotlin.reflect.jvm.isAccessible

/**
 *  包含 [RentalOrderDetailFragment] 與 [RentalOrderMessageFragment] 的 ViewPager
 *
 *  optional arg : start page
 */
class RentalItineraryFragment : BaseRentFragment() {

    companion object {
        private const val ORDER_ID = "order_id"
        private const val START_PAGE = "start_page"
    }

    /**
     * The request bundle carries only the order id under ORDER_ID, and parsing the result always
     * gives null.
     */
    object Contract : FragmentResultContract<String, Unit>() {
        override fun parseRequest(input: String): Bundle = bundleOf(ORDER_ID to input)
        override fun parseResult(bundle: Bundle?) = null
    }

    override val showBottomBar: Boolean? = true

    class VM(val orderId: String) : ViewModel() {

        var customerOrder by StateFlowDelegate<Order?>(null)
        val ownerOrder by StateFlowDelegate<OwnerOrder?>(null)
        var zulipInfo by StateFlowDelegate<ZulipInfo?>(null)

        var page by StateFlowDelegate(0)

        /**
         * Runs in sequence: the order detail is fetched first, then the zulip info for the same
         * id. Each assignment updates its state flow, so collectors in initViewModel react.
         */
        suspend fun getOrder() {
            customerOrder = RentalRepository.getOrderDetail(orderId)
            zulipInfo = ZulipHttpClient.getZulipInfo(
                "https://rental-customer.example",
                RentalGlobalVariable.accessToken,
                orderId
            )
        }


    }

    val binding: FragmentRentalItineraryBinding by binding()
    val vm: VM by viewModels {
        viewModelFactory {
            initializer {
                // Throws if the arguments lack an order id. Contract.parseRequest is what puts it
                // there.
                VM(getStringArg(ORDER_ID) ?: throw NullPointerException("require order id"))
            }
        }
    }

    /**
     * The two fragment instances are built once and handed out by createFragment, so tab order
     * here sets page indices 0 and 1.
     */
    val pages: List<Pair<String, BaseRentFragment>> by lazy {
        listOf(
            getString(R.string.owner_order_detail) to RentalOrderDetailFragment(),
            getString(R.string.owner_order_dialog) to RentalOrderMessageFragment()

        )
    }

    private val fragmentAdapter by lazy {
        object : FragmentStateAdapter(this@RentalItineraryFragment) {
            override fun createFragment(position: Int): Fragment = pages[position].second
            override fun getItemCount(): Int = pages.size
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A start page of 0 is skipped because it equals the VM default. Removing the argument
        // afterwards means recreation keeps the page the user last chose. For example, if
        // START_PAGE is 1 and the user then swipes to 0, recreating the fragment leaves vm.page at
        // 0.
        arguments?.getInt(START_PAGE, 0)?.takeIf { it != 0 }?.let { vm.page = it }
        arguments?.remove(START_PAGE)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        // The adapter is set before initViewModel runs, so setCurrentItem from the page flow has
        // pages to move to.
        initViewPager()
        initViewModel()
    }

    private fun setListener() {
        binding.btnClose.setOnClickListener { finish() }
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                vm.page = position
            }
        })
    }

    private fun initViewPager() {
        binding.viewPager.apply {
            isUserInputEnabled = true
            // With saving off, the pager does not restore its own position, and vm.page alone
            // decides it.
            isSaveEnabled = false
            adapter = fragmentAdapter
            TabLayoutMediator(binding.tabLayout, this) { tab, position ->
                tab.text = pages[position].first
            }.attach()
        }
    }

    private fun initViewModel() {

        launchRepeat {
            // isAccessible on the property reference lets getStateFlow reach it by reflection.
            vm::page.apply { isAccessible = true }.getStateFlow().collect {
                // This check stops a loop: setCurrentItem fires onPageSelected, which writes
                // vm.page again.
                if (binding.viewPager.currentItem != it)
                    binding.viewPager.setCurrentItem(it, false)
            }
        }

        launchRepeat {
            vm::customerOrder.apply { isAccessible = true }.getStateFlow().collect {
                // Emissions stay null until getOrder completes, and these are ignored.
                it ?: return@collect
                binding.title.text =
                    getString(R.string.owner_order_title, it.carInfo?.name)
                binding.desc.text = it.statusMessage
            }
        }

        // Loads only when no order is held yet, so a recreated view that reuses the same VM does
        // not fetch again.
        if (vm.ownerOrder == null && vm.customerOrder == null)
            launchWithLoading { vm.getOrder() }
    }
}
