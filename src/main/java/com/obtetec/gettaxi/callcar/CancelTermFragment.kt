/*
 * Shows a cancellation-terms message with three buttons: confirm, which reports back through
 * callBackData, back, and a link button. onCreateView inflates the binding, setListener attaches
 * the handlers, and init fills the texts from the "buttonText" and "msg" arguments. init also
 * shows the link button only when the host is not a CallCarActivity. On confirm inside a
 * CallCarActivity the callback runs and then the activity's doDispatch; in any other host only the
 * callback runs.
 */
package com.obtetec.gettaxi.callcar

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.BaseFragment
import com.obtetec.gettaxi.databinding.FragmentCancelTermBinding

class CancelTermFragment: BaseFragment(){
    lateinit var binding : FragmentCancelTermBinding
    interface Callback{
        fun callback()
    }
    /**
     * Must be assigned before the confirm button is tapped, because both branches call it through
     * !! and throw if it is still null.
     */
    var callBackData : Callback? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentCancelTermBinding.inflate(inflater)
        setListener()
        init()
        return binding.root
    }

    fun setListener(){
        binding.btnBack.setOnClickListener{
            finish()
        }
        binding.btnUrl.setOnClickListener {
            // The link target depends on the host: a CallCarActivity opens the string resource
            // car_coming_cancel_term, while any other host opens dispatchSettings.bookingTerm with
            // "/#Cancel" appended, so a term page "X" becomes "X/#Cancel".
            when(activity){
                is CallCarActivity -> {
                    if(app.getString(R.string.car_coming_cancel_term) !=null
                        && app.getString(R.string.car_coming_cancel_term).isNotEmpty()
                    )
                    {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(app.getString(R.string.car_coming_cancel_term))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // setPackage limits the view intent to the Chrome browser, so no other
                        // browser is offered to handle it.
                        intent.setPackage("com.android.chrome")
                        // 直接開啟
                        startActivity(intent)
                    }
                }
                else ->
                {
                    if(app.dispatchSettings.bookingTerm !=null
                        && app.dispatchSettings.bookingTerm.isNotEmpty()
                    )
                    {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(app.dispatchSettings.bookingTerm +"/#Cancel")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.setPackage("com.android.chrome")

                        // The activity is started only when something resolves the intent, so a
                        // device without Chrome skips the tap instead of startActivity throwing
                        // ActivityNotFoundException.
                        if (intent.resolveActivity(activity.packageManager) != null) {
                            startActivity(intent)
                        }
                    }

                }
            }
        }
        binding.btnComplete.setOnClickListener{
            finish()
            when(activity){
                is CallCarActivity -> {
                    callBackData!!.callback()
                    (activity as CallCarActivity).doDispatch()
                }
                else ->
                {
                    callBackData!!.callback()
                }
            }
        }
    }

    fun init(){
        // The fragment must be created with an arguments Bundle, because !! throws when arguments
        // is null.
        val arg = arguments!!
        binding.btnComplete.text = arg.getString("buttonText")
        binding.textMsg.text = arg.getString("msg")
        when(activity){
            is CallCarActivity -> {
                binding.btnUrl.visibility = View.GONE
            }
            else ->
                binding.btnUrl.visibility = View.VISIBLE
        }
    }

}
