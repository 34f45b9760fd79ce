/*
 * Shows the rental home screen: it loads a banner and region-grouped pickup places from the home
 * service, builds one horizontal list per region, and opens the car list when a place or the
 * address bar is tapped. On start, and on pull-to-refresh while no customer info is stored, it
 * also syncs the user. That sync stores bridge data and customer details in RentalGlobalVariable,
 * then merges cards from the local payment database with the bridge's card list. If the two
 * differ, it patches the bridge. The back button and system back both ask for confirmation before
 * finishing the activity.
 */
package com.obtetec.gettaxi.rent.mainFragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.myapplication.CarRentalSDK
import com.example.myapplication.models.home.HomeInfo
import com.example.myapplication.models.home.LocationSection
import com.example.myapplication.models.user.CustomerInfo
import com.example.myapplication.models.user.UserInfo
import com.example.myapplication.util.ApiResult
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.bean.PayCardBean
import com.obtetec.gettaxi.bean.RentalGlobalVariable
import com.obtetec.gettaxi.data.CreditPayDto
import com.obtetec.gettaxi.databinding.FragmentRentHomeBinding
import com.obtetec.gettaxi.pay.PayDB
import com.obtetec.gettaxi.rent.temp.BridgeHttpClient
import com.obtetec.gettaxi.rent.temp.UserHttpClient
import com.obtetec.util.ClickableRecyclerView

/**
 * binding is assigned in onCreateView, so every method that touches it must run after that.
 */
