/*
 * Lets the user pick a discount coupon for the trip's starting point and returns the choice to the
 * hosting PaySelectActivity as an activity result. Arguments packed by newInstance are unpacked in
 * init when the view is created, and only a dispatch call with a known origin loads the coupon
 * list. Tapping a coupon opens a confirmation dialog. Confirming notifies an optional CallBackData
 * listener, registered beforehand through setCallBackData, then writes the coupon, a pay method
 * code, the lock flag and any modeSwitch into the activity's intent, sets RESULT_OK and finishes.
 * The cancel button also returns RESULT_OK, with no coupon and an offsetCancel flag.
 */
package com.obtetec.gettaxi.pay.select

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obtetec.gettaxi.BaseFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.adapter.OffsetAdapter
import com.obtetec.gettaxi.bean.Offset
import com.obtetec.gettaxi.bean.Welfare
import com.obtetec.gettaxi.data.Address
import com.obtetec.gettaxi.data.Condition
import com.obtetec.gettaxi.databinding.FragmentSelectOffsetBinding
import com.obtetec.util.JDialog

class PaySelectOffsetFragment : BaseFragment() {

    //繫結視圖
    private lateinit var binding: FragmentSelectOffsetBinding
    /**
     * Starts as the coupon passed in through arguments and is replaced on every list tap; its id
     * marks the current row in the adapter.
     */
    private var selectedOffset: Offset? = null
    /**
     * A non-null welfare forces pay method 0 when a coupon is confirmed, yet every result sends
     * selectedWelfare as null.
     */
    private var selectedWelfare: Welfare? = null
    private var selectedCondition: Condition? = null
    private var selectedPayMethodUI: Int = -1//此為Ui上的顯示
    private var offsetList: ArrayList<Offset>? = null//優惠券
    private var originAddr: Address? = null
    /**
     * Passed back unchanged in every result, both confirm and cancel.
     */
    private var isLockOffset = false
    /**
     * Called with ?. so that confirming a coupon still works when no listener was set.
     */
    private var callBackData: PaySelectOffsetFragment.CallBackData? = null
    /**
     * Together with originAddr, decides whether init loads the coupon list.
     */
    private var isDispatchCallCar = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        binding = FragmentSelectOffsetBinding.inflate(inflater)
        //初始化
        init()
        //監聽
        setListener()
        return binding.root
    }

    private fun init() {
        // Needs arguments to be set, as newInstance does; if no pay method was stored, getInt
        // yields 0.
        selectedPayMethodUI = arguments?.getInt("selectedPaymethodUi")!!
        // Each optional value is read only when its key exists, so absent values stay null instead
        // of being cast from a missing entry.
        if (arguments?.containsKey("selectedOffset") == true) {
            selectedOffset = arguments?.getSerializable("selectedOffset") as Offset
        }
        if (arguments?.containsKey("selectedWelfare") == true) {
            selectedWelfare = arguments?.getSerializable("selectedWelfare") as Welfare
        }
        if (arguments?.containsKey("selectedCondition") == true) {
            selectedCondition = arguments?.getSerializable("selectedCondition") as Condition
        }
        if (arguments?.containsKey("originAddr") == true) {
            originAddr = arguments?.getSerializable("originAddr") as Address
        }

        // Both flags default to false when their key is absent.
        isLockOffset = arguments?.getBoolean("isLockOffset", false)!!
        isDispatchCallCar = arguments?.getBoolean("isDispatchCallCar", false)!!

        // The list is filled only for a dispatch call with an origin; otherwise the recycler gets
        // no adapter and the cancel button is not made visible here.
        if (isDispatchCallCar) {
            if (originAddr != null) {
                getOffsetList()
            }
        }
    }

    private fun setListener() {
        //優惠券點下item
        binding.recyclerOffset.setOnItemClickListener { _, which, _ ->

            selectedOffset = offsetList!![which]
            // The tapped coupon is stored before the dialog opens, so dismissing with cancel still
            // leaves it as selectedOffset; the dialog text is the coupon's callCarAlert.
            JDialog.showDialog(activity,
                app.getString(R.string.note), selectedOffset!!.callCarAlert, -1,
                app.getString(R.string.cancel), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
                app.getString(R.string.understand), DialogInterface.OnClickListener { dialog, _ ->
                    val payMethodUI = selectedPayMethodUI
                    // Chooses the returned pay method. Example: UI code 5, no welfare and coupon
                    // taoyuanpregnantcoupon enters here and returns 2; UI code 3 with any coupon
                    // returns 0; UI code 5 with an ordinary coupon skips to the last branch and
                    // returns 5.
                    if (selectedWelfare != null || payMethodUI == 3 || payMethodUI == 4
                        || payMethodUI == 7 || payMethodUI == 8
                        || payMethodUI == 9 || selectedOffset!!.id == "taoyuanpregnantcoupon" || selectedOffset!!.id == "nantoupregnantcoupon") {
                        // True only when the outer test passed solely because of a pregnant-coupon
                        // id.
                        if (selectedWelfare == null && payMethodUI != 3 && payMethodUI != 4
                            && payMethodUI != 7 && payMethodUI != 8 && payMethodUI != 9) {
                            //孕婦優惠券固定回傳付款方式 2
                            callBackData?.callBackData(selectedOffset)
                            // putExtras merges into the activity's existing intent, which is then
                            // handed back as the result.
                            activity.intent.apply {
                                putExtras(Bundle().apply {
                                    putInt("paymethod", 2)
                                    putBoolean("isLockOffset", isLockOffset)
                                    putSerializable("selectedWelfare", null)
                                    if (selectedOffset != null) {
                                        putSerializable("selectedOffset", selectedOffset)
                                    }
                                    // modeSwitch is copied only when it is non-null and non-empty,
                                    // so callers see it absent otherwise.
                                    if ((activity as PaySelectActivity).modeSwitch != null) {
                                        if ((activity as PaySelectActivity).modeSwitch!!.isNotEmpty()) {
                                            putString("modeSwitch", (activity as PaySelectActivity).modeSwitch)
                                        }
                                    }
                                })
                                activity.setResult(Activity.RESULT_OK, this)
                                finish()
                            }
                        } else {
                            //已有補助或付款方式為 3、4、7、8、9 時回傳付款方式 0
                            callBackData?.callBackData(selectedOffset)
                            activity.intent.apply {
                                putExtras(Bundle().apply {
                                    putInt("paymethod", 0)
                                    putBoolean("isLockOffset", isLockOffset)
                                    putSerializable("selectedWelfare", null)
                                    if (selectedOffset != null) {
                                        putSerializable("selectedOffset", selectedOffset)
                                    }
                                    if ((activity as PaySelectActivity).modeSwitch != null) {
                                        if ((activity as PaySelectActivity).modeSwitch!!.isNotEmpty()) {
                                            putString("modeSwitch", (activity as PaySelectActivity).modeSwitch)
                                        }
                                    }
                                })
                                activity.setResult(Activity.RESULT_OK, this)
                                finish()
                            }
                        }
                    } else {
                        callBackData?.callBackData(selectedOffset)
                        activity.intent.apply {
                            putExtras(Bundle().apply {
                                // For ordinary coupons the pay method shown in the UI is kept
                                // unchanged.
                                putInt("paymethod", selectedPayMethodUI)
                                putBoolean("isLockOffset", isLockOffset)
                                putSerializable("selectedWelfare", null)
                                if (selectedOffset != null) {
                                    putSerializable("selectedOffset", selectedOffset)
                                }
                                if ((activity as PaySelectActivity).modeSwitch != null) {
                                    if ((activity as PaySelectActivity).modeSwitch!!.isNotEmpty()) {
                                        putString("modeSwitch", (activity as PaySelectActivity).modeSwitch)
                                    }
                                }
                            })
                            activity.setResult(Activity.RESULT_OK, this)
                            finish()
                        }
                    }
                    // Runs after the result has been set in whichever branch was taken.
                    dialog.dismiss()
                })
        }

        //取消的 Listener
        binding.btnOffsetCancel.setOnClickListener {
            // Cancelling still reports RESULT_OK; the caller tells it apart through offsetCancel,
            // and both coupon and welfare are cleared.
            activity.intent.apply {
                putExtras(Bundle().apply {
                    putBoolean("isLockOffset", isLockOffset)
                    putInt("paymethod", selectedPayMethodUI)
                    putSerializable("selectedWelfare", null)
                    putSerializable("selectedOffset", null)
                    putBoolean("offsetCancel", true)
                })
                activity.setResult(Activity.RESULT_OK, this)
                finish()
            }
        }
    }

    /**
     * Looks up coupons by the origin's location in the app's pay settings; when that returns null,
     * the list, adapter and button stay as they were.
     */
    private fun getOffsetList() {
        //取得出發地的優惠折價卷列表
        if (app.paySettings.getOffsetList(originAddr!!.location) != null) {
            offsetList = app.paySettings.getOffsetList(originAddr!!.location)
            binding.recyclerOffset.adapter = OffsetAdapter(
                activity, offsetList!!, if (selectedOffset != null) selectedOffset!!.id else "")
            binding.btnOffsetCancel.visibility = View.VISIBLE
        }
    }

    /**
     * Must be called before the user confirms a coupon for the listener to receive it.
     */
    fun setCallBackData(callBackData: CallBackData) {
        this.callBackData = callBackData
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         * @return A new instance of fragment PaySelectOffsetFragment.
         */
        @JvmStatic
        fun newInstance(selectedPaymethodUi: Int?, originAddr: Address?, selectedOffset: Offset?, selectedWelfare: Welfare?, isLockOffset: Boolean, isDispatchCallCar: Boolean, selectedCondition: Condition?) =
            PaySelectOffsetFragment().apply {
                // Only non-null values are stored, which matches the containsKey checks in init;
                // the pay method is stored with putSerializable and read back with getInt.
                arguments = Bundle().apply {

                    //目前付款方式
                    if (selectedPaymethodUi != null) {
                        putSerializable("selectedPaymethodUi", selectedPaymethodUi)
                    }

                    //出發地資訊
                    if (originAddr != null) {
                        putSerializable("originAddr", originAddr)
                    }

                    //優惠券
                    if (selectedOffset != null) {
                        putSerializable("selectedOffset", selectedOffset)
                    }

                    //補助
                    if (selectedWelfare != null) {
                        putSerializable("selectedWelfare", selectedWelfare)
                    }

                    //特殊身分
                    if (selectedCondition != null) {
                        putSerializable("selectedCondition", selectedCondition)
                    }

                    //鎖定狀態下的優惠券
                    putBoolean("isLockOffset", isLockOffset)

                    //是否為調度叫車
                    putBoolean("isDispatchCallCar", isDispatchCallCar)
                }
            }
    }

    /**
     * Receives the confirmed coupon just before the result intent is built.
     */
    interface CallBackData {
        fun callBackData(offset: Offset?)
    }
}
