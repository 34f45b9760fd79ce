/*
 * Shows the order screen for one rental car and keeps its dates, pickup location and wish state in
 * sync with the server. Car id and itinerary come from the arguments and go into a ViewModel whose
 * properties are backed by StateFlowDelegate. Collectors on those flows refresh the date and
 * address texts, and each new itinerary re-fetches the car detail, which setCarDetail binds into
 * the adapters and text views. The calendar and address pickers return through fragment-result
 * launchers that write back into the ViewModel, so their results reach the screen through the same
 * collectors. The wish button flips its state at once and rolls back if the request fails.
 */
package com.obtetec.gettaxi.rent.car

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.SnapHelper
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.StringUtils
import com.example.myapplication.CarRentalSDK
import com.example.myapplication.models.car.CarDetailResponse
import com.example.myapplication.models.car.ExtraFeeServiceItem
import com.example.myapplication.models.car.RentalLocation
import com.example.myapplication.models.car.StockRentalLocation
import com.example.myapplication.models.common.Coordinate
import com.example.myapplication.models.filter.FilterSelected
import com.example.myapplication.util.ApiResult
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.UiHelper
import com.obtetec.gettaxi.databinding.FragmentRentalOrderBinding
import com.obtetec.gettaxi.rent.RentalItineraryDate
import com.obtetec.gettaxi.rent.calendar.RentalCalendarFragment
import com.obtetec.util.MyDialog
import com.obtetec.util.StateFlowDelegate
import com.obtetec.util.binding
import com.obtetec.util.differentDays
import com.obtetec.util.getLifecycleOwner
import com.obtetec.util.getStateFlow
import com.obtetec.util.registerForFragmentResult
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.isAccessible
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Leaves the bottom bar hidden and reaches every view through the lazily bound
 * FragmentRentalOrderBinding.
 */
class RentalOrderFragment : BaseRentFragment() {
    override var showBottomBar: Boolean? = false
    val binding by binding(FragmentRentalOrderBinding::class.java)
    /**
     * Assigned only by a successful getCar. setCarDetail and the address-picker click read it, so
     * both depend on at least one detail load having succeeded.
     */
    private lateinit var carInfo: CarDetailResponse
    /**
     * Stays 0 when the fragment has no arguments; it is sent as the stock id in detail and
     * wishlist calls.
     */
    internal var carId = 0
    /**
     * Mirrors the wish button icon. It is seeded from carInfo.isFavorite and flipped
     * optimistically by wishClick.
     */
    private var isFavProduct = false

    /**
     * Scoped to this fragment rather than its view, so the chosen dates, location and extras
     * outlive view recreation after returning from a picker.
     */
    val vm by viewModels<VM>()

    private val carListPicturesAdapter = CarListPicturesAdapter()
    /**
     * Rebuilt on every setCarDetail around the same vm.selectedExtraServiceList instance, so
     * ticked extras survive a refresh.
     */
    private lateinit var checkOutExtraServiceAdapter: RentalCheckOutExtraServiceAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init reads carId and seeds the itinerary before setListener wires the refresh and order
        // buttons that depend on them.
        init()
        setListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    /**
     * Makes the argument itinerary seed the ViewModel once per fragment instance. When the view is
     * recreated, dates picked in the calendar are not overwritten by the original arguments.
     */
    private var start = true

    private fun init() {
        binding.apply {
            arguments?.let {
                carId = requireArguments().getInt("CarId")
            }
            if (start) {
                start = false
                // A missing or non-RentalItineraryDate argument falls back to the defaults. Any
                // other exception is swallowed, leaving the date texts as they were.
                try {
                    val startDate: LocalDate
                    val endDate: LocalDate
                    // 沒有日期資料
                    vm.itineraryDate = (requireArguments().getSerializable("itineraryDate") as? RentalItineraryDate)
                        ?: RentalItineraryDate(
                            RentalItineraryDate.DEFAULT_START_DATE,
                            RentalItineraryDate.DEFAULT_END_DATE,
                            RentalItineraryDate.DEFAULT_START_TIME,
                            RentalItineraryDate.DEFAULT_END_TIME
                        )

                    startDate = vm.itineraryDate!!.startDate
                    // LocalDate prints as yyyy-MM-dd, so a start time in HH:mm form yields the
                    // yyyy-MM-dd'T'HH:mm string that dateConversion expects.
                    vm.startDateTime = "${startDate}T${vm.itineraryDate!!.startTime}"
                    endDate = vm.itineraryDate!!.endDate
                    vm.endDateTime = "${endDate}T${vm.itineraryDate!!.endTime}"
                    textStartDate.text = vm.startDateTime
                    textEndDate.text = vm.endDateTime
                    textDate.text = differentDays(vm.itineraryDate!!.startDate, vm.itineraryDate!!.endDate).toString()

                } catch (e: Exception) //如果date格式不對會噴錯
                {
                }
            }
            // No detail request is made directly here. The itinerary collector sees the current
            // value as soon as it starts collecting, and that first emission triggers getCar.
            initViewModel()

            val snapHelper: SnapHelper = LinearSnapHelper()
            // attachToRecyclerView throws if the RecyclerView already has an OnFlingListener, so a
            // snap helper is attached only when none is present.
            if (binding.recyclerCarPictures.onFlingListener == null) {
                snapHelper.attachToRecyclerView(binding.recyclerCarPictures)
            }
        }
    }

