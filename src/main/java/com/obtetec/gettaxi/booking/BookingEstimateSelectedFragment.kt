/*
 * Lets the user pick one car type, toggle any number of extra fees and message options, and
 * returns those choices with a running price to whoever registered a Callback. Arguments are read
 * in init, after the binding is inflated and the listeners are attached. Each init*Adapter builds
 * a full list of SelectedItem rows and a separate selected list. The adapter and the click
 * listeners share that selected list and change it. The price field is kept up to date step by
 * step: switching car subtracts the old total and adds the new one, and each fee toggle adds or
 * subtracts that fee's price. On OK the selected rows are turned back into BookingOtherFee and
 * String lists and sent to the callback before the fragment finishes.
 */
package com.obtetec.gettaxi.booking

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obtetec.gettaxi.BaseFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.adapter.BookingEstimateSelectedAdapter
import com.obtetec.gettaxi.bean.CarTypePrice
import com.obtetec.gettaxi.data.BookingOtherFee
import com.obtetec.gettaxi.databinding.FragmentBookingEstimateSelectedBinding
import com.obtetec.util.JDialog

class BookingEstimateSelectedFragment : BaseFragment() {


    lateinit var binding: FragmentBookingEstimateSelectedBinding

    /**
     * Full car type list from the arguments; it stays empty when "carTypePriceList" is absent, and
     * then the car list never gets an adapter.
     */
    var carTypePrice = arrayListOf<CarTypePrice>()
    var msgList = arrayListOf<String?>()
    var otherFees = arrayListOf<BookingOtherFee>()
    /**
     * selectedMsgList and selectedOtherFees serve both as the pre-selection read from the
     * arguments and as the output rebuilt when OK is tapped.
     */
    var selectedMsgList = arrayListOf<String>()
    var selectedOtherFees = arrayListOf<BookingOtherFee>()
    var selectedCarTypePrice: CarTypePrice? = null
    var carTypeAdapter: BookingEstimateSelectedAdapter? = null
    var otherFeeAdapter: BookingEstimateSelectedAdapter? = null
    var msgAdapter: BookingEstimateSelectedAdapter? = null
    var bookingType: String = ""
    /**
     * These lists are passed to the adapters by reference, so adding to or clearing them and then
     * calling notifyDataSetChanged or setSelected changes which rows show as selected.
     */
    var carTypeSelectedItemList = arrayListOf<BookingEstimateSelectedAdapter.SelectedItem>()
    var msgSelectedItemList = arrayListOf<BookingEstimateSelectedAdapter.SelectedItem>()
    var otherFeeSelectedItemList = arrayListOf<BookingEstimateSelectedAdapter.SelectedItem>()
    /**
     * Recomputed on OK; it is true when any selected fee has id 208, which is the fee that shows
     * the welcome-sign input fields.
     */
    var isPickupWelcomeSign: Boolean = false

