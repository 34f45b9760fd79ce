/*
 * Shows the calculated price details of one rental order at checkout and lets the user pick a
 * payment method, confirm payment or cancel the order. onViewCreated wires the listeners first,
 * then init reads "orderId" from the arguments and loads the order through RentalRepository.
 * setCalculateOrder then fills the views from that order. Every later network call reuses the
 * stored orderId. A successful confirmation navigates to the success screen, while a failure
 * raises an alert whose button opens the calendar, and the calendar's result is written back into
 * VM.itineraryDate.
 */
package com.obtetec.gettaxi.rent.car

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.navigation.Navigation
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.example.myapplication.models.order.Order
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.bean.RentalGlobalVariable
import com.obtetec.gettaxi.data.RentalAddress
import com.obtetec.gettaxi.databinding.FragmentRentalCheckoutBinding
import com.obtetec.gettaxi.rent.RentalItineraryDate
import com.obtetec.gettaxi.rent.Repository.RentalRepository
import com.obtetec.gettaxi.rent.calendar.RentalCalendarFragment
import com.obtetec.util.StateFlowDelegate
import com.obtetec.util.binding
import com.obtetec.util.registerForFragmentResult
import java.net.HttpURLConnection

class RentalCheckOutFragment : BaseRentFragment() {

    /**
     * onCreateView returns this binding's root, so the views exist before setListener and init
     * touch them.
     */
    val binding by binding<FragmentRentalCheckoutBinding>()
    val vm: VM by viewModels()
    /**
     * Stays empty until init copies the "orderId" argument, and every repository call sends it.
     */
    private var orderId = ""
    /**
     * Once this is assigned, showAlert does not build another dialog.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Set only when getOrderDetail returns, and setCalculateOrder runs right after it in the same
     * block, so the value is present whenever that method reads it.
     */
    private lateinit var calculateOrder: Order

    /**
     * A non-null calendar result replaces vm.itineraryDate, and a null result leaves the current
     * value unchanged.
     */
    private val calendarLauncher = registerForFragmentResult(
        "calendar_fragment",
        RentalCalendarFragment.Contract
    ) {
        it?.let {
            vm.itineraryDate = it
        }
    }

