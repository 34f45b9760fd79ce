/*
 * Shows a two-tab screen: tab 0 holds a PaySelectSigningListFragment for choosing a payment
 * method, and tab 1 holds the shared EditSigningFragment. newInstance packs every input into the
 * arguments, and onCreateView unpacks them in init, which builds the tabs and then scans the
 * payment methods. The list fragment's callback does one of two things: if it gets no signing
 * bean, it writes a result into the host activity's intent and calls finish(); otherwise it stores
 * the bean and moves to tab 1. Moving to tab 1 is allowed only when selectedPaymethodUi equals
 * findeBillUi's value. When isLockSigning is set, no tab listener or pager adapter is installed.
 */
package com.obtetec.gettaxi.Signing

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.google.android.material.tabs.TabLayout
import com.obtetec.gettaxi.BaseFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.bean.PaySigningBean
import com.obtetec.gettaxi.bean.PpeNegoMsgBean
import com.obtetec.gettaxi.data.Address
import com.obtetec.gettaxi.data.Condition
import com.obtetec.gettaxi.data.MPayMethodItem
import com.obtetec.gettaxi.data.PayMethod
import com.obtetec.gettaxi.databinding.FragmentPaySelectSigningBinding
import com.obtetec.gettaxi.pay.select.PaySelectActivity
import com.obtetec.util.JDialog

import java.util.ArrayList

/**
 * Hosts the tab/pager pair; the fields below are copied from the arguments and later overwritten
 * by selectedEditSigningTab.
 */
class PaySelectSigningFragment : BaseFragment() {
    lateinit var binding: FragmentPaySelectSigningBinding

    private var point: ArrayList<Address>? = null
    private var paymethod: ArrayList<PayMethod>? = null
    private var mpaymethod: ArrayList<MPayMethodItem>? = null
    /**
     * -1 means nothing is selected; the tab 1 guard compares this value against findeBillUi.
     */
    private var selectedPaymethodUi: Int = -1
    /**
     * Filled by getBillPay from the entry whose payUi is 4, and passed to page 1 under "pay".
     */
    private var ebillPay: PayMethod? = null
    /**
     * Filled by getBillPay from the entry whose payUi is 3.
     */
    private var billPay: PayMethod? = null
    /**
     * Set only as a side effect of findeBillUi when it finds a payUi 4 entry.
     */
    private var selectedPaymethod : PayMethod? = null
    private var isLockSigning = false
    private var paySigningBean: PaySigningBean? = null
    private var negoMsgBean: PpeNegoMsgBean? = null
    private var isPreFare = false
    private var isBooking = false
    private var isOriginLock = false
    private var isDestLock = false
    private var isDispatchCallCar = false
    private var selectedCondition : Condition? = null
    private var toSigningTab = false
    /**
     * Created once, so the complete button calls complete() on the same object that the adapter
     * hands out for page 1.
     */
    var editSigningFragment = EditSigningFragment()

