/*
 * Shows rental cars for a chosen pickup address and itinerary, switching between a map view and a
 * text list with tabs. Address, itinerary dates, filter and results live in the nested VM as
 * state-flow-backed properties. The fragment collects each flow, updates the button labels and
 * copies address and dates into the filter, and every filter emission runs a car search that
 * replaces the VM's car list. When address or dates are missing, the address and calendar screens
 * open, and their results are written back into the same VM fields.
 */
package com.obtetec.gettaxi.rent.car

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.example.myapplication.CarRentalSDK
import com.example.myapplication.models.car.CarDetail
import com.example.myapplication.models.common.Coordinate
import com.example.myapplication.models.filter.FilterSelected
import com.example.myapplication.util.ApiResult
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.data.RentalAddress
import com.obtetec.gettaxi.databinding.FragmentRentalCarListBinding
import com.obtetec.gettaxi.rent.RentalItineraryDate
import com.obtetec.gettaxi.rent.address.RentalAddressFragment
import com.obtetec.gettaxi.rent.calendar.RentalCalendarFragment
import com.obtetec.util.StateFlowDelegate
import com.obtetec.util.binding
import com.obtetec.util.differentDays
import com.obtetec.util.finish
import com.obtetec.util.format
import com.obtetec.util.getLifecycleOwner
import com.obtetec.util.getStateFlow
import com.obtetec.util.registerForFragmentResult
import kotlinx.coroutines.Job
import kotlin.reflect.jvm.isAccessible

class RentalCarListFragment: BaseRentFragment() {
    override var showBottomBar: Boolean? = true

    val binding: FragmentRentalCarListBinding by binding()
    /**
     * Scoped to this fragment through viewModels(), so the chosen address, dates and filter
     * outlive view recreation.
     */
    val vm: VM by viewModels()
    /**
     * Each child fragment is created once and reused, so switching tabs swaps the same instances
     * into frameLayout.
     */
    val carListTextFragment by lazy { RentalCarListTextFragment() }
    val carListMapFragment by lazy { RentalCarListMapFragment() }

    /**
     * When the result pair carries an address, it is stored and the calendar opens if no dates
     * exist yet. When it carries none and dates are still missing, the screen closes. A null
     * result leaves everything unchanged.
     */
    private val addressLauncher = registerForFragmentResult("address_fragment", RentalAddressFragment.Contract) {
        if (it != null) {
            if (it.first != null) {
                vm.address = it.first
                if (vm.itineraryDate == null) {
                    selectCalendar()
                }
            } else if (vm.itineraryDate == null) {
                finish()
            }
        }
    }

    /**
     * The flag is cleared first so that init may open the calendar again later. A cancel with no
     * dates stored falls back to address selection, or else navigates up.
     */
    private val calendarLauncher = registerForFragmentResult("calendar_fragment", RentalCalendarFragment.Contract) {
        isSelectingCalendar = false
        if (it != null) {
            vm.itineraryDate = it

        } else if (vm.itineraryDate == null) {
            if(vm.address?.name != "") {
                selectAddress()

            } else {

                findNavController().navigateUp()
            }
        }
    }

    /**
     * A null result keeps the previous filter.
     */
    private val filterLauncher = registerForFragmentResult("filter_fragment", RentalFilterFragment.Contract) {
        if (it != null) {
            vm.filterSelected = it
            // 不要在這裡調用 getCarList()，它會在 filterSelected 的 StateFlow collector 中被調用
        }
    }

