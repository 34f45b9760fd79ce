/*
 * Lists push-notification records kept in PayDB and prunes stale ones. On each resume it reloads
 * the records, drops any older than an hour and binds a fresh adapter. It then asks the server for
 * booking orders. When the reply has no undone orders, records whose pageId is "bookingstatelist"
 * are deleted from the store and the list is reloaded. Tapping a row marks it seen in both the
 * database and the adapter, and toggles its selection. Every database access opens and closes its
 * own PayDB around one call.
 */
package com.obtetec.gettaxi.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obtetec.gettaxi.BaseFragment
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.adapter.NotificationAdapter
import com.obtetec.gettaxi.asynctask.GetBookingOrder
import com.obtetec.gettaxi.bean.PushRecBean
import com.obtetec.gettaxi.data.BookingState
import com.obtetec.gettaxi.pay.PayDB
import com.obtetec.util.ClickableRecyclerView
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.Executors

class MenuNotifyTab : BaseFragment() {
    var listNotification: ClickableRecyclerView? = null
    /**
     * Replaced wholesale by setNotificationList. filterDoneBookingOrder reads it, so it must be
     * loaded first, and onResume ensures this by calling setNotificationList before init.
     */
    lateinit var notificationList: ArrayList<PushRecBean>
    /**
     * Holds the first inner list of the booking reply, or an empty list when the reply has no
     * inner lists.
     */
    lateinit var undoneOrderList: ArrayList<BookingState>
    var notificationAdapter: NotificationAdapter? = null
    var getBookingOrder: GetBookingOrder? = null
    private val bookingExecutor = Executors.newSingleThreadExecutor()

    /**
     * 取得訂單狀態未完成的列表。
     */
    val getBookingStateHandler: OnTaskCompleted<ArrayList<ArrayList<BookingState>>> =
        object : OnTaskCompleted<ArrayList<ArrayList<BookingState>>> {
            // A null reply does nothing. A non-null reply always runs filterDoneBookingOrder,
            // which reloads the list even when nothing is deleted.
            override fun onTaskCompleted(BookingStateLists: ArrayList<ArrayList<BookingState>>?) {
                if (BookingStateLists != null) {
                    undoneOrderList = ArrayList()
                    if (BookingStateLists.isNotEmpty()) {
                        // Only the first inner list counts as undone orders and later lists are
                        // ignored. So [[a],[b]] gives one undone order and no deletion.
                        undoneOrderList = BookingStateLists[0]
                    }
                    filterDoneBookingOrder()
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_menu_notification_log, container, false)
        findView(view)
        setListener()
        return super.onCreateView(view)
    }

    override fun onResume() {
        super.onResume()
        // Order matters here: the notification list must exist before the booking reply calls
        // filterDoneBookingOrder.
        setNotificationList()
        init()
    }

    override fun onDestroy() {
        bookingExecutor.shutdown()
        super.onDestroy()
    }

    private fun findView(root: View) {
        listNotification = root.findViewById(R.id.list_notification)
    }

    private fun setListener() {
        listNotification?.setOnItemClickListener(
            object : ClickableRecyclerView.OnItemClickListener {
                override fun onClick(parent: View?, position: Int, id: Int) {
                    // For an unread row, the seen flag is written to the database first and then
                    // set on the same bean, which is redrawn. Later reloads from PayDB therefore
                    // keep it read. Rows already read skip the database entirely.
                    if (!(notificationAdapter!!.getItem(position) as PushRecBean).isReaded) {
                        val payDB = PayDB(activity)
                        payDB.open()
                        payDB.setNotificationStatusSeen((notificationAdapter!!.getItem(position) as PushRecBean).notifyId)
                        payDB.close()
                        val pushRecBean =
                            notificationAdapter!!.getItem(position) as PushRecBean
                        pushRecBean.isReaded = true
                        notificationAdapter!!.notifyItemChanged(position, pushRecBean)
                    }
                    // Tapping the selected row again clears the selection with -1, and tapping
                    // another row moves the selection there.
                    if (notificationAdapter!!.selectedPosition == position) {
                        notificationAdapter?.setSelected(-1)
                    } else {
                        notificationAdapter?.setSelected(position)
                    }
                }
            })
    }

    private fun init() {
        getBookingState()
    }

    fun setNotificationList() {
        val payDB = PayDB(activity)
        payDB.open()
        notificationList = payDB.pushRecList
        payDB.close()
        // Expired records leave both the store and this list before the adapter is built from it.
        filterExpireRecord(notificationList)

        notificationAdapter = NotificationAdapter(app, activity, notificationList)
        listNotification!!.adapter = notificationAdapter
    }

    /**
     * 沒有未完成的訂單時，刪除訂單狀態的推播紀錄，再重新載入列表
     */
    fun filterDoneBookingOrder() {
        // Deletion happens only when there are no undone orders. Even one undone order keeps every
        // booking-state record.
        if (undoneOrderList.size == 0) {
            val iterator = notificationList.iterator()
            while (iterator.hasNext()) {
                val pushRecBean = iterator.next()
                if (pushRecBean.pageId != null && java.lang.Boolean.valueOf(
                        pushRecBean.pageId
                            .equals("bookingstatelist")
                    )
                ) {
                    // Deletes only from the database and the in-memory list still holds the row.
                    // The setNotificationList call below reloads from the store, which drops it.
                    deletePushRecBean(pushRecBean)
                }
            } // end of iterator while
        }
        // Runs in both branches so the list always reflects the database after any deletion.
        setNotificationList()
    }

    /**
     * 取得約車訂單列表，完成後比對並刪除訂單狀態的推播紀錄
     */
    fun getBookingState() {
        getBookingOrder = GetBookingOrder(app, getBookingStateHandler)
        // Each call starts the task on the fragment's single-thread executor with appTypeNew and
        // the phone from app. The reply arrives in getBookingStateHandler.
        getBookingOrder!!.executeOnExecutor(
            bookingExecutor,
            getBookingOrder!!.Request(app.getString(R.string.appTypeNew), app.getPhone())
        )
    }

    /**
     * 刪除儲存文字
     *
     * @param pushRecBean 儲存資料載體
     */
    fun deletePushRecBean(pushRecBean: PushRecBean) {
        val payDB = PayDB(activity)
        payDB.open()
        payDB.deletePushRec(pushRecBean.notifyId)
        payDB.close()
    }

    /**
     * 儲存文字後，一小時過期後被刪除
     *
     * @param pushList 文字列表
     */
    private fun filterExpireRecord(pushList: ArrayList<PushRecBean>) {
        val it = pushList.iterator()
        while (it.hasNext()) {
            val pushRecBean = it.next()
            // Records with a null or empty saveTime are kept without any age check.
            if (pushRecBean.saveTime != null && pushRecBean.saveTime.isNotEmpty()) {
                val myFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                try {
                    // A date that fails to parse is logged and the record is kept.
                    val inputDate = myFormat.parse(pushRecBean.date)
                    val curDate = Calendar.getInstance().time.time
                    val pushDate = inputDate.time
                    // 3600000 ms is one hour. A record stamped 10:00:00 is deleted at or after
                    // 11:00:00 and kept at 10:59:59.
                    if (curDate - pushDate >= 3600000L) {
                        val payDB = PayDB(activity)
                        payDB.open()
                        payDB.deletePushRec(pushRecBean.notifyId)
                        payDB.close()
                        // Removing through the iterator lets the loop drop entries from the same
                        // list it is walking without a ConcurrentModificationException.
                        it.remove()
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
