/*
 * Shows the user's saved chat rooms, read from ChatPreferences as either the booking list or the
 * ordinary list, oldest first, and keeps them in step with live orders. The fragment is built by
 * newInstance, and init reads those arguments, loads and sorts the history, and binds the adapter.
 * It then asks for the MQTT chat topic of the current ride and starts a booking lookup. The
 * booking result fetches order details, which in turn fetch MQTT info and topics, and it prunes
 * cancelled bookings before startChatRoom may open the chat named by wid. Every reload repeats the
 * same steps: fetch the list, sort it, then hand it to the adapter.
 */
package com.obtetec.gettaxi.chatting.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obtetec.gettaxi.BaseFragment
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.asynctask.GetBookingOrder
import com.obtetec.gettaxi.asynctask.GetBookingOrderDetail
import com.obtetec.gettaxi.asynctask.WidMqttChatTopicGet
import com.obtetec.gettaxi.chatting.api.GetMqttInfo
import com.obtetec.gettaxi.chatting.item.ChatRoomInfoItem
import com.obtetec.gettaxi.chatting.utils.ChatManager
import com.obtetec.gettaxi.chatting.utils.ChatPreferences
import com.obtetec.gettaxi.chatting.utils.MqttManager
import com.obtetec.gettaxi.chatting.view.ChatRoomListAdapter
import com.obtetec.gettaxi.data.BookingOrderDetail
import com.obtetec.gettaxi.data.BookingState
import com.obtetec.gettaxi.databinding.FragmentChatRoomListBinding
import java.util.concurrent.Executors

class ChatRoomListFragment : BaseFragment() {
    lateinit var binding: FragmentChatRoomListBinding
    lateinit var chatRoomAdapter: ChatRoomListAdapter
    /**
     * Replaced, not changed in place, on every reload. Handlers that keep the old reference keep
     * seeing the previous list.
     */
    lateinit var chatRoomList: ArrayList<ChatRoomInfoItem>
    /**
     * When true, a chosen room is handed back to the host activity as a result instead of opening
     * ChatActivity.
     */
    var fromChatRoom = false
    var isBook = false
    /**
     * Chat to open on its own once bookings are checked. When it is empty, startChatRoom does
     * nothing.
     */
    var wid = ""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 6 is the request code that setListener and startChatRoom pass to startActivityForResult.
        // Any return from ChatActivity therefore reloads the list, whatever the resultCode, so
        // read state and new messages show up.
        if (requestCode == 6) {
            chatRoomList = ChatPreferences.getHistoryList(
                if (isBook)
                    2
                else
                    1
            )
            sortChatRoomList()
            chatRoomAdapter.setList(chatRoomList)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding must exist before setListener and init, since both reach
        // binding.recyclerChatRoomList.
        binding = FragmentChatRoomListBinding.inflate(inflater)
        setListener()
        init()
        return binding.root
    }

