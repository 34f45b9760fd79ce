/*
 * Shows the signing (billed-account) entries a rider can pay with on the pay-select screen and
 * reports the chosen one through Callback. init reads the arguments built by newInstance, and
 * setCompanyList and getPayList then decide from the pay methods whether bill or e-bill payment
 * exists. If it does, GetEBillList fills signingQRList and setAdapter binds it. Tapping a row
 * either reports a plain pay method at once, or, for payUi 4, resolves a PaySigningBean through
 * SigningListGetV3, trims its tasks, and may fetch negotiation data before toEditSign calls back.
 * The click listener must set selectQRSigningItem before selectedSigning runs, because the async
 * callbacks share it along with signingList and selectedPaySigningBean.
 */
package com.obtetec.gettaxi.Signing

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.obtetec.gettaxi.ActivityTutorialGallery
import com.obtetec.gettaxi.BaseFragment
import com.obtetec.gettaxi.DispatchActivity
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.adapter.PaySelectSigningListAdapter
import com.obtetec.gettaxi.asynctask.GetEBillList
import com.obtetec.gettaxi.asynctask.SigningListGetV3
import com.obtetec.gettaxi.asynctask.SigningNegoCheck
import com.obtetec.gettaxi.asynctask.SigningNegoGet
import com.obtetec.gettaxi.bean.PaySigningBean
import com.obtetec.gettaxi.bean.PpeNegoMsgBean
import com.obtetec.gettaxi.bean.QRSigningItem
import com.obtetec.gettaxi.bean.SigningTask
import com.obtetec.gettaxi.data.Address
import com.obtetec.gettaxi.data.Condition
import com.obtetec.gettaxi.data.MPayMethodItem
import com.obtetec.gettaxi.data.PayMethod
import com.obtetec.gettaxi.data.TutorialGallery
import com.obtetec.gettaxi.databinding.FragmentPaySelectSigningListBinding
import com.obtetec.gettaxi.pay.select.PaySelectActivity
import com.obtetec.util.JDialog

import java.util.ArrayList

/**
 * Must be hosted by PaySelectActivity, because getPayList casts activity to it to enable or
 * disable the signing button.
 */
class PaySelectSigningListFragment : BaseFragment() {
    lateinit var binding: FragmentPaySelectSigningListBinding
    private lateinit var paySelectSigningListAdapter: PaySelectSigningListAdapter
    /**
     * Acts as a cache. Once SigningListGetV3 returns a non-empty list it is kept, and later taps
     * reuse it without another request.
     */
    private var signingList: ArrayList<PaySigningBean>? = ArrayList()
    private var isHaveBill = false
    private var isHaveEBill = false
    /**
     * When true, signing entries from mpaymethod are ignored and getPayList shows the empty-record
     * view instead of the list.
     */
    private var isLockSigning = false
    private var isDispatchCallCar: Boolean? = null
    private var callback: Callback? = null
    private var bankSetting: SharedPreferences? = null

    private var address: Address? = null
    /**
     * Holds the payUi of the e-bill method found by getPayList. toEditSign and updateAddress
     * unwrap it with !!, so it must be non-null by then.
     */
    private var eBillPay: Int? = 0// 電子帳單
    /**
     * Comes from the payUi 3 entry in getPayList, or from selectedCondition on a click. When set,
     * it is appended as the last list row.
     */
    private var billPay: PayMethod? = null
    /**
     * Defaults to -1 when the argument is absent. setAdapter compares it with eBillPay to decide
     * whether to preselect a row.
     */
    private var selectedPaymethodUi = -1

    private var selectQRSigningItem: QRSigningItem? = null
    private var selectedTask: SigningTask? = null
    /**
     * Filled from the arguments in init or by a match in getNegoHandler. toEditSign branches on
     * whether it is null.
     */
    internal var negoMsgBean: PpeNegoMsgBean? =
        null // null 就是不需要議價上下車點

