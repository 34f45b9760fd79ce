/*
 * Shown when SMS verification does not finish in time. It shows the server's message and lets the
 * user send the SMS again ("SMS"), switch to phone-number registration ("Phone"), or ask customer
 * service for help in SmsFailureCSFragment. The host learns the choice through CallBackData; a
 * support request made in the last day is noted under the help button.
 */
package com.obtetec.gettaxi.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obtetec.gettaxi.BaseFragment
import com.obtetec.gettaxi.databinding.FragmentSmsFailureBinding

class SmsFailureFragment : BaseFragment() {

    lateinit var binding: FragmentSmsFailureBinding
    var callBackData: CallBackData? = null

    interface CallBackData {
        fun callBackData(mode: String)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSmsFailureBinding.inflate(inflater)
        setListener()
        init()
        return onCreateView(binding.root)
    }

    override fun onResume() {
        super.onResume()
        showCsHint()
    }

    fun init() {
        val msg = arguments?.getString("msg")
        if (!msg.isNullOrEmpty()) {
            binding.textMsg.text = msg
        }
        showCsHint()
    }

    private fun showCsHint() {
        // SmsFailureCSFragment stores the time of the last support request.
        val last = activity.getSharedPreferences("PickTeam", Context.MODE_PRIVATE)
            .getLong("SmsCsSupport", 0L)
        val requested = last > 0 && System.currentTimeMillis() - last < 24 * 60 * 60 * 1000L
        binding.textCsHint.visibility = if (requested) View.VISIBLE else View.GONE
    }

    fun setListener() {
        binding.btnClose.setOnClickListener {
            finish()
        }
        binding.btnRetry.setOnClickListener {
            finish()
            callBackData?.callBackData("SMS")
        }
        binding.btnPhoneRegister.setOnClickListener {
            finish()
            callBackData?.callBackData("Phone")
        }
        binding.btnCs.setOnClickListener {
            startFragment(SmsFailureCSFragment(), "smsFailureCSFragment")
        }
    }

    fun setCallBack(callBack: CallBackData) {
        callBackData = callBack
    }
}