    private fun initViewModel() = binding.run {
        // 行程日期變更時更新畫面並重新取得車輛資料
        launchRepeat {
            // Runs for every itinerary value, including ones returned by the calendar picker. Each
            // one rewrites both date-time strings and reloads the car for the new range.
            vm::itineraryDate.apply { isAccessible = true }.getStateFlow().collect { date ->
                if (date != null) {
                    vm.startDateTime = "${date.startDate}T${date.startTime}"
                    vm.endDateTime = "${date.endDate}T${date.endTime}"
                    textStartDate.text = vm.startDateTime
                    textEndDate.text = vm.endDateTime
                    textDate.text = differentDays(date.startDate, date.endDate).toString()
                    getCar()
                }
            }
        }
        // 取車地點變更時更新地址與外送費用
        launchRepeat {
            // Reacts to the first fetched location as well as to a pick from the address screen.
            // It updates only the address and fee texts and makes no new request.
            vm::selectedCarLocation.apply { isAccessible = true }.getStateFlow().collect { location ->
                textCarAddress.text = location?.address
                textDeliveryFee.text = getString(R.string.price2).format(location?.fee)
            }
        }
    }

    /**
     * Loads the car detail for the current date range. It returns silently if either date string
     * is still null, and it also serves as the pull-to-refresh handler.
     */
    fun getCar() {
        val rentAccessToken = (requireContext().applicationContext as TaxiApp).rentAccessToken
        val startDateTime = vm.startDateTime ?: return
        val endDateTime = vm.endDateTime ?: return
        // The range is sent as the same yyyy-MM-dd'T'HH:mm strings shown on screen, with a fixed
        // sort key.
        val dateData = FilterSelected(
            startDate = startDateTime,
            endDate = endDateTime,
            sortMode = "NearestFirst"
        )

        launchWithLoading {
            when (val result =
                CarRentalSDK.carService.getCarDetail(carId, dateData, rentAccessToken!!)) {
                is ApiResult.ApiSuccess -> {
                    // Stored before setCarDetail runs, because setCarDetail and the address click
                    // read the field rather than the result.
                    carInfo = result.data

                    // 取得第一車點資料
                    if ((vm.selectedCarLocation == null) || (vm.selectedCarLocation?.id == 0)) {
                        vm.selectedCarLocation = carInfo.rentalLocations.firstOrNull()?.toNativeRentalLocation()
                    }

                    setCarDetail()
                }

                is ApiResult.ApiFail -> {
                    // 沒車可以下訂單
                    showDialog(
                        "新增訂單失敗",
                        result.message ?: "此時段車輛不可租",
                        false,
                        arrayOf(
                            "重選"
                                    to MyDialog.OnClickListener { _, _ -> requireActivity().onBackPressed() },
                            "取消"
                                    to MyDialog.OnClickListener { _, _ -> requireActivity().onBackPressed() },
                        )
                    )
                }

                is ApiResult.ApiError -> {
                    // Unlike the fail branch, no server message is shown here. Both dialogs leave
                    // the screen when a button is pressed.
                    showDialog(
                        "系統錯誤",
                        "請稍後再試",
                        false,
                        arrayOf(
                            "確定"
                                    to MyDialog.OnClickListener { _, _ -> requireActivity().onBackPressed() },
                        )
                    )
                }
                is ApiResult.Logout -> {
                    // A Logout result skips any dialog and goes straight to logout.
                    logout()
                }
            }
        }
    }