    /**
     * Span meant for the terms-of-use words. A click opens the web view destination with a "url"
     * argument.
     */
    private val clickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            val bundle = Bundle()
            bundle.putString("url", "https://www.google.com/")
            Navigation.findNavController(requireView()).navigate(
                R.id.action_to_webViewFragment,
                bundle
            )
        }

        // Keeps the default span drawing but removes the underline and paints the text blue.
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = resources.getColor(R.color.blue)
        }
    }

    override val showBottomBar: Boolean? = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        init()
    }

    private fun setListener() {
        binding.apply {
            refreshLayout.setOnRefreshListener {
                postCalculateOrder()
            }

            btnBack.setOnClickListener {
                cancelOrder()
            }

            // The callback is tied to viewLifecycleOwner, so it goes away with the view. Back
            // presses cancel the order instead of leaving directly.
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
                cancelOrder()
            }

            layoutPayment.setOnClickListener {
                val bundle = Bundle()
                // Passes -1 when there is no bridge or no default payment.
                bundle.putInt("defaultCreditPayId", RentalGlobalVariable.rentalBridge?.userDefault?.creditPayId ?: -1)
                Navigation.findNavController(requireView()).navigate(
                    R.id.action_checkOutFragment_to_checkOutPaymentFragment,
                    bundle
                )
            }

            btnConfirm.setOnClickListener {
                // Only a non-null default creditPayId allows the order to be submitted, which is
                // what lets postCreateOrder force-unwrap it.
                if (RentalGlobalVariable.rentalBridge!!.userDefault?.creditPayId != null) {
                    postCreateOrder()
                } else {
                    showDialog("尚未設定付款方式", "請先設定付款方式", false)
                }
            }

            launchWithLoading {
                // Label shows the unset text when there is no default, otherwise the card text
                // followed by a mask and the lastDigits of the creditPay entry whose id matches.
                if (RentalGlobalVariable.rentalBridge!!.userDefault?.creditPayId == null) {
                    btnPayment.text = StringUtils.getString(R.string.unsetting)
                } else {
                    val creditPayId = RentalGlobalVariable.rentalBridge!!.userDefault?.creditPayId
                    val creditPayDto = RentalGlobalVariable.rentalBridge!!.creditPay?.firstOrNull {
                        it.id == creditPayId
                    }

                    btnPayment.text =
                        StringUtils.getString(R.string.credit_card) + " ---- ---- " + creditPayDto?.lastDigits
                }
            }

            val consentText =
                "條款：按下「確認支付」送出訂單，即表示您確認已詳閱隱私權政策，並同意範例車行的使用條款。"

            // The span covers indices 39 through 42 of consentText, since the end is exclusive,
            // which is four characters.
            val termsOfUseClickStart = 39
            val termsOfUseClickEnd = 43

            val spanStr = SpannableStringBuilder(consentText)
            spanStr.setSpan(
                clickableSpan,
                termsOfUseClickStart,
                termsOfUseClickEnd,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            root.findViewById<TextView>(R.id.text_terms).text = spanStr
            root.findViewById<TextView>(R.id.text_terms).movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun init() {
        binding.apply {
            try {
                // If the argument is missing, !! throws, the catch swallows it, and no order is
                // loaded.
                orderId = requireArguments().getString("orderId")!!
                initViewModel()
            } catch (e: Exception) {
            }
        }
    }

    private fun initViewModel() {
        postCalculateOrder()
    }

    /**
     * Also triggered by pull-to-refresh, and setCalculateOrder stops the spinner afterwards.
     */
    fun postCalculateOrder() {
        launchWithLoading {
            calculateOrder = RentalRepository.getOrderDetail(orderId = orderId)
            setCalculateOrder()
        }
    }

    fun postCreateOrder() {
        launchWithLoading {
            // The creditPayId was checked for null in the confirm click handler before this call.
            val resp = RentalRepository.confirmOrderPayment(
                    orderId = orderId,
                    creditCardId = RentalGlobalVariable.rentalBridge!!.userDefault!!.creditPayId!!
                )

                // Only HTTP 200 counts as success, and resp.message becomes the success screen's
                // title.
                when (resp.status) {
                    HttpURLConnection.HTTP_OK -> {
                        val bundle = Bundle()
                        bundle.putString("type", "checkOut")
                        bundle.putString("title", resp.message)
                        Navigation.findNavController(requireView()).navigate(
                            R.id.action_to_successfulFragment,
                            bundle
                        )
                    }
                    else -> {
                        showAlert("新增訂單失敗", "請稍後再試", "確定")
                    }
                }
        }
    }

    /**
     * Pops the back stack only when the server answers 200, so on any other status the user stays
     * on this screen.
     */
    private fun cancelOrder() {
        launchWithLoading {
            launchWithLoading {
                val resp = RentalRepository.cancelOrder(orderId = orderId)
                when (resp.status) {
                    HttpURLConnection.HTTP_OK -> {
                        requireActivity().supportFragmentManager.popBackStack()
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun setCalculateOrder() {
        binding.apply {
            // Only the first car photo is shown, with corners rounded at radius 8.
            Glide.with(root.context)
                .load(calculateOrder.carPhoto.firstOrNull())
                .transform(RoundedCorners(8))
                .into(imgCar)
            textWishCar.text = calculateOrder.carInfo?.name
            // The "@num" placeholder in the price string is swapped for the total, so a total of
            // 1200 puts "1200" where the placeholder was.
            textTotalAmount.text =
                StringUtils.getString(R.string.price)?.replace("@num", calculateOrder.priceInfo?.total.toString())
            textPriceRentalAmount.text = "${calculateOrder.priceInfo?.summary?.rental}"
            textPriceLocationAmount.text = "${calculateOrder.priceInfo?.summary?.rentalLocation}"
            textPriceExtraServiceAmount.text = "${calculateOrder.priceInfo?.summary?.extraFeeService}"
            textPriceDepositAmount.text = "${calculateOrder.priceInfo?.summary?.tenancyDeposit}"
//            服務選項
            if (!calculateOrder.extraFeeService.isNullOrEmpty()) {
                // Joins the service names with ", " and leaves no separator after the last one, so
                // A, B and C become "A, B, C".
                var extraServiceStr = ""
                val size = calculateOrder.extraFeeService.size
                for (i in 0 until size) {
                    if (i != calculateOrder.extraFeeService.size - 1) {
                        extraServiceStr += "${calculateOrder.extraFeeService[i].name}, "
                    } else {
                        extraServiceStr += "${calculateOrder.extraFeeService[i].name}"
                    }
                }
                textExtraService.text = "服務選項：" + extraServiceStr
            } else {
                textExtraService.text = "暫無提供額外服務"
            }

            // Fills in the placeholder label only when no payment text is stored yet.
            if (vm.payment.isNullOrEmpty()) {
                vm.payment = "請選擇"
            }

            refreshLayout.isRefreshing = false
        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside it. Its single button dismisses it and
     * opens the calendar, passing the current itineraryDate as input.
     */
    fun showAlert(title: String, message: String, positiveButtonText: String) {
        if (alertDialog == null) {
            val builder = AlertDialog.Builder(requireContext())
            builder.apply {
                setCancelable(false)
                setTitle(title)
                setMessage(message)
                setPositiveButton(positiveButtonText) { dialog, _ ->
                    dialog.dismiss()
                    alertDialog = null
                    calendarLauncher.launch(R.id.action_to_calendarFragment, vm.itineraryDate)
                }
            }
            alertDialog = builder.show()
        }
    }

    /**
     * Scoped to the fragment by viewModels(), so these values survive view recreation, for example
     * on rotation.
     */
    class VM : ViewModel() {
        var address: RentalAddress? by StateFlowDelegate<RentalAddress?>(null)
        var itineraryDate: RentalItineraryDate? by StateFlowDelegate<RentalItineraryDate?>(null)
        var payment: String? by StateFlowDelegate<String?>(null)
    }
}
