/*
 * Shows the user's favorited rental cars and lets them choose a pickup address and a date range.
 * VM holds three StateFlow-backed properties, and initViewModel collects them to drive the two
 * itinerary buttons, the empty-list label and the list. postFavoriteList fills carList from the
 * wishlist service, and the address and calendar launchers write their results back into VM.
 * Pull-to-refresh runs the fetch again. Choosing new dates only changes the button label until the
 * next fetch reads them. The adapter reports heart taps to onFavoriteClick, which toggles one car
 * remotely and tells the adapter through a callback whether to flip its displayed state.
 */
package com.obtetec.gettaxi.rent.mainFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import com.example.myapplication.CarRentalSDK
import com.example.myapplication.models.car.CarDetail
import com.example.myapplication.util.ApiResult
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.data.RentalAddress
import com.obtetec.gettaxi.databinding.FragmentRentWishBinding
import com.obtetec.gettaxi.rent.RentalItineraryDate
import com.obtetec.gettaxi.rent.address.RentalAddressFragment
import com.obtetec.gettaxi.rent.calendar.RentalCalendarFragment
import com.obtetec.gettaxi.rent.car.CarListAdapter
import com.obtetec.gettaxi.rent.car.OnFavoriteClickListener
import com.obtetec.util.StateFlowDelegate
import com.obtetec.util.differentDays
import com.obtetec.util.format
import com.obtetec.util.getLifecycleOwner
import com.obtetec.util.getStateFlow
import com.obtetec.util.registerForFragmentResult
import kotlin.reflect.jvm.isAccessible
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class RentWishFragment : BaseRentFragment(), OnFavoriteClickListener {
    lateinit var binding: FragmentRentWishBinding
    override var showBottomBar: Boolean? = true;
    val vm: VM by viewModels()
    /**
     * Created once per fragment instance rather than per view, so it outlives view recreation;
     * submitList and setAdapter reattach it to each new RecyclerView.
     */
    private val wishCarRecyclerViewAdapter: CarListAdapter = CarListAdapter("wish", null).apply {
        onFavoriteClickListener = this@RentWishFragment // ✅ 設定收藏點擊監聽器
    }

    /**
     * Each property is backed by a StateFlowDelegate, so a plain assignment such as vm.carList = x
     * emits to the collectors started in initViewModel; the values live in the ViewModel and
     * survive configuration changes.
     */
    class VM : ViewModel() {
        var carList: List<CarDetail> by StateFlowDelegate(listOf())
        var address: RentalAddress? by StateFlowDelegate(null)
        var itineraryDate: RentalItineraryDate? by StateFlowDelegate(null)
    }

    /**
     * Registered as a property initializer, so the callback exists from construction. Only a
     * non-null first element of the returned pair replaces vm.address, so an empty or cancelled
     * pick keeps the previous address.
     */
    val addressLauncher =
        registerForFragmentResult("address_fragment", RentalAddressFragment.Contract) {
            if (it != null && it.first != null) vm.address = it.first
        }
    val calendarLauncher =
        registerForFragmentResult("calendar_fragment", RentalCalendarFragment.Contract) {
            // A null result keeps the current itinerary dates.
            if (it != null) vm.itineraryDate = it
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentRentWishBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The collectors and the first fetch start before the click and refresh listeners are
        // attached.
        init()
        setListener()
    }

    private fun init() {
        initViewModel()
    }

    private fun initViewModel() {
        vm.apply {
            // 透過屬性參照取得委派的 StateFlow 並持續收集
            launchRepeat {
                // isAccessible is set so getStateFlow can reach the delegate behind the property
                // reference; a null address shows the placeholder string.
                vm::address.apply { isAccessible = true }.getStateFlow().collect {
                    if (it == null) binding.btnItineraryLocation.text =
                        getString(R.string.order_itinerary_address)
                    else binding.btnItineraryLocation.text = it.address
                }
            }
            launchRepeat {
                // The label joins the start and end dates in M/d form with an arrow, followed by
                // the differentDays count of nights in parentheses.
                vm::itineraryDate.apply { isAccessible = true }.getStateFlow().collect {
                    if (it == null) binding.btnItineraryTime.text =
                        getString(R.string.order_itinerary_date)
                    else binding.btnItineraryTime.text = format(it.startDate, "M/d") + " → " +
                            format(it.endDate, "M/d") + " (${differentDays(it.startDate, it.endDate)}晚)"
                }
            }
            launchRepeat {
                // Every emission, including an empty list, goes through setAdapter, so stale cards
                // are cleared when a failure resets carList.
                vm::carList.apply { isAccessible = true }.getStateFlow().collect {
                    if (it.isEmpty()) binding.textNoWishList.visibility = View.VISIBLE
                    else binding.textNoWishList.visibility = View.GONE
                    setAdapter()
                }
            }
        }

        // ✅ 初始化時呼叫 API（顯示 Loading）
        postFavoriteList()
    }

    /**
     * 呼叫 API 取得收藏列表
     */
    fun postFavoriteList() {
        // When no itinerary is chosen, both bounds are sent as empty strings. A null token makes
        // the !! throw, and the catch block below handles it like any other failure.
        launchWithLoading {
            try {
                val startDateTime = vm.itineraryDate?.startDateTime?.toString() ?: ""
                val endDateTime = vm.itineraryDate?.endDateTime?.toString() ?: ""
                
                val accessToken = (requireContext().applicationContext as TaxiApp).rentAccessToken
                val result = CarRentalSDK.wishlistService.getFavoriteCarList(
                    startDate = startDateTime,
                    endDate = endDateTime,
                    token = accessToken!!
                )

                // Every non-success branch resets carList to empty, so the empty-list label
                // appears after any failure; Logout also calls logout instead of showing a dialog.
                when (result) {
                    is ApiResult.ApiSuccess -> {
                        vm.carList = result.data
                        android.util.Log.d("WishFragment", "取得收藏列表成功：${result.data.size} 輛車")
                    }
                    is ApiResult.ApiFail -> {
                        vm.carList = emptyList()
                        showDialog("取得收藏列表失敗", result.message ?: "請稍後再試")
                    }
                    is ApiResult.ApiError -> {
                        vm.carList = emptyList()
                        showDialog("系統錯誤", result.error?.message ?: "請稍後再試")
                    }
                    is ApiResult.Logout -> {
                        vm.carList = emptyList()
                        logout()
                    }
                }
            } catch (e: Exception) {
                vm.carList = emptyList()
                showDialog("取得收藏列表失敗", e.message ?: "請稍後再試")
            } finally {
                // 停止重新整理動畫
                binding.refreshLayout.isRefreshing = false
            }
        }
    }

    private fun setListener() {
        // The refresh listener refetches, and both setAdapter and the finally block stop the
        // spinner.
        binding.btnItineraryLocation.setOnClickListener { selectAddress() }
        binding.btnItineraryTime.setOnClickListener { selectCalendar() }
        // ✅ 下拉刷新時呼叫 API
        binding.refreshLayout.setOnRefreshListener { postFavoriteList() }
    }

    fun setAdapter() {
        // The full current list is resubmitted and the same adapter is reassigned on each call;
        // this call also stops the refresh spinner.
        wishCarRecyclerViewAdapter.submitList(vm.carList)
        binding.recyclerWishCars.adapter = wishCarRecyclerViewAdapter
        binding.refreshLayout.isRefreshing = false
    }

    private fun selectAddress(address: String? = null) = getLifecycleOwner().lifecycleScope.launchWhenResumed {
        // Navigation waits until the lifecycle owner is resumed. An explicit address argument
        // takes precedence over vm.address and is sent paired with an empty string.
        addressLauncher.launch(R.id.action_to_addressFragment, (address ?: vm.address?.address) to "") }


    private fun selectCalendar() = getLifecycleOwner().lifecycleScope.launchWhenResumed {
        // Passes the current range, or null when none has been chosen.
        calendarLauncher.launch(R.id.action_to_calendarFragment, vm.itineraryDate) }

    /**
     * ✅ 收藏按鈕點擊事件
     * @param car 車輛資料
     * @param position 列表位置
     * @param previousIsFavorite 點擊前的收藏狀態
     * @param onComplete 完成回調，參數為是否成功（成功則切換狀態，失敗則保持原狀態）
     */
    override fun onFavoriteClick(
        car: CarDetail, 
        position: Int,
        previousIsFavorite: Boolean,
        onComplete: (Boolean) -> Unit
    ) {
        // Runs in the view lifecycle scope; any exception thrown inside the try, including from
        // the !! on a null token, ends in onComplete(false) and a dialog, except the cancellation
        // of a view that is gone.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // 呼叫 Wishlist API 切換收藏狀態
                val accessToken = (requireContext().applicationContext as TaxiApp).rentAccessToken
                
                // ✅ 取得當前所有實車 ID 列表（排除要修改的車輛）
                val otherFavoriteCarIds = vm.carList
                    .filter { it.carId != car.carId && it.isFavorite }  // 排除自己，只取已收藏的
                    .map { it.carId }
                
                val result = CarRentalSDK.wishlistService.toggleFavorite(
                    carId = car.carId,
                    currentIsFavorite = previousIsFavorite,
                    allFavoriteCarIds = otherFavoriteCarIds,  // ✅ 傳入所有實車 ID 列表
                    token = accessToken!!
                )

                // vm.carList is not changed here; the visible heart is updated only by the adapter
                // through onComplete.
                when (result) {
                    is ApiResult.ApiSuccess -> {
                        // ✅ 通知 Adapter 成功，切換收藏狀態
                        onComplete(true)
                    }
                    is ApiResult.ApiFail -> {
                        // ✅ 通知 Adapter 失敗，保持原狀態
                        onComplete(false)
                        // onComplete(false) runs before the dialog, so the adapter keeps the
                        // original state even while the message is shown.
                        showDialog("操作失敗", result.message ?: "請稍後再試")
                    }
                    is ApiResult.ApiError -> {
                        // ✅ 通知 Adapter 失敗，保持原狀態
                        onComplete(false)
                        showDialog("系統錯誤", result.error?.message ?: "請稍後再試")
                    }
                    is ApiResult.Logout -> {
                        // ✅ 通知 Adapter 失敗，並登出
                        onComplete(false)
                        // The adapter is told the toggle failed before logout runs.
                        logout()
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // ✅ 通知 Adapter 失敗，保持原狀態
                onComplete(false)
                showDialog("操作失敗", e.message ?: "請稍後再試")
            }
        }
    }
}
