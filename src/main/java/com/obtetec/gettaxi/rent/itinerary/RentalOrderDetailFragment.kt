/*
 * Shows one rental order's details from the view model shared with the parent itinerary fragment,
 * and lets the renter act on that order. onViewCreated starts a repeating collector on the order,
 * and onResume and pull-to-refresh ask the view model to reload it. Each non-null order that
 * arrives re-runs setText, which fills every view. The main button's label and visibility follow
 * the order status, and its click either confirms payment or submits a return preparation through
 * RentalRepository. The address button opens a popup whose adapter receives this fragment;
 * onPopupOptionSelected handles the chosen entry and then closes the popup.
 */
package com.obtetec.gettaxi.rent.itinerary

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.bean.RentalGlobalVariable
import com.obtetec.gettaxi.databinding.FragmentRentalOrderDetailBinding
import com.obtetec.gettaxi.rent.Repository.RentalRepository
import com.obtetec.util.ClickableRecyclerView
import com.obtetec.util.PressButton
import com.obtetec.util.binding
import com.obtetec.util.finish
import com.obtetec.util.format
import com.obtetec.util.getStateFlow
import kotlin.reflect.jvm.isAccessible
import kotlinx.coroutines.Job

class RentalOrderDetailFragment : BaseRentFragment() {
    override var showBottomBar: Boolean? = true
    val binding by binding<FragmentRentalOrderDetailBinding>()
    /**
     * Scoped to the parent fragment, so this screen reads the same order and orderId the parent
     * holds rather than a copy of its own.
     */
    val vm: RentalItineraryFragment.VM by viewModels({requireParentFragment()})
    /**
     * Filled from the "title" argument in init, and left empty when that argument is missing.
     */
    var type: String = ""
    /**
     * These three are rebuilt on every popupsetting call; onPopupOptionSelected dismisses
     * popupWindow, so it must only run after a popup has been shown.
     */
    lateinit var popupSelectionAdapter: PopupSelectionAdapter
    lateinit var popupView: View
    lateinit var popupWindow: PopupWindow

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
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

    override fun onResume() {
        super.onResume()
        // Reloads the order each time the screen resumes, which re-runs setText through the
        // collector that initViewModel started.
        launchWithLoading {
            vm.getOrder()
        }
    }

    private fun setListener(){
        binding.btnAddress.setOnClickListener {
            // The two options are in fixed order, and their positions 0 and 1 are what
            // onPopupOptionSelected matches on.
            val arrayList: ArrayList<String> = ArrayList()
            arrayList.add("Google 地圖")
            arrayList.add("拷貝地址")
            popupsetting("address",arrayList,requireView())
        }
        binding.btnStart.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("type",vm.customerOrder!!.status)
            bundle.putString("orderId",vm.orderId)
            bundle.putInt("carId", vm.customerOrder!!.carInfo?.luggageCount ?:0)
            // "unpaid" and "charged" (extra charges) pay, "rented" prepares the return; every other
            // status falls through with no action.
            when(vm.customerOrder!!.status){
                "unpaid", "charged"->{
                    payOrder()
                }
                "rented"->{
                    postPrepareReturn()
                }
            }
        }