    /**
     * Together with lastAddress, this remembers the last value each collector handled, so an equal
     * value arriving again does not rewrite the filter.
     */
    private var lastItineraryDate: RentalItineraryDate? = null
    /**
     * Set only once the calendar launch actually runs, which stops init from queuing a second
     * calendar.
     */
    private var isSelectingCalendar = false
    private var lastAddress: RentalAddress? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    /**
     * Listeners are attached before init, because initTabLayout selects a tab and the tab listener
     * must already exist to attach a child fragment.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        init()
    }

    private fun setListener() {
        binding.apply {
            btnBack.setOnClickListener {
                finish()
            }

            btnFilter.setOnClickListener {
                selectFilter()
            }

            btnAddress.setOnClickListener {
                selectAddress()
            }

            btnItineraryTime.setOnClickListener {
                selectCalendar()
            }

            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // The tag holds the child fragment assigned in initTabLayout, and a tab
                    // without a Fragment tag does nothing.
                    tab?.tag?.let { it as? Fragment }?.let {
                        childFragmentManager.beginTransaction()
                            .replace(R.id.frameLayout, it)
                            .commit()
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                // Reselecting repeats the replace, so calling select() on the already-selected tab
                // during init still shows its fragment.
                override fun onTabReselected(tab: TabLayout.Tab?) {
                    onTabSelected(tab)
                }
            })
        }
    }

    private fun init() {
        val addressName = arguments?.getString("address")
        // NaN marks a missing coordinate, whether the key or the whole arguments bundle is absent.
        // Both coordinates plus a non-blank name are needed to build the address.
        val lat = arguments?.getDouble("Lat", Double.NaN) ?: Double.NaN
        val lng = arguments?.getDouble("Lng", Double.NaN) ?: Double.NaN

        // 安全地檢查所有必要參數是否有效
        if (!lat.isNaN() && !lng.isNaN() && !addressName.isNullOrBlank() && vm.address == null) {
            // 設置 address
            vm.address = RentalAddress(
                addressName,
                addressName,
                LatLng(lat, lng)
            )

            // 如果沒有設置 itineraryDate，則選擇日曆
            if (vm.itineraryDate == null && !isSelectingCalendar) {
                selectCalendar()
            }
        }

        // Back presses navigate up in the nav graph instead of using default activity handling.
        // The callback is bound to getLifecycleOwner(), so it goes away with that lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(getLifecycleOwner(), object : OnBackPressedCallback(
            true) {
            override fun handleOnBackPressed() {
                // 在此處理返回事件
                findNavController().navigateUp() // 使用 Navigation 元件進行導航
            }
        })

        initTabLayout()
        initViewModel()

        // 僅設置過濾器，但不手動調用 getCarList
        if (vm.filterSelected == null) {
            // The default filter starts with empty times and nearest-first sorting. Its origin and
            // times are filled in later by the address and date collectors.
            vm.filterSelected = FilterSelected(
                startDate = "",
                endDate = "",
                sortMode = "NearestFirst"
            )
        }

        // This applies only when neither address nor dates came in. A placeholder address at 0,0
        // is stored, and the address screen opens with the "address" argument as its input.
        if (vm.address == null && vm.itineraryDate == null) {
            vm.address = RentalAddress("", LatLng(0.0, 0.0))
            selectAddress(arguments?.getString("address"))
        }
    }

    /**
     * Tab 0 shows the map and tab 1 the text list. Selecting the current tab again attaches its
     * fragment. The result is null when the tabs are missing.
     */
    fun initTabLayout(): Unit? {
        binding.tabLayout.getTabAt(0)?.tag = carListMapFragment
        binding.tabLayout.getTabAt(1)?.tag = carListTextFragment
        return binding.tabLayout.getTabAt(binding.tabLayout.selectedTabPosition)?.select()
    }

    /**
     * Starts three collectors and returns the job of the filter collector.
     */
    private fun initViewModel(): Job {
        launchRepeat {
            vm::address.apply { isAccessible = true }.getStateFlow().collect {
                if (it != null) {
                    // A changed address updates the label, then copies its location into the
                    // filter origin and, when dates exist, copies their start and end times too.
                    if (it != lastAddress) {
                        binding.btnAddress.text = it.address
                        lastAddress = it
                        
                        // 更新過濾器中的位置信息
                        val location = it.location
                        if (location != null) {
                            // Copying a null filter yields null, so nothing is set until init
                            // assigns the default filter.
                            vm.filterSelected = vm.filterSelected?.copy(
                                position = Coordinate(location.latitude, location.longitude)
                            )
                        }
                        
                        // 更新過濾器中的日期信息
                        val itineraryDate = vm.itineraryDate
                        if (itineraryDate != null) {
                            vm.filterSelected = vm.filterSelected?.copy(
                                startDate = itineraryDate.startDateTime.toString(),
                                endDate = itineraryDate.endDateTime.toString()
                            )
                        }
                    }
                }
            }
        }

        launchRepeat {
            vm::itineraryDate.apply { isAccessible = true }.getStateFlow().collect {
                binding.apply {
                    // The label shows start and end as month/day plus a night count from
                    // differentDays. A null value shows the prompt text instead.
                    btnItineraryTime.text = if (it == null) {
                        "請選擇時間"
                    } else {
                        "${it.startDate.format("M/d")} → ${it.endDate.format("M/d")} (${differentDays(it.startDate,it.endDate)}晚)"
                    }
                }
                if (it != null) {
                    if (it != lastItineraryDate) {
                        lastItineraryDate = it
                        
                        // The origin is taken from the current address, and a null location clears
                        // the origin in the filter.
                        val location = vm.address?.location
                        val coordinate = if (location != null) Coordinate(location.latitude, location.longitude) else null
                        
                        // 更新過濾器中的位置與日期信息
                        vm.filterSelected = vm.filterSelected?.copy(
                            position = coordinate,
                            startDate = it.startDateTime.toString(),
                            endDate = it.endDateTime.toString()
                        )
                    }
                }
            }
        }

        return launchRepeat {
            vm::filterSelected.apply { isAccessible = true }.getStateFlow().collect {
                // Counts active filter groups: a price range (lowest or highest price) adds one, and
                // the advanced filter (seats, brand, year or energy) adds one. Both set shows the
                // badge "2", and neither hides the badge.
                val count = (if (it?.minPrice != null || it?.maxPrice != null) 1 else 0) +
                        (if (it?.seat != null || it?.brand != null || it?.year != null || it?.energyType != null) 1 else 0)

                if (count == 0) {
                    binding.btnFilterCount.visibility = View.GONE
                } else {
                    binding.btnFilterCount.visibility = View.VISIBLE
                    binding.btnFilterCount.text = "$count"
                }
                
                // 在過濾器變更後調用 getCarList
                getCarList()
            }
        }
    }