    /**
     * Every property is delegated to StateFlowDelegate, and initViewModel reads those flows with
     * getStateFlow. Plain assignments therefore drive the UI collectors.
     */
    class VM : ViewModel() {
        var itineraryDate: RentalItineraryDate? by StateFlowDelegate<RentalItineraryDate?>(null)
        var startDateTime: String? by StateFlowDelegate<String?>(null)
        var endDateTime: String? by StateFlowDelegate<String?>(null)
        /**
         * Id 0 with empty strings and a zero coordinate stands for no selection. getCar replaces
         * it with the first rental location.
         */
        var selectedCarLocation: RentalLocation? by StateFlowDelegate<RentalLocation?>(
            RentalLocation(0, "", "", Coordinate(0.0, 0.0), 0)
        )
        /**
         * The setter is private, so callers can only add or remove ids in place on the one list
         * shared with each extra-service adapter.
         */
        var selectedExtraServiceList: ArrayList<Int> by StateFlowDelegate<ArrayList<Int>>(arrayListOf())
            private set
    }

    /**
     * Every null field of the stock location becomes 0, an empty string or a 0.0 coordinate. The
     * fee is always 0, so the delivery fee shown for a fetched location is 0.
     */
    fun StockRentalLocation.toNativeRentalLocation(): RentalLocation {
        return RentalLocation(
            id = this.id ?: 0,
            name = this.name ?: "",
            address = this.address ?: "",
            position = Coordinate(
                latitude = this.position?.latitude ?: 0.0,
                longitude = this.position?.longitude ?: 0.0
            ),
            fee = 0
        )
    }

    /**
     * Returns a new item of the same type with null id, name, price and flag replaced by 0, an
     * empty string, 0 and false.
     */
    fun ExtraFeeServiceItem.toNativeExtraFeeService(): ExtraFeeServiceItem {
        return ExtraFeeServiceItem(
            id = this.id ?: 0,
            name = this.name ?: "",
            pricePerDay = this.pricePerDay ?: 0,
            isEnabled = this.isEnabled ?: false
        )
    }