    var callBackData: Callback? = null
    var editWelcomeSignTitle = ""
    var editWelcomeSignMsg = ""
    /**
     * Running total of the selected car's totalPrice plus every selected fee's price; messages
     * never change it.
     */
    var price = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentBookingEstimateSelectedBinding.inflate(inflater)
        // Listeners are attached before the adapters exist; they reach the adapters only when
        // tapped, by which time init has created them.
        setListener()
        init()
        return binding.root
    }

    private fun setListener() {
        binding.btnBack.setOnClickListener {
            finish()
        }
        binding.btnClear.setOnClickListener {

            otherFeeSelectedItemList.clear()
            otherFeeAdapter?.notifyDataSetChanged()

            msgSelectedItemList.clear()
            msgAdapter?.notifyDataSetChanged()

            isPickupWelcomeSign = false
            editWelcomeSignTitle = ""
            editWelcomeSignMsg = ""
            binding.editWelcomeSignTitle.setText(editWelcomeSignTitle)
            binding.editWelcomeSignMsg.setText(editWelcomeSignMsg)

            // Clear keeps the chosen car and drops every fee, so the total falls back to the car
            // alone, e.g. 1000 plus fees of 200 and 150 goes from 1350 back to 1000.
            price = selectedCarTypePrice?.totalPrice ?: 0

        }
        binding.btnOk.setOnClickListener {
            // The output lists are rebuilt from the selected rows each time OK is tapped, so
            // earlier selections do not pile up.
            selectedOtherFees.clear()
            isPickupWelcomeSign = false
            for (item in otherFeeSelectedItemList) {
                selectedOtherFees.add(item.source as BookingOtherFee)
                if ((item.source as BookingOtherFee).id == 208)
                    isPickupWelcomeSign = true
            }
            selectedMsgList.clear()
            for (item in msgSelectedItemList) {
                selectedMsgList.add(item.title)
            }

            // The check applies only when bookingType is "AirportPickUp"; filling in either field,
            // title or message, is enough to pass.
            if (bookingType == "AirportPickUp" &&
                isPickupWelcomeSign && binding.editWelcomeSignTitle.text.isEmpty() && binding.editWelcomeSignMsg.text.isEmpty()
            ) {
                // The dialog's button scrolls to the bottom so the welcome-sign fields come into
                // view, and the return keeps the fragment open without calling back.
                JDialog.showDialog(activity, app.getString(R.string.note),
                    app.getString(R.string.booking_title_pickup_welcome_sign_title_hint),
                    -1,
                    *arrayOf(app.getString(R.string.understand),
                        DialogInterface.OnClickListener { dialogInterface, i ->
                            binding.nestedScrollView.post { binding.nestedScrollView.fullScroll(View.FOCUS_DOWN) }
                            dialogInterface.dismiss()
                        }
                    )
                )
                return@setOnClickListener
            }
            // setCallback must be called before OK is tapped; if it is not, the !! throws a
            // NullPointerException.
            callBackData!!.callback(
                selectedCarTypePrice, selectedOtherFees, selectedMsgList,
                binding.editWelcomeSignTitle.text.toString(), binding.editWelcomeSignMsg.text.toString(), price
            )
            finish()
        }


        // Car type is single-select, so the old car's total is taken off before the new one is
        // added, e.g. price 1350 with a 1000 car, then picking a 1200 car gives 350 and then 1550.
        binding.recyclerCarType.setOnItemClickListener { view, position, id ->
            price -= selectedCarTypePrice?.totalPrice ?: 0
            carTypePrice.getOrNull(position)?.let { carType ->
                selectedCarTypePrice = carType

                val item = BookingEstimateSelectedAdapter.SelectedItem(
                    carType.name.toString(),
                    carType.orignalPrice.toString(),
                    carType.totalPrice.toString(),
                    carType
                )
                // The selected list is replaced rather than extended, and -1 is passed as the
                // position argument.
                carTypeSelectedItemList.clear()
                carTypeSelectedItemList.add(item)
                carTypeAdapter?.setSelected(carTypeSelectedItemList, -1)
                price += carType.totalPrice
            }
        }
        //加選 其他費用
        binding.recyclerOtherFee.setOnItemClickListener { view, position, id ->
            val otherFee = otherFees[position]
            // Fee rows are matched by name, not id, so a tap on a fee already selected finds the
            // stored row and removes it, and any other tap adds a new one.
            var item = BookingEstimateSelectedAdapter.SelectedItem(otherFee.name, "", otherFee.price.toString(), otherFee)
            var isAdd = false
            if (otherFeeSelectedItemList.size > 0) {
                for (selectedItem in otherFeeSelectedItemList) {
                    if (selectedItem.title == otherFee.name) {
                        item = selectedItem
                        isAdd = true
                        break
                    }
                }
            }
            if (isAdd) {
                otherFeeSelectedItemList.remove(item)
                // The price string was built from otherFee.price, so parsing it back gives the
                // same integer, e.g. removing a 150 fee turns 1550 into 1400.
                price -= Integer.valueOf(item.price)
            } else {
                otherFeeSelectedItemList.add(item)
                price += Integer.valueOf(item.price)
                //選取接機歡迎牌要跳輸入資訊
                if ((item.source as BookingOtherFee).id == 208) {
                    binding.layoutWelcomeSign.visibility = View.VISIBLE
                    binding.editWelcomeSignTitle.setText(editWelcomeSignTitle)
                    binding.editWelcomeSignMsg.setText(editWelcomeSignMsg)
                }
            }
            otherFeeAdapter!!.setSelected(otherFeeSelectedItemList, position)
        }
        binding.recyclerMsg.setOnItemClickListener { view, position, id ->
            val title = msgList[position].toString()
            // Message rows have no prices, so toggling them never touches the total.
            var item = BookingEstimateSelectedAdapter.SelectedItem(title, "", "", "")
            var isAdd = false
            if (msgSelectedItemList.size > 0) {
                for (selectedItem in msgSelectedItemList) {
                    if (selectedItem.title == title) {
                        item = selectedItem
                        isAdd = true
                        break
                    }
                }
            }
            if (isAdd)
                msgSelectedItemList.remove(item)
            else
                msgSelectedItemList.add(item)
            msgAdapter!!.setSelected(msgSelectedItemList, position)
        }

    }

    private fun init() {
        val args = this.arguments
        if (args != null) {
            bookingType = args.getString("bookingType", "")

            if (args.containsKey("carTypePriceList"))
                carTypePrice = args.getSerializable("carTypePriceList") as ArrayList<CarTypePrice>

            if (args.containsKey("otherFees"))
                otherFees = args.getSerializable("otherFees") as ArrayList<BookingOtherFee>

            if (args.containsKey("msgList"))
                msgList = args.getSerializable("msgList") as ArrayList<String?>

            if (args.containsKey("selectedCarTypePrice"))
                selectedCarTypePrice = args.getSerializable("selectedCarTypePrice") as CarTypePrice?
            if (args.containsKey("selectedOtherFees"))
                selectedOtherFees = args.getSerializable("selectedOtherFees") as ArrayList<BookingOtherFee>
            if (args.containsKey("selectedMsgList"))
                selectedMsgList = args.getSerializable("selectedMsgList") as ArrayList<String>
            // When isCarType is false, the scroll waits for layout through post so that fullScroll
            // sees the laid-out content.
            var isCarType = args.getBoolean("isCarType", true)
            price = args.getInt("price", 0)
            editWelcomeSignTitle = args.getString("editWelcomeSignTitle", "")
            editWelcomeSignMsg = args.getString("editWelcomeSignMsg", "")

            if (!isCarType) {
                binding.nestedScrollView.post { binding.nestedScrollView.fullScroll(View.FOCUS_DOWN)}
            }

            // Order matters: the car adapter sets price outright, then the fee adapter adds the
            // selected fees on top. The "price" argument therefore survives only when there are no
            // car types. Example: car 1000 and one selected 200 fee give 1200, whatever price was
            // passed.
            if (carTypePrice.size > 0)
                initCarTypeAdapter()
            if (otherFees.size > 0)
                initOtherFeesAdapter()
            if (msgList.size > 0)
                initMsgAdapter()

        }
    }

    //車款選項
    fun initCarTypeAdapter() {
        // With no pre-selection, the first car is chosen; the caller's size check means
        // carTypePrice is not empty here.
        if (selectedCarTypePrice == null) {
            selectedCarTypePrice = carTypePrice[0]
        }
        val carType = selectedCarTypePrice!!
        val item = BookingEstimateSelectedAdapter.SelectedItem(
            carType.name.toString(),
            carType.orignalPrice.toString(),
            carType.totalPrice.toString(), carType
        )
        // The selected row is appended, so carTypeSelectedItemList holds one entry after this
        // first call.
        carTypeSelectedItemList.add(item)
        val list = arrayListOf<BookingEstimateSelectedAdapter.SelectedItem>()
        for (item in carTypePrice) {
            list.add(
                BookingEstimateSelectedAdapter.SelectedItem(
                    item.name.toString(),
                    item.orignalPrice.toString(),
                    item.totalPrice.toString(), item
                )
            )
        }
        carTypeAdapter = BookingEstimateSelectedAdapter(activity, list, carTypeSelectedItemList, false)
        binding.recyclerCarType.setAdapter(carTypeAdapter)
        price = Integer.valueOf(item.price)
    }

    //其他費用
    fun initOtherFeesAdapter() {
        // A fresh list is created on each call, and that instance is what the adapter and the fee
        // click listener then share.
        otherFeeSelectedItemList = arrayListOf<BookingEstimateSelectedAdapter.SelectedItem>()
        if (selectedOtherFees.size > 0) {
            for (otherFee in selectedOtherFees) {
                otherFeeSelectedItemList.add(
                    BookingEstimateSelectedAdapter.SelectedItem(
                        otherFee.name, "", otherFee.price.toString(), otherFee
                    )
                )
                //選取接機歡迎牌要跳輸入資訊
                if (otherFee.id == 208) {
                    binding.layoutWelcomeSign.visibility = View.VISIBLE
                    binding.editWelcomeSignTitle.setText(editWelcomeSignTitle)
                    binding.editWelcomeSignMsg.setText(editWelcomeSignMsg)
                }
                // Each pre-selected fee adds its price to the total just set by
                // initCarTypeAdapter.
                price += otherFee.price
            }

        }
        val list = arrayListOf<BookingEstimateSelectedAdapter.SelectedItem>()
        for (item in otherFees) {
            list.add(BookingEstimateSelectedAdapter.SelectedItem(item.name, "", item.price.toString(), item))
        }
        otherFeeAdapter = BookingEstimateSelectedAdapter(activity, list, otherFeeSelectedItemList, true)
        binding.recyclerOtherFee.setAdapter(otherFeeAdapter)
    }

    //訊息選項
    fun initMsgAdapter() {
        // Pre-selected messages become title-only rows so that title matching in the click
        // listener can find them.
        msgSelectedItemList = arrayListOf<BookingEstimateSelectedAdapter.SelectedItem>()
        if (selectedMsgList.size > 0) {
            for (msg in selectedMsgList) {
                msgSelectedItemList.add(BookingEstimateSelectedAdapter.SelectedItem(msg, "", "", ""))
            }

        }

        val list = arrayListOf<BookingEstimateSelectedAdapter.SelectedItem>()
        for (title in msgList) {
            list.add(BookingEstimateSelectedAdapter.SelectedItem(title.toString(), "", "", ""))
        }

        msgAdapter = BookingEstimateSelectedAdapter(activity, list, msgSelectedItemList, false)
        binding.recyclerMsg.setAdapter(msgAdapter)
    }

    /**
     * Receives the chosen car, fees and messages, the two welcome-sign texts as typed, and the
     * computed total.
     */
    interface Callback {
        fun callback(
            carTypePrice: CarTypePrice?,
            otherFee: ArrayList<BookingOtherFee>,
            msg: ArrayList<String>,
            editWelcomeSignTitle: String,
            editWelcomeSignMsg: String,
            price: Int,
        )
    }

    /**
     * Must be called before the user taps OK.
     */
    fun setCallback(callback: Callback) {
        callBackData = callback
    }
}
