/*
 * Lets the user ask for support when SMS verification fails. The user types a phone number and it
 * is checked by verifyPhone. A valid number stores the request time in shared preferences and
 * sends a RequestSupportActivation task on a background executor. An invalid number only shows a
 * format hint. The task's Boolean result decides whether a confirmation dialog appears before the
 * fragment closes.
 */
package com.obtetec.gettaxi.login

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obtetec.gettaxi.BaseFragment
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.asynctask.RequestSupportActivation
import com.obtetec.gettaxi.databinding.FragmentSmsCsBinding
import com.obtetec.util.JDialog
import java.util.concurrent.Executors

class SmsFailureCSFragment : BaseFragment() {

    lateinit var binding : FragmentSmsCsBinding
    var callBackData : Callback? = null

    interface Callback

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding must be assigned before setListener and init run, because both reach the
        // views through it.
        binding = FragmentSmsCsBinding.inflate(inflater)

        setListener()
        init()

        return binding.root
    }

    open fun init() {

    }

    fun setListener() {
        binding.btnClose.setOnClickListener {
            finish()
        }
        binding.btnComplete.setOnClickListener {
            if (verifyPhone(binding.editPhone.text.toString())) {
                // The timestamp is written with a blocking commit before the request is sent, so
                // it is stored whether or not the request succeeds.
                activity.getSharedPreferences(
                    "PickTeam", Context.MODE_PRIVATE
                ).edit().putLong("SmsCsSupport", System.currentTimeMillis()).commit()

                // On success, a dialog is shown and its OK button both closes the fragment and
                // dismisses the dialog. On failure, the fragment closes at once with no message.
                val listener : OnTaskCompleted<Boolean> = object : OnTaskCompleted<Boolean> {
                    override fun onTaskCompleted(result: Boolean) {
                        if (result) {
                            JDialog.showDialog(
                                activity,
                                app.getString(R.string.note), app.getString(R.string.login_register_sms_failure_send),
                                -1, app.getString(R.string.ok),
                                DialogInterface.OnClickListener { dialog, _ ->
                                    finish()
                                    dialog.dismiss()
                                }
                            )
                        } else {
                            finish()
                        }
                    }
                }

                val asyncTask = RequestSupportActivation(app, listener)
                // Each valid tap creates a new single-thread executor to run this one task.
                val executor = Executors.newSingleThreadExecutor()
                asyncTask.executeOnExecutor(executor, asyncTask.Request(binding.editPhone.text.toString()))
                executor.shutdown()

            } else {
                JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.login_register_phone_format_hint),
                    -1, app.getString(R.string.ok),
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                    }
                )
            }
        }
    }

    /**
     * Empty input is rejected. Exactly 10 characters pass only with a "09" prefix, e.g.
     * "0912345678" is true and "1912345678" is false. Any input longer than 10 characters passes
     * regardless of content, e.g. "123456789012" is true. Lengths 1 to 9 are false.
     */
    private fun verifyPhone(phoneNum: String): Boolean {
        //check empty
        if (phoneNum.length <= 0) {
            return false
        }
        if ((phoneNum.length == 10)) {
            if (phoneNum.substring(0, 2) == "09") {
                return true
            }
        } else if (phoneNum.length > 10) {
            return true
        }
        return false
    }

    fun setCallback(callback : Callback) {
        callBackData = callback
    }
}