    companion object {
        // Helper method
        fun newInstance(
            point: ArrayList<Address>?,
            paymethod: java.util.ArrayList<PayMethod>?,
            mPayMethodList: ArrayList<MPayMethodItem>?,
            selectedPaymethodUi: Int,
            isLockSigning : Boolean,
            toSigningTab: Boolean,
            paySigningBean: PaySigningBean?,
            negoMsgBean: PpeNegoMsgBean?,
            isPreFare: Boolean,
            isBooking : Boolean,
            isOriginLock : Boolean,
            isDestLock : Boolean,
            isDispatchCallCar : Boolean,
            selectedCondition : Condition?
        ): PaySelectSigningFragment {
            // Inputs travel through the arguments Bundle rather than constructor fields, so the
            // framework keeps them when it recreates the fragment.
            val fragment = PaySelectSigningFragment()
            val bundle = Bundle()
            bundle.putSerializable("point", point)
            bundle.putSerializable("paymethod", paymethod)
            bundle.putSerializable("mpaymethod", mPayMethodList)
            bundle.putInt("selectedPaymethodUi", selectedPaymethodUi)
            bundle.putBoolean("isLockSigning", isLockSigning)
            bundle.putBoolean("isPreFare", isPreFare)
            bundle.putBoolean("isBooking", isBooking)
            bundle.putBoolean("isOriginLock", isOriginLock)
            bundle.putBoolean("isDestLock", isDestLock)
            bundle.putBoolean("isDispatchCallCar", isDispatchCallCar)
            bundle.putBoolean("toSigningTab", toSigningTab)
            bundle.putSerializable("paySigningBean", paySigningBean)
            // Stored under "nego", the key that init reads it back from.
            bundle.putSerializable("nego", negoMsgBean)
            bundle.putSerializable("selectedCondition", selectedCondition)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without the parent container; the returned root is attached by the fragment
        // framework.
        binding = FragmentPaySelectSigningBinding.inflate(inflater)
        // The listener reads the selected tab only at click time, so it can be wired before init
        // builds the tabs.
        setListener()
        init()
        return binding.root
    }

    private fun setListener() {
        binding.btnComplete.setOnClickListener {
            // On tab 1 the click is passed to the edit page; from any other tab, selecting tab 1
            // goes through the eSigning guard in initTab.
            if (binding.tabLayout.selectedTabPosition==1) {
                editSigningFragment.complete()
            }else{
                binding.tabLayout.getTabAt(1)!!.select()
            }
        }
    }

    private fun init() {
        val arg = arguments
        // Throws if the fragment was built without arguments, so it must be created through
        // newInstance.
        selectedPaymethodUi = arg!!.getInt("selectedPaymethodUi", -1)
        point = arg.getSerializable("point") as ArrayList<Address>?
        paymethod = arg.getSerializable("paymethod") as ArrayList<PayMethod>?
        mpaymethod = arg.getSerializable("mpaymethod") as ArrayList<MPayMethodItem>?
        isLockSigning = if (arg.containsKey("isLockSigning")){
            // Both branches give false when the key is absent.
            arg.getBoolean("isLockSigning", false)
        }else false
        toSigningTab = if (arg.containsKey("toSigningTab")){
            arg.getBoolean("toSigningTab", false)
        }else false
        paySigningBean = if (arg.containsKey("paySigningBean")) {
            arg.getSerializable("paySigningBean") as PaySigningBean?
        }else {
            null
        }

        negoMsgBean = if (arg.containsKey("paySigningBean")) {
            arg.getSerializable("nego") as PpeNegoMsgBean?
        }else {
            null
        }

        // Missing flags default to false.
        isPreFare = arg.getBoolean("isPreFare", false)
        isBooking = arg.getBoolean("isBooking", false)
        isOriginLock = arg.getBoolean("isOriginLock", false)
        isDestLock = arg.getBoolean("isDestLock", false)
        isDispatchCallCar = arg.getBoolean("isDispatchCallCar", false)
        // selectedCondition keeps its previous value, null on first creation, when the key is
        // absent.
        if (arg.containsKey("selectedCondition")) {
            selectedCondition = arg.getSerializable("selectedCondition") as Condition?
        }
        childFragmentManager.fragments.filterIsInstance<EditSigningFragment>().firstOrNull()?.let { editSigningFragment = it }
        initTab()
        // Scans the incoming list for the payUi 3 and payUi 4 entries.
        getBillPay(paymethod)
    }

    private fun initTab() {
        // Skips all view work when the fragment is detached, for example when a late callback
        // calls selectedEditSigningTab.
        if (!isAdded) return
        // In locked mode this whole block is skipped, so neither the listener nor the pager
        // adapter is installed.
        if (!isLockSigning) {
            binding.tabLayout.clearOnTabSelectedListeners()
            binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    if (tab.position == 1) {
                        // Example: if paymethod contains an entry with payUi 4, findeBillUi
                        // returns 4, so tab 1 opens only when selectedPaymethodUi is 4; otherwise
                        // the note dialog appears.
                        if (selectedPaymethodUi != findeBillUi(paymethod, mpaymethod)) {
                            JDialog.showDialog(
                                activity,
                                app.getString(R.string.note),
                                app.getString(R.string.esigning_not_selected),
                                -1,
                                *arrayOf<Any>(app.getString(R.string.iknow),
                                    DialogInterface.OnClickListener() { dialog, which ->
                                        binding.tabLayout.getTabAt(0)!!.select()
                                        // The dialog's button first reselects tab 0, so the tab
                                        // strip returns to the list page.
                                        dialog.dismiss()
                                    }))
                            // Returning here skips setCurrentItem, so the pager stays on page 0
                            // while the dialog is showing.
                            return
                        }
                    }
                    binding.viewPager.setCurrentItem(tab.position)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}

            })