    /**
     * Called only after a successful fetch. By then getCar has verified both date strings, which
     * the date line below dereferences together with itineraryDate.
     */
    @SuppressLint("ResourceType", "SetTextI18n")
    fun setCarDetail() {
        binding.apply {
            // 車輛圖片
            carListPicturesAdapter.submitList(carInfo.photos)
            // 客製化選項
            checkOutExtraServiceAdapter =
                RentalCheckOutExtraServiceAdapter(vm.selectedExtraServiceList)
            checkOutExtraServiceAdapter.submitList(carInfo.extraFeeServices.map { it.toNativeExtraFeeService() })
            recyclerView.adapter = checkOutExtraServiceAdapter
            // Toggles the clicked id in the shared list. For example, clicking id 5 twice adds it
            // and then removes it, leaving the list as before.
            checkOutExtraServiceAdapter.onItemClick = {
                if (vm.selectedExtraServiceList.contains(it)) {
                    vm.selectedExtraServiceList.remove(it)
                } else {
                    vm.selectedExtraServiceList.add(it)
                }
            }
            // 車圖
            recyclerCarPictures.adapter = carListPicturesAdapter

            // 更新 isFavProduct 判斷
            isFavProduct = carInfo.isFavorite
            // The red icon is set when the car is a favourite, and the black one otherwise.
            if (isFavProduct) {
                btnWish.background = ResourceUtils.getDrawable(R.drawable.ic_rental_wish_love_red)
            } else {
                btnWish.background = ResourceUtils.getDrawable(R.drawable.ic_rental_wish_love_black)
            }
            // 租用地址
            textCarAddress.text = vm.selectedCarLocation?.address

            // 外送費用
            textDeliveryFee.text =
                getString(R.string.price2).format(vm.selectedCarLocation?.fee)

            // 根據 carInfo 賦值各個 TextView
            textTitle.text = carInfo.stockName ?: ""
            textTitleCarOwner.text = carInfo.shopName ?: ""
            textCarName.text = carInfo.stockName ?: ""
            // 評分
            textTitleCarStars.visibility = View.GONE

            // 載客次數
            textTitleCarRides.text = activity?.getString(R.string.order_car_rides)
                ?.replace("@num", "${carInfo.tripCount}")

            // A missing cancellation info still formats, using an empty day text and 0 percent.
            textCancellationRule.text =
                getString(
                    R.string.owner_cancel_policy_refund_percent,
                    carInfo.cancellationInfo?.dateBefore ?: "",
                    carInfo.cancellationInfo?.refundPercent ?: 0
                )

            // 預設里程限制: 出租人設定
            // 超過里程費用: xx 公里內含、超過每公里須付 xx元 (依照出租人設定)
            // [超額里程費用]
            textMileageLimitTitle.text =
                getString(R.string.car_manage_add_mileage_limit_title) + ": " + (carInfo.exceededMileagePolicy?.policyName ?: "")
            textMileagePolicy.text =
                getString(
                    R.string.owner_exceeded_mileage_policy,
                    carInfo.exceededMileagePolicy?.exceededKmPerDay ?: 0,
                    carInfo.exceededMileagePolicy?.feePerKm ?: 0
                )
            //  退款政策
            carInfo.cancellationPolicyRules.joinToString("\n") {
                // A rule with dayBefore 3 and refundPercent 50 yields "取車日 3 天前取消將退 50% 的租金".
                // Rules are joined with newlines, and an empty list gives an empty text.
                val dayBefore = it.dayBefore ?: 0
                val refundPercent = it.refundPercent ?: 0
                "取車日 $dayBefore 天前取消將退 $refundPercent% 的租金"
            }.let {
                textCancellationPolicy.text = it
            }
            //  保險資訊
            textInsuranceList.text = carInfo.insuranceInfo ?: ""

            // 租用價格與天數
            textPrice.text = StringUtils.getString(R.string.price_per_day)?.replace(
                "@num",
                "${carInfo.priceInfoStock?.pricePerDay ?: 0}"
            )
            // Shows the server's total as is; it is not recomputed from pricePerDay and the number
            // of days.
            textTotalPrice.text = StringUtils.getString(R.string.price_total)?.replace(
                "@num",
                "${carInfo.priceInfoStock?.total ?: 0}"
            )
            // Derives the night count from the ViewModel itinerary, the same source init and the
            // collector use for the day text.
            val days = differentDays(vm.itineraryDate!!.startDate     , vm.itineraryDate!!.endDate)

            // Both ends are reformatted by dateConversion. Month and day lose leading zeros, while
            // the hour and minute keep two digits.
            textTotalDate.text =
                "${dateConversion(vm.startDateTime!!)} → ${dateConversion(vm.endDateTime!!)} ${
                    StringUtils.getString(R.string.nights)?.replace("@num", days.toString())
                }"

            // 結束下拉刷新
            refreshLayout.isRefreshing = false
        }
    }

    /**
     * Throws DateTimeParseException for any string not in yyyy-MM-dd'T'HH:mm form, for example one
     * that includes seconds.
     */
    fun dateConversion(dateTime: String): String {
        val inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")
        val outputFormatter = DateTimeFormatter.ofPattern("M/d, HH:mm")
        return LocalDateTime.parse(dateTime, inputFormatter).format(outputFormatter)
    }

    /**
     * Registered as a property initializer, so it exists before any view. A non-null result
     * replaces the itinerary, and the date collector then redraws the dates and reloads the car. A
     * null result is ignored.
     */
    private val calendarLauncher = registerForFragmentResult(
        tag = "calendar_fragment",
        contract = RentalCalendarFragment.Contract,
        callback = { result ->
            result?.let {
                vm.itineraryDate = result
            }
        })

    private val addressLauncher =
        registerForFragmentResult(
            tag = "checkout_address",
            contract = RentalCheckOutAddressFragment.Contract,
            callback = { result ->
                result?.let {
                    // The new location reaches the address and fee texts through the location
                    // collector, without reloading the car.
                    vm.selectedCarLocation = result
                }
            }
        )

    @SuppressLint("ResourceType")
    private fun setListener() {
        binding.apply {
            // This one Bundle instance, created empty, is passed to every rentalMemberCheck call
            // made from this view.
            var bundle = Bundle()
            refreshLayout.setOnRefreshListener {
                // setCarDetail is what stops the refresh indicator, and it runs only after a
                // successful fetch.
                getCar()
            }
            btnBack.setOnClickListener {
                requireActivity().onBackPressed()
            }
            btnWish.setOnClickListener {
                wishClick()
            }

            btnStartOrder.setOnClickListener {
                // 游客阻擋
                launchWithLoading { rentalMemberCheck(bundle) }
            }
            btnDate.setOnClickListener {
                selectCalendar()
            }

            // 取車地點改變
            layoutAddressChange.setOnClickListener {
                // Sends every rental location in converted form together with the current
                // selection, which still holds the placeholder until a fetch replaces it.
                addressLauncher.launch(
                    input = Pair(
                        first = ArrayList(carInfo.rentalLocations.map { it.toNativeRentalLocation() }),
                        second = vm.selectedCarLocation!!
                    ),
                    destinationId = R.id.action_to_checkOutAddressFragment
                )
            }
        }
    }

    /**
     * 游客阻擋: a guest gets the offer to sign up instead of an order; a member's order is
     * created and, on success, checkout opens with the order id put in bundle.
     */
    private fun rentalMemberCheck(bundle: Bundle) {
        if ((requireContext().applicationContext as TaxiApp).memberProfile.isGuest) {
            UiHelper.loginLaterAct(requireActivity(), false)
        } else {
            OrderSubmitAction(this, Ref.ObjectRef<Bundle>().apply { element = bundle }).submit()
        }
    }

    /**
     * Navigation is deferred until the lifecycle owner is resumed, so a tap made while the screen
     * is not resumed opens the calendar later.
     */
    internal fun selectCalendar() = getLifecycleOwner().lifecycleScope.launchWhenResumed {
        calendarLauncher.launch(
            input = vm.itineraryDate,
            destinationId = R.id.action_to_calendarFragment
        )
    }

    /**
     * Changes the UI first and then calls add or remove to match the new flag. previousState is
     * captured so any non-success outcome can restore the icon.
     */
    fun wishClick(): Job = with(binding) {
        val previousState = isFavProduct
        isFavProduct = !isFavProduct
        val targetState = isFavProduct
        btnWish.background =
            if (isFavProduct) {
                ResourceUtils.getDrawable(R.drawable.ic_rental_wish_love_red)
            } else {
                ResourceUtils.getDrawable(R.drawable.ic_rental_wish_love_black)
            }

        val app = (requireContext().applicationContext as TaxiApp)
        val token = app.rentAccessToken
        // Missing dates are sent as empty strings rather than skipping the request.
        val startDate = vm.startDateTime ?: ""
        val endDate = vm.endDateTime ?: ""

        // Tied to the view lifecycle, so the request is cancelled if the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val apiResult = if (targetState) {
                    CarRentalSDK.wishlistService.addSingleFavorite(
                        carId = carId,
                        startDate = startDate,
                        endDate = endDate,
                        token = token!!
                    )
                } else {
                    CarRentalSDK.wishlistService.removeSingleFavorite(
                        carId = carId,
                        startDate = startDate,
                        endDate = endDate,
                        token = token!!
                    )
                }

                when (apiResult) {
                    is ApiResult.ApiSuccess -> {
                        // Skips the toast and the result when the fragment has left its activity
                        // or lost its view before the response arrived.
                        if (isAdded && view != null) {
                            Toast.makeText(
                                requireContext(),
                                getString(if (targetState) R.string.favorite_add else R.string.favorite_delete),
                                Toast.LENGTH_SHORT
                            ).show()

                            // 通知前一頁（只回傳變動的車子ID 和 狀態）
                            val bundle = Bundle().apply {
                                putInt("car_id", carId)
                                putBoolean("is_favorite", targetState)
                            }
                            // The previous screen receives only this car id and its new favourite
                            // flag under the favorite_result key.
                            parentFragmentManager.setFragmentResult("favorite_result", bundle)
                        }
                    }

                    is ApiResult.ApiFail -> {
                        rollbackFavoriteState(previousState)
                    }

                    is ApiResult.ApiError -> {
                        rollbackFavoriteState(previousState)
                    }

                    is ApiResult.Logout -> {
                        rollbackFavoriteState(previousState)
                        logout()
                    }
                }
            } catch (e: Exception) {
                // Any exception from the request restores the previous state in the same way as a
                // failed result.
                rollbackFavoriteState(previousState)
            }
        }
    }

    // 回復先前狀態的函數
    fun FragmentRentalOrderBinding.rollbackFavoriteState(previousState: Boolean) {
        // When the fragment is detached, nothing is restored, so isFavProduct keeps the optimistic
        // value.
        if (!isAdded || view == null) return

        isFavProduct = previousState
        btnWish.background =
            if (previousState) {
                ResourceUtils.getDrawable(R.drawable.ic_rental_wish_love_red)
            } else {
                ResourceUtils.getDrawable(R.drawable.ic_rental_wish_love_black)
            }
        Toast.makeText(requireContext(), "操作失敗，請稍後再試", Toast.LENGTH_SHORT).show()
    }

    companion object
}
