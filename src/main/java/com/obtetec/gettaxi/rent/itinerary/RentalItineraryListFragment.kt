/*
 * Shows the user's rental orders on three tabs (unconfirmed, in progress, history) in a ViewPager
 * linked to a TabLayout. Every resume and every pull-to-refresh fetches the orders from
 * RentalRepository and writes the three lists into this fragment's VM. The selected tab is saved
 * in a Preference and restored when the arguments give no page. Pressing back finishes the whole
 * activity.
 */
package com.obtetec.gettaxi.rent.itinerary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.viewpager.widget.ViewPager
import com.example.myapplication.models.order.OrderDetails
import com.google.android.material.tabs.TabLayoutMediator
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.databinding.FragmentRentalItineraryListBinding
import com.obtetec.gettaxi.rent.Repository.RentalRepository
import com.obtetec.util.Preference
import com.obtetec.util.StateFlowDelegate
import com.obtetec.util.TabLayoutViewPagerMediator
import com.obtetec.util.binding
import com.obtetec.util.getLifecycleOwner

class RentalItineraryListFragment : BaseRentFragment() {

    companion object {
        /**
         * Preference key that stores the index of the last selected tab.
         */
        private const val PAGE_FRAGMENT_PAGE = "itinerary_fragment_page"
    }

    /**
     * Each list starts as null and goes back to null when the fetch returns nothing, so null means
     * not loaded or failed rather than empty.
     */
    class VM : ViewModel() {
        var unEstablishedList: List<OrderDetails>? by StateFlowDelegate(null)
        var orderList: List<OrderDetails>? by StateFlowDelegate(null)
        var historyList: List<OrderDetails>? by StateFlowDelegate(null)
    }

    /**
     * Reported to BaseRentFragment through showBottomBar. This class only ever assigns it true.
     */
    override var showBottomBar: Boolean? = true

    val binding: FragmentRentalItineraryListBinding by binding()
    /**
     * Defaults to 0, the first tab. onPageSelected writes it and the else branch of initViewPager
     * reads it.
     */
    var lastPage by Preference(PAGE_FRAGMENT_PAGE, 0)
    private val vm: VM by viewModels()

    // Tab titles paired with the fragment shown on each page
    val pages by lazy {
        listOf(
            "待確認" to RentalUnestablishedItineraryListFragment(),
            getString(R.string.itinerary_processing) to RentalActiveItineraryListFragment(),
            getString(R.string.itinerary_history) to RentalHistoryItineraryListFragment()
        )
    }
    val fragmentAdapter by lazy {
        // getItem hands back the same instances held in pages.
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page.
        object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return pages.size
            }

            override fun getItem(position: Int): Fragment {
                return pages[position].second
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen reloads all three lists.
        launchWithLoading {
            getOrderList()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBackPressed()
        setListener()
        initViewPager()
    }

    fun setupBackPressed() {
        // The callback is bound to the lifecycle owner, so it is removed with it. While active,
        // back closes the activity instead of popping this fragment.
        requireActivity().onBackPressedDispatcher.addCallback(
            getLifecycleOwner(this),
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    requireActivity().finish()
                }
            })
    }

    private fun setListener() {
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                lastPage = position
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Pull-to-refresh is off while the pager is dragged, so a sideways swipe cannot
                // start a refresh. It turns back on when the state becomes idle or settling.
                binding.refreshLayout.isEnabled = state != ViewPager.SCROLL_STATE_DRAGGING
            }

        })
        binding.refreshLayout.setOnRefreshListener {
            launchWithLoading {
                getOrderList()
                // Stops the spinner only after the fetch has finished.
                binding.refreshLayout.isRefreshing = false
            }
        }
    }

    fun initViewPager(): Unit? {
        with(binding.viewPager) {
            // The pager does not restore its own page, so the selection below always decides the
            // starting tab.
            isSaveEnabled = false
            adapter = fragmentAdapter
        }
        TabLayoutViewPagerMediator(
            binding.tabLayout,
            binding.viewPager,
            TabLayoutMediator.TabConfigurationStrategy { tab, position -> tab.text = pages[position].first })
            .attach()
        // A page passed in the arguments wins over the last remembered page
        when (arguments?.getSerializable("page") as? Int) {
            0 -> binding.viewPager.currentItem = 0
            1 -> binding.viewPager.currentItem = 1
            2 -> {
                binding.viewPager.currentItem = 2
                // The history page gets the same Bundle object, so the removal of "page" below
                // also affects its arguments.
                pages[2].second.arguments = arguments
            }
            else -> {
                binding.viewPager.currentItem = lastPage
            }
        }
        // Removing "page" makes a later view creation fall back to lastPage. For example,
        // arguments with page 2 open History once, and after that the saved tab is used.
        return arguments?.remove("page")
    }


    /**
     * All three lists are set together from one response, so the tabs never mix old and new data.
     */
    suspend fun getOrderList() {
        val list = RentalRepository.getOrderList()
        if (list != null) {
            vm.unEstablishedList = list.unEstablished
            vm.orderList = list.inProgress
            vm.historyList = list.history
        } else {
            vm.unEstablishedList = null
            vm.orderList = null
            vm.historyList = null
        }
    }
}