            // Swiping is off, so the pager changes pages only through the tab listener and its
            // guard.
            binding.viewPager.isUserInputEnabled = false
            // Passing this fragment ties the pages to its child FragmentManager and lifecycle.
            binding.viewPager.adapter = object : FragmentStateAdapter(this@PaySelectSigningFragment) {

                override fun getItemCount(): Int {
                    return 2
                }

                override fun createFragment(position: Int): Fragment {
                    when (position) {
                        0 -> {
                            // Gives the list the current signing number, or an empty string when
                            // there is no signing bean.
                            val fragment = PaySelectSigningListFragment.newInstance(
                                paymethod,
                                mpaymethod,
                                selectedPaymethodUi,
                                isLockSigning,
                                (if (paySigningBean != null) paySigningBean!!.signingNo else "")!!,
                                negoMsgBean,
                                isDispatchCallCar,
                                selectedCondition
                            )
                            fragment.setCallback(object : PaySelectSigningListFragment.Callback {
                                override fun callback(
                                    selectedPaymethodUi: Int,
                                    paySigningBean: PaySigningBean?,
                                    negoMsgBean: PpeNegoMsgBean?,
                                    point: ArrayList<Address>?,
                                    isEbill: Boolean
                                ) {
                                    // With no signing bean the choice is final and is returned at
                                    // once; with a bean the user continues to the edit page.
                                    if (paySigningBean == null) {
                                        setResult(selectedPaymethodUi, null,null,isEbill)
                                    } else {
                                        selectedEditSigningTab(paySigningBean, negoMsgBean, selectedPaymethodUi, point)
                                    }
                                }
                            })
                            return fragment
                        }
                        1 -> {
                            // Page 1 receives a copy of this fragment's state plus the eBill payUi
                            // found by findeBillUi.
                            val bundle = Bundle()
                            bundle.putBoolean("isQRSigning", true)
                            bundle.putSerializable("signing", if (isLockSigning) null else paySigningBean)
                            bundle.putSerializable("nego", negoMsgBean)
                            bundle.putInt("carpool_mode", 0)
                            bundle.putBoolean("isPreFare", isPreFare)
                            bundle.putBoolean("isBooking", isBooking)
                            bundle.putBoolean("isOriginLock", isOriginLock)
                            bundle.putBoolean("isDestLock", isDestLock)
                            bundle.putBoolean("isLockSigning", isLockSigning)
                            bundle.putBoolean("toSigningTab", toSigningTab)
                            bundle.putBoolean("isDispatchCallCar", isDispatchCallCar)
                            bundle.putInt("paymethod", findeBillUi(paymethod, mpaymethod))
                            // "pay" and "selectedCondition" are added only when a non-empty
                            // paymethod list was passed in.
                            if (paymethod != null && paymethod!!.size > 0) {
                                bundle.putSerializable("pay", ebillPay)
                                bundle.putSerializable("selectedCondition", selectedCondition)
                            }
                            bundle.putSerializable("point", point)
                            // The same instance is returned each time, and its arguments are
                            // replaced with the current state.
                            editSigningFragment.arguments = bundle
                            return editSigningFragment
                        }
                    }
                    // Never reached while getItemCount is 2.
                    return androidx.fragment.app.Fragment()
                }
            }

