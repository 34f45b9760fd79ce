/*
 * A screen for signing and e-bill actions in which each button starts its own flow. One button
 * opens MenuPaySigningAuth. Another fetches the signing list and opens ActivityPointAdd or
 * ActivityPointApply depending on that list. A third scans a QR code, and a fourth sends the typed
 * code to DoEBillRedeem. A successful redeem, or a RESULT_OK from either screen started for a
 * result, ends in the same way: the host's CallBackData is invoked and the fragment finishes. The
 * host must register that callback through setCallBack before any of these flows can complete.
 */
package com.obtetec.gettaxi.Signing

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obtetec.gettaxi.BaseFragment
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.asynctask.DoEBillRedeem
import com.obtetec.gettaxi.asynctask.SigningListGetV3
import com.obtetec.gettaxi.bean.PaySigningBean
import com.obtetec.gettaxi.bean.TmpMpayBean
import com.obtetec.gettaxi.databinding.FragmentPaySelectSigningListGetEbillBinding
import com.obtetec.gettaxi.menu.MenuPaySigningAuth
import com.obtetec.gettaxi.menu.MenuQrcode
import com.obtetec.gettaxi.mPoint.ActivityPointAdd
import com.obtetec.gettaxi.mPoint.ActivityPointApply
import com.obtetec.util.JDialog
import java.util.concurrent.Executors

class PaySelectSigningListGetEbillFragment : BaseFragment() {
    /**
     * Only setCallBack can assign this. It is read with !! after a successful redeem and after a
     * RESULT_OK in onActivityResult.
     */
    var callBackData: CallBackData? = null
        private set
    lateinit var binding: FragmentPaySelectSigningListGetEbillBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding must exist before setListener runs, because every listener reaches its views
        // through it.
        binding = FragmentPaySelectSigningListGetEbillBinding.inflate(inflater)
        setListener()
        init()
        return binding.root
    }

    private fun setListener() {
        binding.apply {
            btnBack.setOnClickListener {
                finish()
            }
            btnOpenSigning.setOnClickListener {
                val intent = Intent(activity, MenuPaySigningAuth::class.java)
                // Request code 1 is shared with the QR screen, so onActivityResult treats both
                // screens' results the same way.
                startActivityForResult(intent, 1)
            }
            btnPrepaySigningAdd.setOnClickListener {
                // SigningListGetV3 delivers its list here on completion. Only entries whose
                // getMode() equals "2" are kept in prepaySignings.
                var onTaskCompleted: OnTaskCompleted<ArrayList<PaySigningBean>> =
                        OnTaskCompleted {
                            if (!isAdded) return@OnTaskCompleted
                            if (it != null && it.isNotEmpty() && it.size > 0) {
                                val prepaySignings = ArrayList<PaySigningBean>()
                                for (c in it) {
                                    if ("2" == c.getMode()) {
                                        prepaySignings.add(c)
                                    }
                                }
                                // For example, with modes "1", "2", "2", prepaySignings holds the last two.
                                // The first of them is passed as "signing" and both are passed as
                                // "signingList". A null list, an empty list or no mode "2" entry
                                // falls through to ActivityPointApply.
                                if (prepaySignings.size > 0) {
                                    var intent: Intent? = Intent(activity, ActivityPointAdd::class.java)
                                    val bundle = Bundle()
                                    bundle.putString("mode", "2")
                                    bundle.putSerializable("signing", prepaySignings[0])
                                    bundle.putSerializable("signingList", prepaySignings)
                                    intent?.putExtras(bundle)

                                    startActivity(intent)
                                    // Leaving the lambda here stops ActivityPointApply from also
                                    // being started.
                                    return@OnTaskCompleted

                                }
                            }

                            val intent: Intent = Intent(activity, ActivityPointApply::class.java)
                            startActivity(intent)

                        }

                // The arguments "2" and "" are sent unchanged. Each tap runs the task on a newly
                // created single-thread executor.
                val api = SigningListGetV3(app, onTaskCompleted)
                val executor = Executors.newSingleThreadExecutor()
                api.executeOnExecutor(
                        executor,
                        api.Request("2", "")
                )
                executor.shutdown()
            }
            btnQr.setOnClickListener {
                // A new TmpMpayBean replaces the app-wide one before MenuQrcode opens. The bundle
                // attached to the intent is empty.
                app.mTmpMpayBean = TmpMpayBean()
                val intent = Intent(activity, MenuQrcode::class.java)
                val bundle = Bundle()
                intent.putExtras(bundle)
                startActivityForResult(intent, 1)
            }
            btnOpen.setOnClickListener {
                // The typed text must be longer than 10 characters. Ten characters shows the hint
                // error and clears the field, while eleven are sent to DoEBillRedeem unchanged.
                if (binding.editQr.text.toString().length > 10) {

                    val onTaskCompleted: OnTaskCompleted<DoEBillRedeem.Response> =
                            OnTaskCompleted {
                                // A null response shows nothing. The isAdded check keeps the
                                // dialogs from being shown once the fragment is no longer
                                // attached.
                                if (it != null && isAdded) {
                                    if (it.isSuccess) {
                                        JDialog.showDialog(
                                                activity,
                                                app.getString(R.string.note),
                                                app.getString(R.string.esigning_bill_select_signing_getebill_edit_success),
                                                -1,
                                                app.getString(R.string.mpoint_third_pay_check_info),
                                                DialogInterface.OnClickListener { _, _ ->
                                                    callBackData!!.callBackData()
                                                    // Tapping the success dialog's button first notifies
                                                    // the host, then closes this fragment.
                                                    finish()
                                                }
                                        )
                                    } else {
                                        // On failure the response's own message is shown. The
                                        // button only dismisses the dialog and leaves the typed
                                        // text in place.
                                        JDialog.showDialog(
                                                activity,
                                                app.getString(R.string.note),
                                                it.message,
                                                -1,
                                                app.getString(R.string.understand),
                                                DialogInterface.OnClickListener { dialog, _ ->
                                                    dialog.dismiss()
                                                }
                                        )
                                    }
                                }
                            }

                    val api = DoEBillRedeem(app, onTaskCompleted)
                    val executor = Executors.newSingleThreadExecutor()
                    api.executeOnExecutor(
                            executor,
                            api.Request(binding.editQr.text.toString())
                    )
                    executor.shutdown()
                } else {
                    JDialog.showDialog(
                            activity,
                            app.getString(R.string.note),
                            app.getString(R.string.esigning_bill_select_signing_getebill_edit_hint_error),
                            -1,
                            app.getString(R.string.understand),
                            DialogInterface.OnClickListener { dialog, _ ->
                                binding.editQr.setText("")
                                dialog.dismiss()
                            }
                    )
                }
            }
        }
    }

    private fun init() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 is handled, and both MenuPaySigningAuth and MenuQrcode return to it.
        // Any result code other than RESULT_OK is ignored.
        when (requestCode) {
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    callBackData!!.callBackData()
                    finish()
                }
            }
        }
    }

    /**
     * Call this before the user can finish a redeem or return from either launched screen, since
     * those paths dereference callBackData with !!.
     */
    fun setCallBack(callBackData: CallBackData) {
        this.callBackData = callBackData
    }

    /**
     * The callback carries no data, so the host learns only that one of the flows completed.
     */
    interface CallBackData {
        fun callBackData()
    }

    companion object {

    }
}
