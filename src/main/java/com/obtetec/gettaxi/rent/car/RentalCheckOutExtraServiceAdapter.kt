/*
 * Binds extra services on the rental checkout screen as selectable rows with a checkbox icon,
 * name, borrowable count, daily price and a quantity spinner. The initial checked state comes from
 * selectedExtraServiceList. A tap flips a flag local to the row, redraws the icon and passes the
 * service id to onItemClick, leaving any change to the list to that handler.
 */
package com.obtetec.gettaxi.rent.car

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.blankj.utilcode.util.StringUtils
import com.example.myapplication.models.car.ExtraFeeServiceItem
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.databinding.ItemRentalCheckoutExtraserviceBinding
import com.obtetec.util.ViewBindingListAdapter
import com.obtetec.util.getContext

class RentalCheckOutExtraServiceAdapter(val selectedExtraServiceList: ArrayList<Int>) :
    ViewBindingListAdapter<ExtraFeeServiceItem, ItemRentalCheckoutExtraserviceBinding>() {
    /**
     * Receives the tapped service id, or 0 when the item id is null.
     */
    var onItemClick: ((Int) -> Unit)? = null

    override fun getItemBinding(parent: ViewGroup): ItemRentalCheckoutExtraserviceBinding =
        ItemRentalCheckoutExtraserviceBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

    override fun onBindItemViewHolder(
        binding: ItemRentalCheckoutExtraserviceBinding, position: Int
    ) {
        val item = getItem(position)
        // This flag is local to the current bind. A rebind recomputes it from
        // selectedExtraServiceList, so a toggle only survives recycling if the list itself was
        // updated.
        var isSelected = selectedExtraServiceList.contains(item.id)
        var borrowableQuantity = 1
        var selectedQuantity = 1
        val spinnerSelectionList = arrayListOf<String>()
        // With borrowableQuantity at 1, the spinner gets the single entry "1". The quantity row is
        // hidden on every tap, because the visibility check needs more than 1.
        for (i in 1..borrowableQuantity) {
            spinnerSelectionList.add(i.toString())
        }
        binding.textName.text = item.name
        binding.textQuantity.text =
            StringUtils.getString(R.string.num_can_borrow)?.replace("@num", borrowableQuantity.toString())
        binding.textPrice.text =
            StringUtils.getString(R.string.price_per_day)?.replace("@num", item.pricePerDay.toString())
        binding.btnSelect.setButtonDrawable(if (isSelected) R.drawable.ic_rental_checkbox_selected_blue else R.drawable.ic_rental_checkbox_blue)
        binding.layoutExtraservice.setOnClickListener {
            isSelected = !isSelected
            binding.btnSelect.setButtonDrawable(if (isSelected) R.drawable.ic_rental_checkbox_selected_blue else R.drawable.ic_rental_checkbox_blue)
            if (borrowableQuantity > 1 && isSelected) {
                binding.layoutQuantity.visibility = View.VISIBLE
            } else {
                binding.layoutQuantity.visibility = View.GONE
            }
            onItemClick?.invoke(item.id ?: 0)
        }

        val spinnerAdapter =
            RentalCheckOutExtraServiceSpinnerAdapter(getContext(binding), spinnerSelectionList)
        binding.spinnerQuantity.adapter = spinnerAdapter
        // Position 1 is the first real entry, since the spinner adapter puts an empty placeholder
        // at position 0.
        binding.spinnerQuantity.setSelection(selectedQuantity)
        binding.spinnerQuantity.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?, view: View?, position: Int, id: Long
                ) {
                    selectedQuantity = position
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
    }
}