class RentHomeFragment : BaseRentFragment() {
    /**
     * Overrides the base fragment's flag so this screen asks for the bottom bar.
     */
    override var showBottomBar: Boolean? = true
    lateinit var binding: FragmentRentHomeBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentRentHomeBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adapter and listeners are set before init starts loading, so refresh and address taps
        // already work while requests run.
        setAdapter()
        setListener()
        init()
    }

    private fun init() {
        updateFcmToken()
        // The user, bridge and card sync runs only while no customerInfo is stored; it is stored
        // only on a successful detail fetch, so a failed sync is retried on the next refresh.
        if (RentalGlobalVariable.customerInfo == null) {
            getUserInfo()
        }

        // The callback is tied to this fragment's lifecycle; while it is active, system back shows
        // the leave dialog instead of popping the screen.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    showLeftDialog()
                }
            })
        getHomeInfo()

        // The refresh spinner is cleared right after the loads are launched, not when their
        // results arrive.
        binding.refreshLayout.isRefreshing = false
    }

    private fun setListener() {
        binding.btnBack.setOnClickListener {
            showLeftDialog()
        }
        // Pull-to-refresh reruns the whole init sequence, including the token update and home
        // reload.
        binding.refreshLayout.setOnRefreshListener {
            init()
        }

        // Tapping the address bar opens the car list with no arguments, unlike place taps, which
        // pass a name and coordinates.
        RentalGlobalVariable.setOnSingleClickListener(binding.layoutAddress) {
            findNavController().navigate(R.id.action_menu_home_to_carListFragment)
        }
    }

    private fun setAdapter() {
        homeCityListAdapter()
    }

    lateinit var homeInfo: HomeInfo
    lateinit var cityRecyclerViewAdapter: HomeCityAdapter

    fun homeCityListAdapter() {
        binding.apply {
            cityRecyclerViewAdapter = HomeCityAdapter()
        }
    }

    // 更新 FCM token
    fun updateFcmToken() {
        launchWithLoading {
            // `!!` throws if the app holds no token at all; a blank token instead ends the block
            // without a request.
            val accessToken = (requireContext().applicationContext as TaxiApp).rentAccessToken!!

            if (accessToken.isBlank()) {
                return@launchWithLoading
            }

            // All four results are left unhandled, so the outcome never changes the screen.
            when (val result = CarRentalSDK.homeService.updateFcmToken(
                fcmToken = "fcmToken",
                token = accessToken
            )) {
                is ApiResult.ApiSuccess -> {

                }

                is ApiResult.ApiFail -> {
                }

                is ApiResult.ApiError -> {
                }

                is ApiResult.Logout -> {
                }
            }
        }
    }

    // 拿首頁資料
    fun getHomeInfo() {
        launchWithLoading {
            val accessToken = (requireContext().applicationContext as TaxiApp).rentAccessToken!!

            if (accessToken.isBlank()) {
                showErrorMessage("請先登入")

                return@launchWithLoading
            }

            when (val result = CarRentalSDK.homeService.getHomeInfo(accessToken)) {
                is ApiResult.ApiSuccess<HomeInfo> -> {
                    // homeInfo stays uninitialized until the first success; reading it earlier
                    // throws UninitializedPropertyAccessException.
                    homeInfo = result.data

                    // Banner and places are redrawn from the same response; the failure branches
                    // leave the previous content on screen.
                    applyBanner(homeInfo.bannerPhotoUrl)

                    renderLocations(homeInfo.locations)

                    Log.d("HomeFragment", "首頁資料載入成功，地區數量: ${homeInfo.locations.size}")
                }

                is ApiResult.ApiFail -> {
                    showErrorMessage("取得首頁資料失敗: ${result.reason}")
                }

                is ApiResult.ApiError -> {
                    showErrorMessage("系統錯誤，請稍後再試")
                }

                is ApiResult.Logout -> {
                    Log.w("HomeFragment", "Token 過期，需要重新登入")
                }
            }
        }
    }

    fun getUserInfo() {
        launchWithLoading {
            val accessToken = (requireContext().applicationContext as TaxiApp).rentAccessToken!!

            if (accessToken.isBlank()) {
                return@launchWithLoading
            }

            // This result is not stored, and the steps below run whatever its outcome.
            when (val result = CarRentalSDK.homeService.getUserInfo(accessToken)) {
                is ApiResult.ApiSuccess<UserInfo> -> {
                    val name = result.data.name
                }

                is ApiResult.ApiFail -> {
                }

                is ApiResult.ApiError -> {
                }

                is ApiResult.Logout -> {
                }
            }

            // Bridge data is fetched with every include and stored globally before the card merge
            // reads its creditPay.
            val rentalBridge = BridgeHttpClient.getBridge(
                accessToken,
                listOf(
                    "all"
                )
            )
            RentalGlobalVariable.rentalBridge = rentalBridge

            // result is kept for the second when at the end, which stores customerInfo after
            // the card sync.
            val result = CarRentalSDK.homeService.getUserDetailInfo(
                token = accessToken,
                fields = listOf(
                    "all"
                )
            )
            when (result) {
                is ApiResult.ApiSuccess<CustomerInfo> -> {
                    Log.d("HomeFragment", "取得使用者詳細資料成功")
                }

                is ApiResult.ApiFail -> {
                    Log.e("HomeFragment", "取得使用者詳細資料失敗: ${result.reason}")
                }

                is ApiResult.ApiError -> {
                    Log.e("HomeFragment", "取得使用者詳細資料錯誤: ${result.cause}")
                }

                is ApiResult.Logout -> {
                    Log.w("HomeFragment", "Token 過期，需要重新登入")
                }
            }

            val url = "https://customer-api.example"


            // This is RentalGlobalVariable.accessToken, a separate value from the app's
            // rentAccessToken used above.
            val readToken = RentalGlobalVariable.accessToken



            // Must be set before mergeCreditPay, which reads rentalUserInfo!!.phone for every
            // card.
            RentalGlobalVariable.rentalUserInfo = UserHttpClient.getUserInfo(url, readToken)

            // The database is opened just for this read and closed right after; the type filter
            // limits rows to credit cards.
            val db = PayDB(requireContext())
            db.open()
            val dbList = db.getCreditCardListByTypes(arrayListOf("creditcard"), 0)
            db.close()

            val bridgeCreditPay = rentalBridge?.creditPay

            // Both lists are forced non-null, so a missing local list or a bridge without
            // creditPay throws here and skips the rest of the block.
            val mergedList = mergeCreditPay(dbList!!, bridgeCreditPay!!)
            val finalList:List<CreditPayDto> = mergedList

            // Needs the same count and the same token|key sequence in the same order: bridge keys
            // [a|1, b|2] against merged [b|2, a|1] count as different and trigger a patch. Other
            // fields are not compared.
            val isSameCreditPay =
                finalList.size == bridgeCreditPay.size &&
                        finalList.map { keyOf(it.cardToken, it.cardKey) } ==
                        bridgeCreditPay.map { keyOf(it.cardToken, it.cardKey) }

            if (!isSameCreditPay) {
                val patched = BridgeHttpClient.patchCreditPay(
                    token = accessToken,
                    creditPays = finalList,
                )

                // After a successful patch the bridge is fetched again so rentalBridge holds the
                // server's new card list; otherwise the earlier bridge stays.
                if (patched) {
                    RentalGlobalVariable.rentalBridge = BridgeHttpClient.getBridge(
                        token = accessToken,
                        returns = listOf("all")
                    )
                }
            }

            // A successful detail fetch leaves customerInfo set at the very end of the sync.
            when (result) {
                is ApiResult.ApiSuccess<CustomerInfo> -> {
                    RentalGlobalVariable.customerInfo = result.data
                }

                else -> {}
            }
        }
    }

    // 套用 banner
    fun applyBanner(url: String?) {
        // A null or blank URL leaves the current banner untouched.
        if (url.isNullOrBlank()) return
        Glide.with(this)
            .load(url)
            .into(binding.imgTop)
    }

    // 動態顯示地點
    fun renderLocations(locations: List<LocationSection>) {
        val container = binding.containerLocations

        // Clearing first keeps repeated loads from stacking duplicate region blocks.
        container.removeAllViews()

        locations.forEach { section ->
            val regionView =
                layoutInflater.inflate(R.layout.item_rental_home_region, container, false)

            regionView.findViewById<TextView>(R.id.text_region).text = section.region

            val recycler = regionView.findViewById<RecyclerView>(R.id.recycler_city)
            // Each region gets its own horizontal list and adapter, so regions scroll
            // independently.
            recycler.layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            // This decoration adds no offsets or drawing.
            recycler.addItemDecoration(object : RecyclerView.ItemDecoration() {})

            val adapter = HomeCityAdapter()
            recycler.adapter = adapter

            adapter.submitList(section.items)


            // Item clicks are wired only when the layout's list is a ClickableRecyclerView.
            if (recycler is ClickableRecyclerView) {
                recycler.setOnItemClickListener { _, pos, _ ->
                    val item = section.items[pos]

                    // pos indexes section.items, the same list given to the adapter. Missing
                    // coordinates are sent as NaN, so the receiver must check for NaN.
                    findNavController().navigate(
                        R.id.action_menu_home_to_carListFragment,
                        bundleOf(
                            "address" to item.name,
                            "Lat" to (item.location?.lat ?: Double.NaN),
                            "Lng" to (item.location?.lng ?: Double.NaN)
                        )
                    )
                }
            }

            container.addView(regionView)
        }
    }

    fun showLeftDialog() {
        // Confirming finishes the whole activity; cancel only closes the dialog.
        AlertDialog.Builder(requireContext()).apply {
            setTitle("離開確認")
            setMessage("確定要回到叫車？")
            setPositiveButton("確認") { _, _ ->
                requireActivity().finish()
            }
            setNegativeButton("取消") { _, _ -> }
        }.show()
    }


    // 以「token|key」組成比對用的鍵
    fun keyOf(token: String?, key: String?): String =
        (token.orEmpty()) + "|" + (key.orEmpty())

    // token、key 必填；id 優先吃 bridge 來的(有才帶)；持卡人姓名沒有就預設 "Name"
    fun mergeCreditPay(
        dbList: List<PayCardBean>,
        bridgeList: List<CreditPayDto>,
    ): List<CreditPayDto> {
        // 1) 橋接清單用 token|key 做索引
        val capacity = (bridgeList.size / 0.75f + 1).toInt()
            .coerceAtLeast(16)
        // Sized so the bridge entries fit under the 0.75 load factor, never below 16: 30 entries
        // give 30/0.75+1 = 41, while 3 give 5, raised to 16.
        val bridgeIndex = LinkedHashMap<String, CreditPayDto>(capacity)
        bridgeList.forEach { dto ->
            val k = keyOf(dto.cardToken, dto.cardKey)
            // For duplicate keys the last bridge entry wins; a null token yields a key such as
            // "|abc".
            bridgeIndex[k] = dto
        }

        // 2) 過濾 DB 清單後逐筆與橋接資料合併
        val outList = ArrayList<CreditPayDto>()
        // Rows with a blank token or key never reach the output; output order follows the
        // remaining database rows.
        dbList.filter { it.cardToken.isNotBlank() && it.cardKey.isNotBlank() }
            .forEach { db ->
                val dto = bridgeIndex[keyOf(db.cardToken, db.cardKey)]

                val limit = db.cardLimitDate

                // Four year digits, then two month digits; a non-numeric part becomes null, e.g.
                // "12345" gives year 1234 and month 5.
                val cardLimitYear = limit?.take(4)?.toIntOrNull()
                val cardLimitMonth = limit?.drop(4)?.take(2)?.toIntOrNull()

                // id comes only from a matching bridge entry; a card not on the bridge goes out
                // with a null id.
                val serviceSn = dto?.id
                val cardToken = db.cardToken
                val cardKey = db.cardKey
                val cardType = db.cardType
                // cardNum needs at least six characters or substring throws.
                val last4 = db.cardNum.substring(db.cardNum.length - 4)
                val cardBin = db.cardNum.substring(0, 6)
                // getUserInfo sets rentalUserInfo just before calling this merge; when it is null,
                // this throws.
                val userPhone = RentalGlobalVariable.rentalUserInfo!!.phone

                // Name, billing address and masked number come only from the bridge; the local row
                // supplies token, key, type, number parts and limit date.
                val cardholderName =
                    dto?.cardholderName ?: "Name"
                val billingAddress =
                    dto?.billingAddress
                val maskedCardNumber = dto?.maskedCardNumber


                // Every card is sent with CVV verification on and 3D auth off, whatever the bridge
                // held.
                outList += CreditPayDto(
                    id = serviceSn,
                    cardToken = cardToken,
                    cardKey = cardKey,
                    cardBin = cardBin,
                    userPhone = userPhone,
                    cardCaption = cardType,
                    cardLast4 = last4,
                    cardLimitYear = cardLimitYear,
                    cardLimitMonth = cardLimitMonth,
                    cardholderName = cardholderName,
                    billingAddress = billingAddress,
                    verifyCVV = true,
                    auth3D = false,
                    maskedCardNumber = maskedCardNumber
                )
            }

        return outList
    }

    fun showErrorMessage(message: String) {}
}