    private fun setListener() {
        // pos indexes the current chatRoomList, so the adapter must always hold the same list that
        // was last sorted here. A room whose _wid is null ignores the click.
        binding.recyclerChatRoomList.setOnItemClickListener { view, pos, id ->
            chatRoomList[pos].run {
                this._wid?.let {
                    if (fromChatRoom) {
                        val data = Intent()
                        data.putExtra("wid", this._wid)
                        // Sets the host's result with the chosen wid but does not finish the
                        // activity.
                        activity.setResult(Activity.RESULT_OK, data)
                        return@setOnItemClickListener
                    }
                    val intent = Intent(activity, ChatActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("title", this._username)
                    bundle.putString(
                        "wid",
                        this._wid
                    )
                    intent.putExtras(bundle)
                    startActivityForResult(intent, 6)
                }
            }
        }
    }


    private fun init() {
        // Copies the member's chat timeout into ChatPreferences before any history is read.
        ChatPreferences.MAX_KEEP_TIME = app.memberProfile.getChatTimeOut()
        // Arguments come from newInstance and must be read first, because isBook chooses which
        // history list (2 or 1) is loaded.
        arguments?.run {
            fromChatRoom = getBoolean("fromChatRoom")
            wid = getString("wid", "")
            isBook = getBoolean("isBook")
        }
        chatRoomList = ChatPreferences.getHistoryList(
            if (isBook)
                2
            else
                1
        )
        sortChatRoomList()
        setAdapter()
        // Runs only when a current ride with a non-empty workId exists. It has no booking id or
        // use time, so empty strings are passed for both.
        if (app.focusWork != null && app.focusWork.workId != null && app.focusWork.workId.length > 0) {
            val carInfo = StringBuilder()
            // A diversified car gets the label plus carId only. Otherwise the label is carNo5,
            // then " | ", then the label and carId.
            if (app.focusWork != null && app.focusWork.carInfo.isDiversified) {
                carInfo.append(app.getString(R.string.car_coming_car_no))
                carInfo.append(app.focusWork.carInfo.carId)
            } else {
                carInfo.append(app.focusWork.carInfo.carNo5)
                carInfo.append(" | ")
                carInfo.append(app.getString(R.string.car_coming_car_no))
                carInfo.append(app.focusWork.carInfo.carId)
            }
            getMqttChatTopic(
                app.focusWork.workId,
                "",
                app.focusWork.carInfo.mid,
                "",
                app.focusWork.dispatchState.origAddr,
                app.focusWork.dispatchState.destAddr,
                carInfo.toString()
            )
        }
        getBooking()
    }

    fun sortChatRoomList() {
        // Sorts ascending by _timestamp, so the oldest room comes first. For example, timestamps
        // 5, 2, 9 become 2, 5, 9.
        chatRoomList.sortWith(Comparator<ChatRoomInfoItem> { o1, o2 ->
            o1._timestamp.compareTo(o2._timestamp)
        })
    }

    
    fun setAdapter() {
        // The adapter is created only for a non-empty list. With no rooms, layoutMsg stays visible
        // and no adapter is set.
        if (chatRoomList.size > 0) {
            chatRoomAdapter = ChatRoomListAdapter(activity, chatRoomList)
            binding.recyclerChatRoomList.adapter = chatRoomAdapter
            binding.layoutMsg.visibility = View.GONE
        }
    }
    
    fun receiveNewChatItem(wid: String) {
        // Reloads only when wid already belongs to a listed room. A message for a wid not in the
        // list leaves the view unchanged.
        for (item in chatRoomList) {
            if (item._wid != null && item._wid == wid) {
                val adapter = chatRoomAdapter
                chatRoomList = ChatPreferences.getHistoryList(
                    if (isBook)
                        2
                    else
                        1
                )
                sortChatRoomList()
                adapter.setList(chatRoomList)
                // Leaves the loop at once, since the list was just replaced by a reloaded copy.
                break
            }
        }
    }

    fun getBooking() {
        val getBookingOrder =
            GetBookingOrder(app, getBookingStateHandler)
        // Each call makes its own single-thread executor, so the lookup runs off the main thread.
        val threadPool = Executors.newSingleThreadExecutor()
        getBookingOrder.executeOnExecutor(
            threadPool,
            getBookingOrder.Request(
                app.getString(R.string.appTypeNew),
                app.getPhone()
            )
        )
        threadPool.shutdown()
    }


    val getBookingStateHandler =
        OnTaskCompleted<ArrayList<ArrayList<BookingState>>> { arrayLists ->
            arrayLists?.let { arrayListList ->
                if (arrayListList.size > 0) {
                    // The first inner list holds the bookings. Each one that is not expired and
                    // has a non-empty mvpn gets its own detail request, which
                    // getBookingOrderDetailHandler handles later.
                    arrayListList[0].let { bookingStateList ->
                        for (bookingState in bookingStateList) {
                            if (!bookingState.isExpired) {
                                if (bookingState.mvpn.length > 0) {
                                    val getBookingOrderDetail = GetBookingOrderDetail(
                                        app,
                                        getBookingOrderDetailHandler
                                    )
                                    val threadPool = Executors.newSingleThreadExecutor()
                                    getBookingOrderDetail.executeOnExecutor(
                                        threadPool,
                                        getBookingOrderDetail.Request(
                                            bookingState.type,
                                            bookingState.bookingId.toString()
                                        )
                                    )
                                    threadPool.shutdown()
                                }
                            }
                        }
                    }

                }
                // The second inner list is read only when exactly two lists came back. Its states
                // are matched to rooms by bookId.
                if (arrayListList.size == 2) {
                    arrayListList[1].let { bookingStateList ->
                        for (chatRoomInfoItem in chatRoomList) {
                            for (bookingState in bookingStateList) {
                                if (chatRoomInfoItem.bookId.equals(bookingState.bookingId)) {
                                    // Drop the chat once its booking has been cancelled
                                    if (bookingState.state.contains("取消訂單")) {
                                        // Removes the room from storage, then rebuilds the list in
                                        // the usual order of fetch, sort and setList.
                                        ChatPreferences.removeUnvalidChat(chatRoomInfoItem._wid)
                                        chatRoomList =
                                            ChatPreferences.getHistoryList(
                                                if (isBook) {
                                                    2
                                                } else {
                                                    1
                                                }
                                            )
                                        sortChatRoomList()
                                        chatRoomAdapter.setList(chatRoomList)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Runs after every result, even a null one, so the requested chat still opens when the
            // booking lookup fails.
            startChatRoom()
        }

    fun getMqttInfo(orderData: BookingOrderDetail.OrderData?) {
        if (!MqttManager.getInstance().isConnected && ChatManager.getInstance()
                .getMqttInfoItem() != null && ChatManager.getInstance().getMqttInfoItem()._topic_list != null
        ) {
            MqttManager.getInstance()
        }
        val carInfo = StringBuilder()
        // orderData must not be null here. The car label takes the form "mvpn | <car-no
        // label>carId".
        carInfo.append(orderData!!.mvpn)
        carInfo.append(" | ")
        carInfo.append(app.getString(R.string.car_coming_car_no))
        carInfo.append(orderData.carId)
        // With no MQTT info cached, the topic request waits until GetMqttInfo finishes and runs in
        // its callback. With info cached, it goes out at once.
        if (ChatManager.getInstance().getMqttInfoItem() == null) {
            val getMqttInfo = GetMqttInfo {
                getMqttChatTopic(
                    orderData.workId,
                    orderData.id,
                    orderData.mid,
                    orderData.useTime,
                    orderData.onAddress.display,
                    orderData.offAddress.display,
                    carInfo.toString()
                )
            }
            val threadPool = Executors.newSingleThreadExecutor()
            getMqttInfo.executeOnExecutor(threadPool)
            threadPool.shutdown()
        } else {
            getMqttChatTopic(
                orderData.workId, orderData.id,
                orderData.mid,
                orderData.useTime,
                orderData.onAddress.display,
                orderData.offAddress.display,
                carInfo.toString()
            )
        }
    }

    fun getMqttChatTopic(
        workId: String?,
        bookId: String?,
        mid: String,
        useTime: String?, address: String?, destination: String?, car: String?
    ) {
        // && binds tighter than ||, so a topic is fetched when workId is not null and either no
        // publish topic is stored or the stored one lacks mid. For example, a stored topic "x/m1"
        // with mid "m2" triggers a fetch.
        if (workId != null && ChatPreferences.getPublishTopicWithWid(workId) == null || workId != null && ChatPreferences.getPublishTopicWithWid(
                workId
            ) != null && !ChatPreferences.getPublishTopicWithWid(
                workId
            ).contains(mid)
        ) {
            val getIdMqttChatTopic =
                WidMqttChatTopicGet(
                    app,
                    WidMqttChatTopicGetHandler(workId, bookId, useTime, address, destination, car, mid, this)
                )
            val threadPool = Executors.newSingleThreadExecutor()
            getIdMqttChatTopic.executeOnExecutor(threadPool, getIdMqttChatTopic.Request(workId))
            threadPool.shutdown()
        }
        // Details are written now only when a chat entry for workId already exists. Otherwise the
        // new room is left for the handler.
        if (ChatPreferences.getChatInfoItemWithWid(workId) != null) {
            ChatPreferences.setDetailWithWid(
                workId,
                bookId,
                useTime,
                address,
                destination,
                car
            )
        }
    }

    val getBookingOrderDetailHandler = OnTaskCompleted<BookingOrderDetail> {
        it?.run {
            // Handles only a full detail reply whose car has a non-empty mvpn.
            if (textArrayList != null && orderData != null) {
                if (orderData.mvpn.length > 0) {
                    // Keyed by bookWid. MQTT info and topic are fetched only when no publish topic
                    // is stored for this booking yet.
                    if (ChatPreferences.getPublishTopicWithWid(orderData.bookWid) == null) {
                        getMqttInfo(orderData)
                    }
                    if (ChatPreferences.getChatInfoItemWithWid(orderData.bookWid) != null) {
                        // This path stores the plain address fields, while getMqttInfo passes the
                        // display fields to the topic handler.
                        ChatPreferences.setDetailWithWid(
                            orderData.bookWid,
                            orderData.id,
                            orderData.useTime,
                            orderData.onAddress.address,
                            orderData.offAddress.address,
                            orderData.mvpn + " | " + app.getString(R.string.car_coming_car_no) + orderData.carId
                        )
                    }
                }
            }
        }
    }

    
    fun startChatRoom() {
        // Requires a target wid, some rooms, and a fragment still attached to its activity, since
        // the handler may run after the view is gone.
        if (wid.length > 0 && chatRoomList.isNotEmpty() && activity != null && isAdded) {
            for (chatRoomInfoItem in chatRoomList) {
                if (chatRoomInfoItem._wid.equals(wid)) {
                    chatRoomInfoItem._wid?.let {
                        // In the fromChatRoom case, nothing is launched and the method returns.
                        if (fromChatRoom) {
                            val data = Intent()
                            data.putExtra("wid", chatRoomInfoItem._wid)
                            return@startChatRoom
                        }
                        val intent = Intent(activity, ChatActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("title", chatRoomInfoItem._username)
                        bundle.putString(
                            "wid",
                            chatRoomInfoItem._wid
                        )
                        intent.putExtras(bundle)
                        startActivityForResult(intent, 6)
                    }
                    // Stops after the first matching room, so at most one ChatActivity is started.
                    return
                }
            }
        }
    }

    companion object {
        /**
         * The argument keys must match the ones init reads: isBook, wid and fromChatRoom.
         */
        fun newInstance(isBook: Boolean, wid: String, fromChatRoom: Boolean): ChatRoomListFragment {
            val args = Bundle()
            args.putBoolean("isBook", isBook)
            args.putString("wid", wid)
            args.putBoolean("fromChatRoom", fromChatRoom)
            val fragment = ChatRoomListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
