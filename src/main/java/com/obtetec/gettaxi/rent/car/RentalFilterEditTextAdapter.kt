/*
 * Shows two price-entry rows for the rental filter, where row 0 holds the minimum price and every
 * other row the maximum, each prefilled from req. Tapping a row opens a numeric dialog, and a
 * confirmed dialog writes its text into the row's textPrice field. The text watcher on that field
 * parses the text and reports the value, or null, to filterFragment through setMinPrice or
 * setMaxPrice. So data always flows from dialog to field to watcher to fragment, and the dialog
 * never calls the fragment itself.
 */
package com.obtetec.gettaxi.rent.car

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog

import com.example.myapplication.models.filter.FilterSelected
import com.obtetec.gettaxi.databinding.ItemRentalFilterEdittextBinding
import com.obtetec.util.ViewBindingFilterListAdapter
import com.obtetec.util.context

class RentalFilterEditTextAdapter(
    val filterFragment: RentalFilterFragment,
    val req: FilterSelected?
): ViewBindingFilterListAdapter<String, ItemRentalFilterEdittextBinding>() {

    private val priceWatchers = java.util.WeakHashMap<ItemRentalFilterEdittextBinding, TextWatcher>()

    // Inflates the item binding through its generated static inflate method
    override fun getItemBinding(parent: ViewGroup): ItemRentalFilterEdittextBinding {
        // Invoking with a null receiver works because the generated inflate is static; passing
        // false leaves attaching the view to the list.
        return ItemRentalFilterEdittextBinding::class.java
            .getMethod(
                "inflate",
                LayoutInflater::class.java,
                ViewGroup::class.java,
                java.lang.Boolean.TYPE
            )
            .invoke(null, LayoutInflater.from(parent.context), parent, false) as ItemRentalFilterEdittextBinding
    }

    /**
     * Every item passes, so no constraint ever hides a row.
     */
    override fun filtering(constraint: Any?, item: String): Boolean {
        return true
    }

    override fun onBindItemViewHolder(
        binding: ItemRentalFilterEdittextBinding,
        position: Int
    ) {
        val data = getItem(position)
        priceWatchers.remove(binding)?.let { binding.textPrice.removeTextChangedListener(it) }
        // Only the first row shows the section title, so it sits above the minimum field.
        if (position == 0){
            binding.textTitle.visibility = View.VISIBLE
            binding.textTitle.text = "總價格範圍"
        } else {
            binding.textTitle.visibility = View.GONE
        }
        binding.textOptionTitle.text = data
        // With a null req or a null bound, the price is 0, which the next branch treats as no
        // price.
        val price = if (position == 0){
            req?.minPrice ?: 0
        } else {
            req?.maxPrice ?: 0
        }
        // For example, a minPrice of 500 shows "500" with the NT and day labels, while 0 shows an
        // empty field and hides both labels.
        if (price != 0){
            binding.textPrice.setText(price.toString())
            binding.textPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            binding.textNt.visibility = View.VISIBLE
            binding.textDay.visibility = View.VISIBLE
        } else {
            binding.textPrice.setText("")
            binding.textNt.visibility = View.GONE
            binding.textDay.visibility = View.GONE
        }
        // The dialog prefills with the price read at bind time, not with text typed into the field
        // since then.
        binding.layoutEdittext.setOnClickListener { show(binding, price) }
        val priceWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                // An empty or non-numeric string, or one outside Int range, gives null, which
                // hides the labels and sends null to the fragment, so "" clears the bound and
                // "1200" sets 1200.
                val price = s.toString().toIntOrNull()
                if (price != null) {
                    binding.textPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    binding.textNt.visibility = View.VISIBLE
                    binding.textDay.visibility = View.VISIBLE
                } else {
                    binding.textNt.visibility = View.GONE
                    binding.textDay.visibility = View.GONE
                }
                // The position captured at bind time picks which bound the fragment receives.
                if (position == 0) {
                    filterFragment.setMinPrice(price)
                } else {
                    filterFragment.setMaxPrice(price)
                }
            }
        }
        priceWatchers[binding] = priceWatcher
        binding.textPrice.addTextChangedListener(priceWatcher)
    }


    fun show(binding: ItemRentalFilterEdittextBinding, selectedPrice: Int): androidx.appcompat.app.AlertDialog {
        val builder = AlertDialog.Builder(binding.root.context)
        builder.setTitle("請輸入數字")
        //建立一個 視圖 填入至Dialog上方
        val edittext_in_alertdialog = EditText(binding.context)
        // Six characters cap typed digits at 999999, which fits in an Int, so all-digit input
        // parses.
        edittext_in_alertdialog.filters = arrayOf(InputFilter.LengthFilter(6))
        edittext_in_alertdialog.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        if (selectedPrice != 0) {
            edittext_in_alertdialog.setText(selectedPrice.toString())
        }
        builder.setView(edittext_in_alertdialog)
        // The value reaches the fragment only through the text watcher on textPrice.
        builder.setPositiveButton("確認") { dialog, which ->
            binding.textPrice.setText(edittext_in_alertdialog.text.toString())
            dialog.dismiss()
        }
        builder.setNegativeButton("取消") { dialog, which -> dialog.cancel() }
        // The dialog is built and displayed in one call, and the shown dialog is returned.
        return builder.show()
    }

}
