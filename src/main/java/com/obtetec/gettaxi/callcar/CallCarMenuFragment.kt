/*
 * Shows a call-car menu where each button runs this fragment's finish() and then asks the hosting
 * activity's changePage to open another page. The pages are coupons with an empty Bundle, payment
 * with the value 10 and no bundle, the personal menu, or the other page; the close button only
 * runs finish(). onCreateView inflates the binding before setListener attaches the handlers, so
 * setListener cannot run earlier.
 */
package com.obtetec.gettaxi.callcar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obtetec.gettaxi.BaseFragment
import com.obtetec.gettaxi.data.Page
import com.obtetec.gettaxi.databinding.FragmentCallCarMenuBinding

class CallCarMenuFragment : BaseFragment() {
    lateinit var binding : FragmentCallCarMenuBinding
    interface Callback{

    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentCallCarMenuBinding.inflate(inflater)
        setListener()
        return binding.root
    }

    fun setListener(){
        binding.btnClose.setOnClickListener{
            finish()
        }
        binding.btnOpenCoupon.setOnClickListener{
            val bundle = Bundle()
            finish()
            activity.changePage(Page.PAGE_COUPON, bundle, null)
        }
        binding.btnPay.setOnClickListener{
            finish()
            activity.changePage(Page.PAGE_MPAY, null, 10)
        }
        binding.btnPersonal.setOnClickListener{
            finish()
            activity.changePage(Page.PAGE_MENU, null, null)
        }
        binding.btnOther.setOnClickListener{
            finish()
            activity.changePage(Page.PAGE_OTHER, null, null)
        }
    }

}
