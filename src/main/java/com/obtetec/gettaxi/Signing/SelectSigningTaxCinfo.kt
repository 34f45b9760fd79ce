/*
 * Lists the SigningTaxCinfo entries passed in the arguments under "signingList", hands the tapped
 * entry to the host's callback and then closes. The click handler is registered before init loads
 * the list, which works because the handler reads signingList only when a row is tapped.
 */
package com.obtetec.gettaxi.Signing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obtetec.gettaxi.BaseFragment
import com.obtetec.gettaxi.adapter.SigningTaxCinfoAdapter
import com.obtetec.gettaxi.bean.SigningTaxCinfo
import com.obtetec.gettaxi.databinding.FragmentSelectSigningTaxCInfoBinding

/**
 * 選擇統編
 */
class SelectSigningTaxCinfo : BaseFragment() {
    var signingList: ArrayList<SigningTaxCinfo>? = null
    var selectedSigning: SigningTaxCinfo? = null

    lateinit var binding: FragmentSelectSigningTaxCInfoBinding
    var callBackData: CallBackData? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentSelectSigningTaxCInfoBinding.inflate(inflater)

        setListener()
        init()
        return binding.root
    }

    fun setListener() {
        binding.apply {
            btnClose.setOnClickListener {
                finish()
            }
            recyclerSigning.setOnItemClickListener { _, position, _ ->
                selectedSigning = signingList!![position]
                callBackData?.callBackData(signingList!![position])
                finish()
            }
        }
    }

    fun init() {
        // Arguments are required here, and a missing bundle throws.
        val bundle = arguments!!
        // If the key is absent, the list is null and the adapter receives null.
        signingList = bundle.getSerializable("signingList") as ArrayList<SigningTaxCinfo>?
        initAdapter()
    }

    private fun initAdapter() {

        val adapter = SigningTaxCinfoAdapter(
                activity,
                signingList
        )
        binding.recyclerSigning.adapter = adapter
    }

    fun setCallBack(callBackData: CallBackData) {
        this.callBackData = callBackData
    }

    interface CallBackData {
        fun callBackData(signingTaxCinfo: SigningTaxCinfo?)
    }
}
