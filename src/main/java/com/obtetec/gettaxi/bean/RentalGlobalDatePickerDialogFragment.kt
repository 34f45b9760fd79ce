/*
 * Shows a date picker dialog and sends the chosen date back to its target fragment. onCreateView
 * inflates the layout, then binds the views, attaches listeners and applies the limit, in that
 * order, because the listeners and the limit use the lateinit views. Confirm packs the date into
 * an Intent extra under "key", hands it to the target fragment's onActivityResult and dismisses;
 * cancel only dismisses.
 */
package com.obtetec.gettaxi.bean

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.obtetec.gettaxi.R
import com.obtetec.util.PressButton
import java.util.Calendar

class RentalGlobalDatePickerDialogFragment() : DialogFragment() {

    // The limit is kept in the arguments, so a dialog the system re-creates keeps it.
    constructor(limit: String) : this() { arguments = bundleOf("limit" to limit) }

    val limit: String get() = arguments?.getString("limit") ?: ""

    lateinit var btnCancel: PressButton
    lateinit var btnConfirm: PressButton
    lateinit var datePicker: DatePicker

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_rental_datepicker, container, false)

        findView(view)
        setListener()
        init()

        return view
    }

    fun findView(view: View) {
        btnCancel = view.findViewById(R.id.btn_cancel)
        btnConfirm = view.findViewById(R.id.btn_confirm)
        datePicker = view.findViewById(R.id.datePicker)
    }

    private fun setListener() {
        btnCancel.setOnClickListener { dismiss() }
        btnConfirm.setOnClickListener {
            val intent = Intent()
            // DatePicker months are zero-based, so 1 is added. The parts are not zero-padded, so a
            // single-digit month or day produces a short string such as year-3-5.
            intent.putExtra("key", "${datePicker.year}-${datePicker.month.plus(1)}-${datePicker.dayOfMonth}")
            // If no target fragment was set, the result goes nowhere, but the dialog still closes.
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
            dismiss()
        }
    }

    private fun init() {
        // "minDate" blocks days before the current moment and "maxDate" blocks days after it; any
        // other limit value leaves the picker unrestricted.
        if (limit == "minDate") {
            datePicker.minDate = Calendar.getInstance().timeInMillis
        } else if (limit == "maxDate") {
            datePicker.maxDate = Calendar.getInstance().timeInMillis
        }
    }
}