    /**
     * 獲取車輛列表的方法
     * 調用rentAccessToken和車輛服務API，根據當前的搜索條件查詢可用車輛
     */
    private fun getCarList() {
        // 檢查必要的查詢條件是否存在
        if (vm.address != null && vm.itineraryDate != null && vm.filterSelected != null) {
            // 獲取當前的篩選條件
            val filterSelected = vm.filterSelected!!

            // 獲取rentAccessToken
            val rentAccessToken = (requireContext().applicationContext as TaxiApp).rentAccessToken
            
            // The filter is captured before this block, so changes made while the request runs do
            // not affect this search.
            launchWithLoading {
                // 調用車輛服務搜索車輛
                val carService = CarRentalSDK.carService
                val result = carService.searchCars(
                    filterSelected = filterSelected,
                    token = rentAccessToken!!
                )

                // Every non-success branch empties carDetailList, so results from an earlier
                // search are not left on screen.
                when (result) {
                    is ApiResult.ApiSuccess -> {
                        // 成功獲取車輛列表
                        val carList = result.data
                        // 更新ViewModel中的carDetailList
                        vm.carDetailList = carList
                        // 日誌輸出以便調試
                        Log.d("CarListFragment", "搜尋車輛成功：${carList.size} 輛車")
                    }
                    is ApiResult.ApiFail -> {
                        // 處理業務邏輯失敗
                        val errorMessage = result.message
                        // 清空列表
                        vm.carDetailList = emptyList()
                        // 顯示錯誤消息
                        if (isAdded && view != null) {
                            // The toast is shown only while the fragment is attached and has a
                            // view, since the response can arrive after the user has left.
                            Toast.makeText(requireContext(), errorMessage ?: "搜尋失敗", Toast.LENGTH_SHORT).show()
                        }
                    }
                    is ApiResult.ApiError -> {
                        // 處理網絡或API錯誤
                        val errorMessage = result.error?.message
                        // 清空列表
                        vm.carDetailList = emptyList()
                        if (isAdded && view != null) {
                            Toast.makeText(requireContext(), errorMessage ?: "搜尋失敗", Toast.LENGTH_SHORT).show()
                        }
                    }
                    is ApiResult.Logout -> {
                        // 處理登出情況
                        vm.carDetailList = emptyList()
                        // A logout result clears the list and then calls the base class logout().
                        logout()
                    }
                }
            }
        }
    }

    /**
     * launchWhenResumed holds the navigation until the lifecycle owner is resumed, so calls made
     * from result callbacks or init wait their turn. The pair's first element is the given address
     * or else the current one.
     */
    fun selectAddress(address: String? = null): Job = getLifecycleOwner().lifecycleScope.launchWhenResumed {
        addressLauncher.launch(R.id.action_carListFragment_to_addressFragment, Pair(address ?: vm.address?.address, ""))
    }

    /**
     * The flag is set inside the deferred block, so it is true only once the calendar launch
     * really happens. The current dates, possibly null, are passed as input.
     */
    fun selectCalendar() = getLifecycleOwner().lifecycleScope.launchWhenResumed {
        isSelectingCalendar = true
        calendarLauncher.launch(R.id.action_to_calendarFragment, vm.itineraryDate)
    }

    /**
     * Opens the filter screen with the current filter as its input.
     */
    fun selectFilter() = getLifecycleOwner().lifecycleScope.launchWhenResumed {
        filterLauncher.launch(R.id.action_carListFragment_to_filterFragment, vm.filterSelected)
    }

    /**
     * Each property starts as null, and assigning one publishes the new value to the flow the
     * fragment collects.
     */
    class VM: ViewModel() {
        var address by StateFlowDelegate<RentalAddress?>(null)
        var itineraryDate by StateFlowDelegate<RentalItineraryDate?>(null)
        var filterSelected by StateFlowDelegate<FilterSelected?>(null)
        var carDetailList by StateFlowDelegate<List<CarDetail>?>(null)
    }
}