            // Opens on tab 0 unless toSigningTab asks for tab 1; selecting tab 1 still goes
            // through the guard.
            var number = 0
            if (toSigningTab) {
                number = 1
            }
            val tab: TabLayout.Tab? = binding.tabLayout.getTabAt(number)
            tab!!.select()
        }

        // Only the alpha changes here; setBtnComplete is what also toggles isEnabled.
        binding.btnComplete.alpha = if (isLockSigning) 0.3f else 1f
    }

    /**
     * Writes the result into the host activity's own intent with RESULT_OK; welfare and offset are
     * always written as null.
     */
    fun setResult(selectedPaymethodUi: Int, paySigningBean: PaySigningBean?, negoMsgBean: PpeNegoMsgBean?,isEbill:Boolean){
        val intent = activity!!.intent
        val bundle = Bundle()
        bundle.putInt("paymethod", selectedPaymethodUi)
        bundle.putSerializable("signing", paySigningBean)
        bundle.putSerializable("nego", negoMsgBean)
        bundle.putSerializable("selectedWelfare", null)
        bundle.putSerializable("selectedOffset", null)
        // The cast throws if the host is not a PaySelectActivity; modeSwitch is copied only when
        // it is non-empty.
        val modeSwitch = (activity as PaySelectActivity).modeSwitch ?: null
        if(modeSwitch != null && modeSwitch.isNotEmpty()){
            bundle.putString("modeSwitch" , modeSwitch)
        }
        intent.putExtras(bundle)
        activity!!.setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun selectedEditSigningTab(
        paySigningBean: PaySigningBean?,
        negoMsgBean: PpeNegoMsgBean?,
        selectedPaymethodUi: Int,
        point: ArrayList<Address>?
    ) {
        // Saves the list page's choice and then rebuilds the tabs through initTab, so page 1's
        // bundle is created from the updated fields.
        if (!isAdded) return
        this.paySigningBean = paySigningBean
        this.negoMsgBean = negoMsgBean
        this.selectedPaymethodUi = selectedPaymethodUi
        // A null point keeps the address list already held.
        if(point!=null){
            this.point = point
        }
        initTab()
        // This selection passes through the same guard as a manual tap on tab 1.
        binding.tabLayout.getTabAt(1)!!.select()
    }

    /**
     * Scans the whole list, so the last entry with payUi 3 or 4 wins; a null or empty list leaves
     * both fields unchanged.
     */
    fun getBillPay(paymethod: ArrayList<PayMethod>?) {
        if (paymethod != null && paymethod.size > 0) {
            for (i in paymethod.indices) {
                if (paymethod[i].payUi == 3) {
                    billPay = paymethod[i]
                } else if (paymethod[i].payUi == 4) {
                    ebillPay = paymethod[i]
                }
            }
        }
    }
    /**
     * Checks paymethod first and returns 4 on the first entry with payUi 4. Otherwise it scans
     * mPayMethodList: for a type 6 "ebillqr" entry it returns the list index, and for a type 3
     * "signing" entry it returns that entry's payUi. Both of these match only when isLockSigning
     * is false. For example, if index 2 is the first type 6 "ebillqr" entry and no type 3
     * "signing" entry comes before it, the result is 2. It returns -1 when nothing matches.
     */
    fun findeBillUi(
        paymethod: ArrayList<PayMethod>?,
        mPayMethodList: ArrayList<MPayMethodItem>?
    ): Int {
        if (paymethod != null && paymethod.size > 0) {
            for (i in paymethod.indices) {
                if (paymethod[i].payUi == 4) {
                    selectedPaymethod = paymethod[i]
                    return selectedPaymethod!!.payUi
                }
            }
        }
        if (mPayMethodList != null && mPayMethodList.size > 0) {
            for (i in mPayMethodList.indices) {
                when (mPayMethodList[i].getmType()) {
                    6 -> {
                        if((mPayMethodList[i].getmCode() == "ebillqr") &&  !isLockSigning ) {
                            return i
                        }
                    }
                    3 -> {
                        if(mPayMethodList[i].getmCode() == "signing" && !isLockSigning ) {
                            return mPayMethodList[i].payUi!!
                        }
                    }
                }
            }
        }

        return -1
    }

    /**
     * Sets alpha and isEnabled together, giving callers one place to switch the complete button
     * between dimmed/disabled and full/enabled.
     */
    fun setBtnComplete(enter : Boolean){
        binding.btnComplete.alpha  = if(enter) 1f else 0.3f
        binding.btnComplete.isEnabled = enter
    }
}
