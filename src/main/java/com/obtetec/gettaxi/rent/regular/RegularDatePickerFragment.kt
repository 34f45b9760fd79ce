/*
 * Lets the user pick a date for one field of a regular rental, starting from text passed in the
 * arguments, and returns the picked text with the field's type to the caller. Tapping the date row
 * opens a date picker dialog. Its result comes back through onActivityResult, which shows it and
 * writes it into the view model. A flow collected on the view model's date enables the store
 * button only for a non-blank value that differs from the starting text. Contract writes the
 * arguments and reads the result, using the "title" key in both directions.
 */
package com.obtetec.gettaxi.rent.regular

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.bean.RentalGlobalDatePickerDialogFragment
import com.obtetec.gettaxi.databinding.FragmentRentalRegularEditDateBinding
import com.obtetec.util.FragmentResultContract
import com.obtetec.util.StateFlowDelegate
import com.obtetec.util.binding
import com.obtetec.util.finish
import com.obtetec.util.getStateFlow
import com.obtetec.util.setResult
import kotlin.reflect.jvm.isAccessible

class RegularDatePickerFragment : BaseRentFragment() {

    override var showBottomBar: Boolean? = true

    val binding: FragmentRentalRegularEditDateBinding by binding()

    val vm by viewModels<VM>()

    /**
     * Reads the "title" argument. A missing or non-Int value gives 0, and init uses the value as a
     * string resource id.
     */
    val type: Int get() = (requireArguments().getSerializable("title") as? Int) ?: 0
    val preText: String get() = requireArguments().getString("text") ?: ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        init()
        setAdapter()
    }

    private fun setListener() {
        binding.run {
            btnBack.setOnClickListener { finish() }
            layoutDate.setOnClickListener {
                dialogDatePicker = RentalGlobalDatePickerDialogFragment("maxDate")
                dialogDatePicker.setTargetFragment(this@RegularDatePickerFragment, REQUEST_DATE)
                dialogDatePicker.show(requireFragmentManager(), "")
            }
            btnStore.setOnClickListener {
                // The store button is enabled only after a picked date passes the check in
                // initViewModel, so vm.date is set here.
                setResult(bundleOf("edit_text" to vm.date, "title" to type))
                finish()
            }
        }
    }

    /**
     * The dialog's result is matched against this code, which stays 0.
     */
    private var REQUEST_DATE = 0

    private lateinit var dialogDatePicker: RentalGlobalDatePickerDialogFragment

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        binding.run {
            super.onActivityResult(requestCode, resultCode, data)
            // A missing "key" extra shows no text and stores "" in vm.date, which keeps the store
            // button disabled.
            if (resultCode == RESULT_OK) {
                when (requestCode) {
                    REQUEST_DATE -> {
                        val key = data?.getStringExtra("key")
                        textDate.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                        textDate.text = key
                        vm.date = key ?: ""
                    }
                }
            }
        }
    }

    private fun setAdapter() {

    }

    private fun init() = binding.run {
        textTitle.text = "編輯" + getString(type)
        textTitleSmall.text = getString(type)
        // The view shows the picked date if there is one, else the starting text. vm.date stays
        // null until a date is picked.
        textDate.text = vm.date ?: preText
        initViewModel()
    }

    private fun initViewModel() = with(vm) {
        launchRepeat {
            // The delegate's backing flow is looked up through reflection on the property reference
            val dateProperty = this@with::date
            dateProperty.isAccessible = true
            // With starting text "A", picking "A" leaves the button disabled, while picking "B"
            // enables it.
            dateProperty.getStateFlow().collect {
                binding.btnStore.isEnabled = !it.isNullOrBlank() && it != preText
            }
        }
    }

    object Contract : FragmentResultContract<Pair<Int, String>, Pair<Int, String>>() {
        override fun parseResult(bundle: Bundle?): Pair<Int, String> {
            // A missing bundle or key gives type 0 and empty text.
            val type: Int = bundle?.getInt("title") ?: 0
            val text: String = bundle?.getString("edit_text") ?: ""
            return type to text
        }

        override fun parseRequest(input: Pair<Int, String>): Bundle {
            return bundleOf("title" to input.first, "text" to input.second)
        }
    }

    class VM : ViewModel() {
        /**
         * The backing state flow starts as null, so the store button starts disabled.
         */
        var date: String? by StateFlowDelegate(null)
    }
}