        binding.refreshLayout.setOnRefreshListener {
            launchWithLoading {
                vm.getOrder()
            }
            // The refresh indicator is cleared as soon as the reload is launched, without waiting
            // for it to finish.
            binding.refreshLayout.isRefreshing = false
        }
    }

    private fun init(){
        try{
            // getString returns null for a missing key, so the !! throws and the catch leaves type
            // at its empty default.
            type = requireArguments().getString("title")!!
        }catch (e:Exception){}
        // The collector is started here, before the first getOrder call in onResume, so the first
        // loaded order is already observed.
        initViewModel()
        binding.layoutProcessingDetail.visibility = View.GONE
    }

    /**
     * Handles a chosen popup entry: type is the popup kind given to popupsetting and position is
     * the option's index.
     */
    fun onPopupOptionSelected(type: String,position: Int){
        when(type){
            "address" ->{
                when(position){
                    0->{
                        val lat = vm.customerOrder?.rentalLocation?.position?.latitude
                        val lng = vm.customerOrder?.rentalLocation?.position?.longitude
                        val labelName = vm.customerOrder?.rentalLocation?.address
                        // For example, latitude 25.03 and longitude 121.56 give
                        // "geo:25.03,121.56?q=25.03,121.56 (address)", which pins that point with
                        // the address as its label; a null coordinate becomes the text "null".
                        val latlng = "$lat,$lng"
                        val url = "geo:$latlng?q=$latlng ($labelName)"
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        // Setting the component sends the intent only to the Google Maps activity,
                        // not to any other map app; without Google Maps a toast says so.
                        intent.component =  ComponentName(
                            "com.google.android.apps.maps",
                            "com.google.android.maps.MapsActivity"
                        )
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            Toast.makeText(requireContext(), "找不到 Google 地圖", Toast.LENGTH_SHORT).show()
                        }
                    }
                    1->{
                        val clipboardManager = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val address = vm.customerOrder?.rentalLocation?.address
                        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", address))
                        Toast.makeText(requireContext(), "已複製到剪貼簿", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        // Runs for every type and position, including ones that no branch matched.
        popupWindow.dismiss()
    }

    fun payOrder() {
        launchWithLoading {
            // Pays with the stored credit payment id; the chain of !! throws if the bridge, the
            // user default or the id is null.
            val data = RentalRepository.confirmOrderPayment(vm.orderId, RentalGlobalVariable.rentalBridge!!.userDefault!!.creditPayId!!)
            when(data.status) {
                // On status 200, navigation passes type "checkOut" and the server's message as the
                // title to the success screen; any other status only shows a dialog.
                200 -> {
                    val bundle = Bundle()
                    bundle.putString("type", "checkOut")
                    bundle.putString("title", data.message)
                    Navigation.findNavController(requireView())
                        .navigate(R.id.action_to_successfulFragment, bundle)
                }
                else -> {
                    showDialog("付款失敗", "請稍後再試", true)
                }
            }
        }
    }

    fun postPrepareReturn() {
        launchWithLoading {
            val data = RentalRepository.prepareReturn(vm.orderId)
            when(data.status) {
                200 -> {
                    // A successful return preparation closes this screen.
                    finish()
                }
                else -> {
                    showDialog("送出失敗", "請稍後再試", false)
                }
            }
        }
    }

    /**
     * The customerOrder property is made accessible before getStateFlow is called on it, and each
     * value it collects drives setText; null values are skipped.
     */
    fun initViewModel(): Job = launchRepeat {
        val property = vm::customerOrder
        property.isAccessible = true
        property.getStateFlow().collect { item ->
            item?.let{
                setText()
            }
        }
    }

    /**
     * Every read here uses !!, so this must only run while customerOrder is non-null, which the
     * collector in initViewModel ensures.
     */
    fun setText() = binding.run {
        layoutLicensePlate.visibility = View.GONE
        textCarName.text = vm.customerOrder!!.carInfo?.name
        textCarPlateNo.text =vm.customerOrder!!.carInfo?.licensePlate
        imgCar.clipToOutline = true
        // The photo loads only when car info exists, and it takes the first entry of carPhoto.
        if (vm.customerOrder!!.carInfo != null) {
            Glide.with(root.context)
                .load(vm.customerOrder!!.carPhoto.firstOrNull())
                .transform(RoundedCorners(8))
                .into(imgCar)
        }

        // Dates are converted and shown only when startDate is non-empty; each one reads as
        // weekday, month/day and 24-hour time joined by " ,", for example a weekday followed by
        // ",3/5 ,14:30".
        if (vm.customerOrder!!.startDate != ""){
            val start = RentalGlobalVariable.dateTimeConversion(vm.customerOrder!!.startDate)
            val end = RentalGlobalVariable.dateTimeConversion(vm.customerOrder!!.endDate)
            textStartDate.text = "${start.format("E")} ," +
                                    "${start.format("M/d")} ," +
                                    start.format("HH:mm")
            textEndDate.text = "${end.format("E")} ," +
                                    "${end.format("M/d")} ," +
                                    end.format("HH:mm")
            textDate.text = "租車時長${vm.customerOrder!!.rentalDays}晚"
        }
        textCarLocation.text = vm.customerOrder!!.rentalLocation?.address

        // The "@num" placeholder in the price string is replaced by the total; a null total
        // becomes the text "null".
        btnFeeInfoTotalAmount.text = StringUtils.getString(R.string.price)?.replace("@num",vm.customerOrder!!.priceInfo?.total.toString())
        textMileagePolicy.text = getString(
            R.string.owner_exceeded_mileage_policy,vm.customerOrder!!.exceededMileagePolicy?.exceededKmPerDay,
            vm.customerOrder!!.exceededMileagePolicy?.feePerKm
        )
        // Each refund rule becomes one line, and the lines are joined with newlines; an empty rule
        // list leaves the text blank.
        textCancellationPolicy.text = vm.customerOrder!!.cancellationPolicyRule.map {
            "取車日 ${it.dayBefore} 天前取消將退 ${it.refundPercent}% 的租金"
        }.joinToString("\n")

        textInsuranceList.text = vm.customerOrder!!.insuranceInfo
        textMainDriver.text = vm.customerOrder!!.customerInfo?.name
        btnItineraryId.text = vm.customerOrder!!.orderId
        textActionContext.text = vm.customerOrder!!.statusMessage

        // Set visible on every run, so that a refresh to a new status can show the button again
        // after the else branch hid it.
        btnStart.visibility = View.VISIBLE
        when(vm.customerOrder!!.status){
            "charged" -> {
                btnStart.text = "付款"
                layoutExtraCharge.visibility = View.VISIBLE
                // A null list is treated as empty, so the four prices and the total all show 0.
                val extraCharges = vm.customerOrder!!.extraCharges?: listOf()
                // Price of the first extra charge of the given type, 0 if there is none
                fun getPrice(type: String): Int {
                    return extraCharges.firstOrNull { it.chargeType == type }?.price ?: 0
                }
                textPriceDamage.text = StringUtils.getString(R.string.price)?.replace("@num",getPrice("Damage").toString())
                textPriceEtag.text = StringUtils.getString(R.string.price)?.replace("@num",getPrice("ETag").toString())
                textPriceCleaningFee.text = StringUtils.getString(R.string.price)?.replace("@num",getPrice("CleaningFee").toString())
                textPriceTicket.text = StringUtils.getString(R.string.price)?.replace("@num",getPrice("Ticket").toString())
                // Adds up every extra charge, including types that none of the four fields shows
                // and repeated charges of one type; for example, two Damage charges of 500 and a
                // Ticket of 300 give 1300, while the Damage field shows 500.
                var sum = 0
                for(item in extraCharges){
                    sum += item.price
                }
                textTotalAmount.text = StringUtils.getString(R.string.price_total)?.replace("@num",sum.toString())
            }
            "unpaid" ->{
                btnStart.text = "確認付款"
            }
            "rented" ->{
                btnStart.text = "準備還車"
            }
            else ->{
                btnStart.visibility = View.GONE
            }
        }
    }
    fun popupsetting(type: String, arrayList: ArrayList<String>,view:View) {
        // Each call builds a new popup and adapter, replacing the previous ones in the lateinit
        // fields.
        popupWindow = PopupWindow(context)
        val inflater = LayoutInflater.from(context)
        popupView = inflater.inflate(R.layout.item_rental_popupwindow_selection, null)
        popupWindow.setContentView(popupView)
        popupWindow.width = WindowManager.LayoutParams.MATCH_PARENT
        // The popup fills the screen and is shown at offset 0,0 with NO_GRAVITY, so it covers the
        // window from its top-left corner.
        popupWindow.height = WindowManager.LayoutParams.MATCH_PARENT

        val recycler = popupView.findViewById<ClickableRecyclerView>(R.id.recycler_selection)
        val btnCancel = popupView.findViewById<PressButton>(R.id.btn_cancel)

        popupSelectionAdapter = PopupSelectionAdapter(this@RentalOrderDetailFragment,type)
        popupSelectionAdapter.submitList(arrayList)
        recycler.adapter = popupSelectionAdapter

        popupWindow.isOutsideTouchable = true

        btnCancel.setOnClickListener {
            popupWindow.dismiss()
        }

        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0)
    }

}