    private var signingQRList: ArrayList<QRSigningItem>? =
        ArrayList()
    /**
     * Overwritten by selectedSigning with the chosen signingNo, so a later setAdapter preselects
     * the newest choice.
     */
    private var selectedSigningId: String? = null // 選中的 signing id
    /**
     * The last bean chosen. selectedSigning compares against it to keep selectedTask when the same
     * signing is tapped again.
     */
    private var selectedPaySigningBean: PaySigningBean? = null
    private var selectedCondition: Condition? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentPaySelectSigningListBinding.inflate(inflater)
        // Binding is inflated first because init can start async loads whose callbacks write to
        // binding views.
        setListener()
        init()
        return binding.root
    }

    private fun setListener() {
        binding.listSigning.setOnItemClickListener { _, position, _ ->
            selectQRSigningItem =
                paySelectSigningListAdapter.getItem(position) as QRSigningItem?
            if (selectQRSigningItem!!.isLock()) {
                JDialog.showDialog(
                    activity, app.getString(R.string.note),
                    selectQRSigningItem!!.lockMsg, -1, app.getString(R.string.understand),
                    UnderstandListener()
                )
                return@setOnItemClickListener
            }

            paySelectSigningListAdapter.setSelectedIndex(selectQRSigningItem!!.ppId)
            // Any row except payUi 4 is reported directly. billPay is looked up in
            // selectedCondition by matching payUi; with no match it keeps the value from
            // getPayList. It must be non-null before the callback.
            if (selectQRSigningItem!!.payUi != 4) {
                if (selectedCondition != null) {
                    for (x in 0 until selectedCondition!!.payMethod.size) {
                        if (selectQRSigningItem!!.payUi == selectedCondition!!.payMethod[x].payUi) {
                            billPay = selectedCondition!!.payMethod[x]
                            break
                        }
                    }
                }
                if (callback != null) {
                    // The last argument is always false here, because this branch only runs when
                    // payUi is not 4.
                    callback!!.callback(
                        billPay!!.payUi, null, null,
                        null, selectQRSigningItem!!.payUi == 4
                    )
                }
            } else {
                // The e-bill path. If the bean list is cached, selectedSigning runs at once;
                // otherwise it runs after the request returns.
                getSigningListV3("")
            }
        }
        binding.btnCallTaxi.setOnClickListener {
            // The two call-car buttons differ only in the third argument: false here, true for the
            // prepay button.
            activity.toCallCar(activity, address, false, 4, null)
        }

        binding.btnCallPrepayTaxi.setOnClickListener {
            activity.toCallCar(activity, address, true, 4, null)
        }

        binding.btnInfo.setOnClickListener {
            // Opens the tutorial gallery with a single e-bill info image, passed as a Serializable
            // list under "help_gallery".
            val myHelpList = ArrayList<TutorialGallery>()
            myHelpList.add(TutorialGallery(activity.getDrawable(R.drawable.ic_ebill_info)))
            val helpIntent = Intent(activity, ActivityTutorialGallery::class.java)
            val helpBundle = Bundle()
            helpBundle.putSerializable("help_gallery", myHelpList)
            helpIntent.putExtras(helpBundle)
            startActivity(helpIntent)
        }
        binding.btnGetEbill.setOnClickListener {
            val getEbillFragment = PaySelectSigningListGetEbillFragment()
            activity.startFragment(
                getEbillFragment, "", true
            )
            // The callback is attached right after the fragment starts, so GetEbillCallBack can
            // reach this fragment once the user acts there.
            getEbillFragment.setCallBack(GetEbillCallBack(this))
        }
    }

    private fun init() {
        bankSetting = activity.getSharedPreferences("BankSetting", Context.MODE_PRIVATE)
        val bundle = arguments
        // Arguments are required; newInstance always supplies them. The selected pay UI falls back
        // to -1.
        selectedPaymethodUi = bundle!!.getInt("selectedPaymethodUi", -1)
        // The task comes from the static DispatchActivity.dispatchInfo and becomes null if
        // dispatchInfo, its signing or the signingTask is missing.
        selectedTask = if (DispatchActivity.dispatchInfo != null) {
            if (DispatchActivity.dispatchInfo.signing != null) {
                if (DispatchActivity.dispatchInfo.signing.signingTask != null) DispatchActivity.dispatchInfo.signing.signingTask else null
            } else {
                null
            }
        } else {
            null
        }
        selectedSigningId = bundle.getString("selectedSigningId", "")
        if (bundle.containsKey("selectedCondition")) {
            selectedCondition = bundle.getSerializable("selectedCondition") as Condition?
        }
        negoMsgBean =
            if (bundle.containsKey("nego")) bundle.getSerializable("nego") as PpeNegoMsgBean? else null
        // Stores the saved boolean, which is false when the key is absent.
        isDispatchCallCar =
            if (bundle.getBoolean("isDispatchCallCar")) java.lang.Boolean.valueOf(bundle.getBoolean("isDispatchCallCar")) else false
        setCompanyList()
    }

    fun setCompanyList() {
        val bundle = arguments
        // Guests get only the login/register hint; no pay methods or signing lists are loaded.
        val isGuest = app.memberProfile.isGuest
        if (!isGuest) {
            isLockSigning = if (bundle!!.containsKey("isLockSigning")) {
                bundle.getBoolean("isLockSigning", false)
            } else {
                false
            }
            // paymethod takes precedence over mpaymethod. newInstance puts both keys even when
            // null, so the null check is what decides. If neither list is present, the fragment
            // finishes.
            if (bundle.containsKey("paymethod") && bundle.getSerializable("paymethod") as ArrayList<PayMethod>? != null) {
                getPayList(
                    bundle.getSerializable("paymethod") as ArrayList<PayMethod>?,
                    null
                )
            } else if (bundle.containsKey("mpaymethod") && bundle.getSerializable("mpaymethod") as ArrayList<MPayMethodItem>? != null) {
                getPayList(
                    null,
                    bundle.getSerializable("mpaymethod") as ArrayList<MPayMethodItem>?
                )
            } else {
                finish()
            }
        } else {
            binding.textTitle.visibility = View.VISIBLE
            binding.textTitle.text = app.getString(R.string.login_register_hint)
        }
    }

    fun getPayList(
        payList: ArrayList<PayMethod>?,
        mPayList: ArrayList<MPayMethodItem>?
    ) {
        if (payList != null && payList.size > 0) {
            for (payMethod in payList) {
                // payUi 3 marks a bill method and payUi 4 marks an e-bill method. If several
                // match, the last one in the list wins.
                when (payMethod.payUi) {
                    3 -> {
                        isHaveBill = true
                        billPay = payMethod
                    }
                    4 -> {
                        isHaveEBill = true
                        eBillPay = payMethod.payUi
                    }
                }
            }
        }
        if (mPayList != null && mPayList.size > 0) {
            for (i in mPayList.indices) {
                // Only items with mType 3 and mCode "signing" count as e-bill, and only while
                // signing is not locked.
                if (mPayList[i].getmType() == 3 && mPayList[i].getmCode() == "signing") {
                    if (!isLockSigning) {
                        isHaveEBill = true
                        eBillPay = mPayList[i].payUi
                    }
                }
            }
        }

        // Example: a payList holding only a payUi 3 entry, with no lock, shows the list and starts
        // both loads. A lock or no bill method shows the empty record and disables the activity's
        // signing button.
        if (!isLockSigning && (isHaveBill || isHaveEBill)) {
            binding.textPointNoneRecord.visibility = View.GONE
            binding.layoutCallTaxi.visibility = View.GONE
            binding.textTitle.visibility = View.VISIBLE
            binding.layoutGetEbill.visibility = View.VISIBLE
            (activity as PaySelectActivity).setSigningBtnComplete(true)
            // Called here only to prefetch and cache signingList. selectQRSigningItem is still
            // null, so selectedSigning does nothing yet.
            getSigningListV3("")
            //記住上一次選的
            getSigningList()
        } else {
            binding.textPointNoneRecord.visibility = View.VISIBLE
            binding.textTitle.visibility = View.GONE
            (activity as PaySelectActivity).setSigningBtnComplete(false)
        }
    }

    internal fun getSigningList() {
        // The response is a list of lists. Only index 0 and, when present, index 2 feed the list;
        // index 1 is never read.
        GetEBillList(app, object : OnTaskCompleted<java.util.ArrayList<java.util.ArrayList<QRSigningItem>>> {
            override fun onTaskCompleted(response: java.util.ArrayList<java.util.ArrayList<QRSigningItem>>?) {
                if (response != null) {
                    // The list is cleared first, so calling this again replaces the rows instead
                    // of duplicating them.
                    signingQRList!!.clear()
                    if (response.size > 0)
                        signingQRList!!.addAll(response[0])
                    if (response.size >= 3) {
                        if(response[2].size > 0){
                            signingQRList!!.addAll(response[2])
                        }
                    }
                    // This runs before the bill row is appended, so a list holding only billPay
                    // still shows the get-e-bill hint and hides the info button.
                    if (signingList != null && signingQRList!!.size == 0) {
                        binding.textTitle.text = app.getString(R.string.esigning_bill_select_signing_getebill_hint)
                        binding.btnInfo.visibility = View.GONE
                    } else {
                        binding.btnInfo.visibility = View.VISIBLE
                    }
                    if (billPay != null) {
                        signingQRList!!.add(
                            QRSigningItem(billPay)
                        )
                    }
                    setAdapter()
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOf())
    }

    /**
     * A new adapter is built on every call. If signingQRList is empty, the previous adapter stays
     * in place.
     */
    fun setAdapter() {
        val isSelectData = selectedSigningId
        if (signingQRList != null && signingQRList!!.size > 0) {
            paySelectSigningListAdapter = PaySelectSigningListAdapter(
                activity,
                signingQRList,
                selectedPaymethodUi,
                if (eBillPay != null && selectedPaymethodUi == eBillPay) selectedSigningId else ""
            )
            binding.listSigning.adapter = paySelectSigningListAdapter
            // The loop checks every row, so if several rows share the id the view ends scrolled to
            // the last one.
            if (isSelectData != null && isSelectData.isNotEmpty()) {
                for (i in signingQRList!!.indices) {
                    if (signingQRList!![i].ppId == selectedSigningId) {
                        binding.listSigning.scrollToPosition(i)
                    }
                }
            }

        }
    }

    private fun getSigningListV3(billType: String) {
        // A cached non-empty list skips the network, and billType then has no effect.
        if (signingList != null && signingList!!.size > 0) {
            selectedSigning()
        } else {
            val request =
                SigningListGetV3(
                    app,
                    object : OnTaskCompleted<java.util.ArrayList<PaySigningBean>?> {
                        override fun onTaskCompleted(paySigningBeans: ArrayList<PaySigningBean>?) {
                            // A null or empty response leaves state unchanged and never reaches
                            // the callback, so the tap has no result.
                            if (paySigningBeans != null && paySigningBeans.size > 0) {
                                signingList = paySigningBeans
                                selectedSigning()
                            }
                        }
                    })
            request.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                request.Request(billType, "")
            )
        }
    }

    fun selectedSigning() {
        if (signingList != null && signingList!!.size > 0 && selectQRSigningItem != null) {
            // The bean is matched by company id. With no matching company the method returns
            // silently.
            val paySigningBean =
                signingList!!
                    .firstOrNull { it.companyId == selectQRSigningItem!!.ppeComId }
            if (paySigningBean == null) return
            // This writes into the cached bean itself, so signingNo and the task removals below
            // persist for later selections of the same company.
            val previousSigningNo = selectedPaySigningBean?.signingNo
            paySigningBean.signingNo = selectQRSigningItem!!.ppId
            // The dispatch task is restored only when the same signing number is chosen again. The
            // default-task step below can still replace it.
            if (selectedPaySigningBean != null && previousSigningNo == selectQRSigningItem!!.ppId) {
                paySigningBean.signingTask = selectedTask
            }
            selectedPaySigningBean = paySigningBean
            selectedPaySigningBean!!.setLock(selectQRSigningItem!!.isLock)
            selectedPaySigningBean!!.lockMsg = selectQRSigningItem!!.lockMsg
            selectedPaySigningBean!!.setLockEnable(selectQRSigningItem!!.isLockEnable)

            selectedSigningId = paySigningBean.signingNo
            // A taskId of 0, or a taskName containing the literal checked here, keeps every task.
            // Otherwise only tasks with the item's taskId survive.
            if (selectQRSigningItem!!.taskId != 0) {
                if (!selectQRSigningItem!!.taskName.contains("無限制")) {
                    if (paySigningBean.task != null && paySigningBean.task.size > 0) {
                        // 移除不要的 task
                        val iterator =
                            paySigningBean.task.iterator()
                        while (iterator
                                .hasNext()
                        ) {
                            val signingTask = iterator.next()
                            if (signingTask.taskId != selectQRSigningItem!!.taskId) iterator.remove()
                        }
                    }
                }
            }
            //預設專用
            if (selectedPaySigningBean?.task != null && selectedPaySigningBean?.task!!.size > 0) {
                selectedPaySigningBean!!.signingTask = selectedPaySigningBean!!.getTask(0)
            }
            // A non-empty price other than "0" means negotiation data is fetched before calling
            // back. Otherwise the result goes out immediately.
            if (selectQRSigningItem!!.negoPrice != null && selectQRSigningItem!!.negoPrice.isNotEmpty() && !selectQRSigningItem!!
                    .negoPrice
                    .equals("0")
            ) {
                getNegoList()
            } else {
                toEditSign()
            }
        }
    }

    fun getNegoList() {
        // Looks up negotiation entries by the selected bean's signingNo, so selectedSigning must
        // have set selectedPaySigningBean first.
        val negoGet: AsyncTask<String, Void, ArrayList<PpeNegoMsgBean>> =
            SigningNegoGet(app, getNegoHandler)
        negoGet.executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            selectedPaySigningBean!!.signingNo
        )
    }

    private val getNegoHandler: OnTaskCompleted<ArrayList<PpeNegoMsgBean>?> = OnTaskCompleted<java.util.ArrayList<PpeNegoMsgBean>?> { negoList: ArrayList<PpeNegoMsgBean>? ->
        /**
         * 判斷 是否 有選到議價
         */
        if (negoList != null && negoList.size > 0) //判斷 是否 有選到議價
        {
            // For QR-paper signings, SigningNegoCheck and NegoCheckCallback handle the rest of the
            // flow instead of this handler.
            if (selectedPaySigningBean!!.isQRPaper) {
                val check = SigningNegoCheck(app, NegoCheckCallback(negoList, this@PaySelectSigningListFragment))
                check.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    check.Request(selectedPaySigningBean!!.signingNo)
                )
            } else {
                for (x in negoList.indices) {
                    // An entry matches only when pickup address, drop-off address and price all
                    // equal the tapped item's values.
                    if (selectQRSigningItem != null && selectQRSigningItem!!.negoOnAddr
                            .equals(negoList[x].on_addr) && selectQRSigningItem!!.negoOFAddr
                            .equals(negoList[x].of_addr) && selectQRSigningItem!!.negoPrice
                            .equals(negoList[x].price)
                    ) {
                        negoMsgBean = negoList[x]
                        break
                    }
                }
                toEditSign()
            }
        } else {
            // With no entries, toEditSign uses whatever negoMsgBean already holds, which may come
            // from the arguments.
            toEditSign()
        }
    }

    fun toEditSign() {
        // With negotiation data, the callback also receives the addresses it carries; without it,
        // only the pay method and bean are sent.
        if (negoMsgBean != null) {
            updateAddress()
        } else {
            if (callback != null) {
                callback!!.callback(eBillPay!!, selectedPaySigningBean, null, null, true)
            }
        }
    }

    private fun updateAddress() {
        // Pickup is added before drop-off. An address is kept only if it is non-null, has
        // non-empty display text and a location, so the list holds zero to two entries.
        val oldAddressList = ArrayList<Address>()
        if (negoMsgBean!!.onAddress != null && negoMsgBean!!.onAddress.display.isNotEmpty() && negoMsgBean!!.onAddress
                .location != null
        ) {
            oldAddressList.add(0, negoMsgBean!!.onAddress)
        }
        if (negoMsgBean!!.ofAddress != null && negoMsgBean!!.ofAddress.display.isNotEmpty() && negoMsgBean!!.ofAddress
                .location != null
        ) {
            oldAddressList.add(oldAddressList.size, negoMsgBean!!.ofAddress)
        }
        if (callback != null) {
            callback!!.callback(
                eBillPay!!,
                selectedPaySigningBean,
                negoMsgBean,
                oldAddressList,
                true
            )
        }
    }

    /**
     * Must be set before the user picks a row; every result path skips the callback when it is
     * null.
     */
    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /**
     * paymethod is a payUi value. isEbill is true on every path through toEditSign and false for
     * direct pay-method rows.
     */
    interface Callback {
        fun callback(
            paymethod: Int,
            response: PaySigningBean?,
            negoMsgBean: PpeNegoMsgBean?,
            point: ArrayList<Address>?,
            isEbill: Boolean
        )
    }

    companion object {
        fun newInstance(
            paymethod: ArrayList<PayMethod>?,
            mPayMethodList: ArrayList<MPayMethodItem>?,
            selectedPaymethodUi: Int,
            isLockSigning: Boolean,
            selectedSigningId: String,
            negoMsgBean: PpeNegoMsgBean?,
            isDispatchCallCar: Boolean,
            selectedCondition: Condition?
        ): PaySelectSigningListFragment {
            val bundle = Bundle()
            // Both lists are stored even when null, so setCompanyList decides by their values
            // rather than by key presence.
            bundle.putSerializable("paymethod", paymethod)
            bundle.putSerializable("mpaymethod", mPayMethodList)
            bundle.putInt("selectedPaymethodUi", selectedPaymethodUi)
            bundle.putBoolean("isLockSigning", isLockSigning)
            bundle.putString("selectedSigningId", selectedSigningId)
            bundle.putSerializable("nego", negoMsgBean)
            bundle.putBoolean("isDispatchCallCar", isDispatchCallCar)
            bundle.putSerializable("selectedCondition", selectedCondition)
            val fragment = PaySelectSigningListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
