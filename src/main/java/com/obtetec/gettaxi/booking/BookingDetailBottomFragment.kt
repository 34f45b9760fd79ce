/*
 * Shows the bottom panel of a booking detail screen. It reads an order and an optional reminder
 * from its arguments, then decides from the order's status and flags which controls are visible:
 * cancel, retry, add tip, contact driver, chat and email settings. Clicks go to the BookingDetail
 * singleton or BaseActivity.changePage, or start MenuMember or ChatActivity. onCreateView wires
 * the listeners before init fills the views, and setDetail can run again later with a new order.
 */
package com.obtetec.gettaxi.booking

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.obtetec.gettaxi.BaseActivity
import com.obtetec.gettaxi.BaseFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.chatting.activity.ChatActivity
import com.obtetec.gettaxi.chatting.item.ChatItem
import com.obtetec.gettaxi.chatting.item.ChatMsgButton
import com.obtetec.gettaxi.chatting.utils.ChatManager
import com.obtetec.gettaxi.chatting.utils.ChatPreferences
import com.obtetec.gettaxi.data.BookingOrderDetail
import com.obtetec.gettaxi.data.BookingRemind
import com.obtetec.gettaxi.data.Page
import com.obtetec.gettaxi.databinding.FragmentBookingDetailBottomBinding
import com.obtetec.gettaxi.menu.MenuMember
import android.content.Intent
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class BookingDetailBottomFragment : BaseFragment() {

    /**
     * Assigned in onCreateView; being lateinit, reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentBookingDetailBottomBinding
    /**
     * Set to true by clicks that lead to another page and cleared on every resume, so onDestroy
     * can tell leaving for another page apart from closing.
     */
    @JvmField
    var isChangePage = false

    override fun onResume() {
        super.onResume()
        // Registers the current hosting activity with ChatManager again on each resume.
        ChatManager.getInstance().setActivity(activity)
        isChangePage = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The back stack is popped only while a BookingDetail still exists and no click led to
        // another page.
        if (BookingDetail.getInstance().isExist && !isChangePage) {
            val fragmentManager = activity!!.supportFragmentManager
            try {
                fragmentManager.popBackStack()
            } catch (e: IllegalStateException) {
                // ignored: the fragment manager may already have saved its state
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentBookingDetailBottomBinding.inflate(inflater)

        // Listeners are attached first so the views are wired before init decides their
        // visibility.
        setListener()
        init()

        return binding.root
    }

    fun setListener() {
        binding.btnEmailSetting.setOnClickListener {
            isChangePage = true
            val intent = Intent(activity, MenuMember::class.java)
            startActivity(intent)
        }
        binding.btnRetry.setOnClickListener {
            isChangePage = true
            val bundle = Bundle()
            bundle.putSerializable("booingRemind", bookingRemind)
            // The retry button is visible only when bookingRemind is non-null (see setDetail),
            // which is what the non-null assertion here depends on.
            bundle.putString("type", bookingRemind!!.type)
            (context as BaseActivity?)!!.changePage(Page.PAGE_BOOKING, bundle, null)
        }

        binding.btnCancel.setOnClickListener {
            // Debounce: with lastClickTime at 5000 ms, a tap at 5600 gives 600 < 1000 and is
            // dropped, while a tap at 6200 is accepted and becomes the new reference time.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return@setOnClickListener
            }
            lastClickTime = SystemClock.elapsedRealtime()
            BookingDetail.getInstance().cancelOrder()
        }
        binding.btnAddTip.setOnClickListener {
            isChangePage = true
            // setCallback must have run before this tap, and the callback fires before the tip
            // alert is shown.
            callBackData!!.callback()
            BookingDetail.getInstance().showTipAlert()

        }
        binding.btnCall.setOnClickListener {

            BookingDetail.getInstance().callDriver()
        }
    }

    fun init() {
        // Fields are replaced from arguments only when the order key is present; getBoolean yields
        // false if isProcessing is absent, overriding the field's default of true.
        if (arguments != null && arguments!!.containsKey("bookingOrderDetail")) {
            bookingOrderDetail = arguments!!.getSerializable("bookingOrderDetail") as BookingOrderDetail?
            bookingRemind = arguments!!.getSerializable("bookingRemind") as BookingRemind?
            isProcessing = arguments!!.getBoolean("isProcessing")
        }
        // Without an order no view is filled and no chat button is set up.
        if (bookingOrderDetail == null) {
            return
        }
        setDetail(bookingOrderDetail!!)
        setupChatMsgButton()
    }

    fun setDetail(bookingOrderDetail: BookingOrderDetail) {
        // Skipped while the fragment is not attached, because the code below needs activity and
        // resources.
        if (isAdded) {
            this.bookingOrderDetail = bookingOrderDetail
            // For airport pin pickups the title comes from a string resource with its "@pin" token
            // replaced by the order's pin.
            binding.textTitle.text = if (bookingOrderDetail.isPinAirportPickUp) activity!!.getString(R.string.booking_airport_pin_code).replace("@pin", bookingOrderDetail.orderData.pin) else bookingOrderDetail.orderData.getDetailTitle(activity)
            binding.textMsg.text = if (bookingOrderDetail.isPinAirportPickUp) activity!!.getString(R.string.booking_airport_screen_shot) else bookingOrderDetail.orderData.getDetailMsg(activity)
            // cancelCsrCust shows the message in red, delayed in green, and any other status in
            // the normal text color.
            val textColor = if (bookingOrderDetail.workOrderStatus == "cancelCsrCust") R.color.Light_Red else if (bookingOrderDetail.workOrderStatus == "delayed") R.color.green_light else R.color.text_normal
            binding.textMsg.setTextColor(resources.getColor(textColor))

            binding.textHint.visibility = if (bookingOrderDetail.workOrderStatus == "delayed" || bookingOrderDetail.workOrderStatus == "query") View.GONE else View.VISIBLE
            // Add tip needs tipShow and tipList non-null, a non-empty tipTitle, and a status of
            // delayed or query.
            binding.btnAddTip.visibility = if (bookingOrderDetail.orderData.tipShow != null && bookingOrderDetail.orderData.tipShow.tipList != null && bookingOrderDetail.orderData.tipShow.tipTitle.isNotEmpty() && (bookingOrderDetail.workOrderStatus == "delayed" || bookingOrderDetail.workOrderStatus == "query")) View.VISIBLE else View.GONE

            binding.btnCancel.visibility = if (isProcessing && bookingOrderDetail.isCancelEnable) View.VISIBLE else View.GONE
            binding.btnRetry.visibility = if (isProcessing && bookingOrderDetail.isRedoEnable && bookingRemind != null) View.VISIBLE else View.GONE
            // This assignment runs after the earlier one, so it is what sets textHint's final
            // visibility.
            binding.textHint.visibility = if (isProcessing && bookingOrderDetail.isRedoEnable && bookingRemind != null) View.VISIBLE else View.GONE

            binding.btnEmailSetting.setTextColor(if (resources.getString(R.string.appTypeNew) == "173") resources.getColor(R.color.text_btn) else resources.getColor(R.color.Light_Red))
            // Shown while processing and redo is not enabled, the case where retry is not offered.
            binding.btnEmailSetting.visibility = if (isProcessing && !bookingOrderDetail.isRedoEnable) View.VISIBLE else View.GONE

            // Contact driver needs a non-empty mid and a status other than cancelCsrCust.
            binding.layoutContactDrv.visibility = if ((isProcessing && bookingOrderDetail.orderData.mid.length > 0 && bookingOrderDetail.workOrderStatus != "cancelCsrCust")) View.VISIBLE else View.GONE

            if ((isProcessing && bookingOrderDetail.orderData.mid.length > 0) || (isProcessing && bookingOrderDetail.isPinAirportPickUp)) {
                // center the buttons and give the cancel button a third of the screen width
                binding.layoutButton.gravity = Gravity.CENTER_HORIZONTAL
                val displayMetrics = DisplayMetrics()
                (context as Activity?)!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
                // The cancel button gets a third of the display width, e.g. 1080 px gives 360 px.
                // A later call that skips this block leaves those params in place.
                val params = LinearLayout.LayoutParams(displayMetrics.widthPixels / 3, LinearLayout.LayoutParams.WRAP_CONTENT)
                binding.btnCancel.layoutParams = params
                binding.btnCancel.textSize = 14f
            }

        }
    }

    /**
     * This getter and the two below throw NullPointerException if no order has been set.
     */
    val workOrderStatus: String
        get() = bookingOrderDetail!!.workOrderStatus

    fun getCash(): String {
        return bookingOrderDetail!!.orderData.cash
    }

    fun getMid(): String {
        return bookingOrderDetail!!.orderData.mid
    }

    private fun setupChatMsgButton() {
        // The chat button is set up only while processing and when the order has a non-empty mvpn.
        if (isProcessing && bookingOrderDetail!!.orderData != null && bookingOrderDetail!!.orderData.mvpn != null &&
                bookingOrderDetail!!.orderData.mvpn.isNotEmpty()) {
            // ChatMsgButton is a shared instance, so it is bound to this fragment's btnChatting
            // each time setup runs.
            val chatMsgButton = ChatMsgButton.getInstance()
            chatMsgButton.setButton(binding.btnChatting)
            chatMsgButton.button.visibility = if (bookingOrderDetail!!.orderData.isDrvChatRoom) View.VISIBLE else View.GONE
            binding.textChat.visibility = if (bookingOrderDetail!!.orderData.isDrvChatRoom) View.VISIBLE else View.GONE
            chatMsgButton.button.setOnClickListener {
                if (bookingOrderDetail!!.orderData.bookWid != null && bookingOrderDetail!!.orderData.bookWid.isNotEmpty()) {
                    try {
                        val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN)
                        val date = simpleDateFormat.parse(bookingOrderDetail!!.orderData.useTime)
                        val calendar = Calendar.getInstance()
                        calendar.time = date
                        // The chat work end time is useTime (pattern yyyy/MM/dd HH:mm) plus one
                        // calendar day, stored in epoch seconds under bookWid.
                        calendar.add(Calendar.DATE, 1)
                        ChatPreferences.setWorkEndTimeWithWid(bookingOrderDetail!!.orderData.bookWid, calendar.timeInMillis / 1000)
                    } catch (e: ParseException) {
                        // A useTime that fails to parse is rethrown as an unchecked exception from
                        // the click handler.
                        throw RuntimeException(e)
                    }
                }
                val isAgent = chatMsgButton.isAgent
                val intent = Intent(activity, ChatActivity::class.java)
                val bundle = Bundle()
                bundle.putString("title", "${bookingOrderDetail!!.orderData.mvpn} | ${app.getString(R.string.car_coming_car_no)}${bookingOrderDetail!!.orderData.carId}")
                bundle.putString("wid", bookingOrderDetail!!.orderData.bookWid)
                bundle.putString("mid", bookingOrderDetail!!.orderData.mid)
                intent.putExtras(bundle)
                // Request code 2 identifies the chat result in onActivityResult.
                startActivityForResult(intent, 2)
            }
            if (bookingOrderDetail!!.orderData.bookWid != null && ChatPreferences.getChatItemListWithWid(bookingOrderDetail!!.orderData.bookWid) != null) {
                val chatItemList: List<ChatItem?> = ChatPreferences.getChatItemListWithWid(bookingOrderDetail!!.orderData.bookWid)
                // show the latest message that was not sent by the user
                for (i in chatItemList.indices.reversed()) {
                    val chatItem = chatItemList[i]
                    if (chatItem != null && !chatItem.mine) {
                        val unreadText = chatItem.textMsg
                        // Only the newest message not sent by the user is shown, and the loop
                        // stops at the first match.
                        chatMsgButton.updateChatMsgButton(unreadText, bookingOrderDetail!!.orderData.bookWid)
                        chatMsgButton.clearAnimation()
                        break
                    }
                }
            }
        }
    }

    /**
     * Implemented by the host and invoked when add tip is tapped.
     */
    interface Callback {
        fun callback()
    }

    @JvmField
    var bookingOrderDetail: BookingOrderDetail? = null
    @JvmField
    var bookingRemind: BookingRemind? = null
    @JvmField
    var isProcessing = true
    @JvmField
    var lastClickTime: Long = 0
    @JvmField
    var callBackData: Callback? = null

    /**
     * Must be called before the add tip button can be used, since its click handler dereferences
     * callBackData with a non-null assertion.
     */
    fun setCallback(callBack: Callback) {
        this.callBackData = callBack
    }
}
