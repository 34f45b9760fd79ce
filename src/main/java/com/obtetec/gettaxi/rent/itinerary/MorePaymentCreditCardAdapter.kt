/*
 * Shows credit cards as single-choice rows, reporting each change of choice through
 * selectedPositionLiveData. The first time the row whose id equals defaultCreditPayId is bound
 * while nothing is chosen, that row becomes selected. Clicks move selectedPosition and redraw the
 * old and new rows. getSelectedCreditPay returns the chosen item, or null while nothing is chosen.
 */
package com.obtetec.gettaxi.rent.itinerary

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.StringUtils
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.data.CreditPayDto
import com.obtetec.gettaxi.databinding.ItemRentalCreditCardBinding
import com.obtetec.util.ViewBindingListAdapter

class MorePaymentCreditCardAdapter(val defaultCreditPayId:Int) : ViewBindingListAdapter<CreditPayDto, ItemRentalCreditCardBinding>() {
    /**
     * RecyclerView.NO_POSITION means no card is chosen, which getSelectedCreditPay checks.
     */
    var selectedPosition: Int = RecyclerView.NO_POSITION
    val selectedPositionLiveData = MutableLiveData<Int>()

    override fun getItemBinding(parent: ViewGroup): ItemRentalCreditCardBinding {
        return ItemRentalCreditCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    }

    override fun onBindItemViewHolder(binding: ItemRentalCreditCardBinding, position: Int) {
        val creditPayDto = getItem(position)
        // The default is applied only while nothing is selected, so rebinding never replaces a
        // card the user picked.
        if(selectedPosition==RecyclerView.NO_POSITION)
        {
            if(creditPayDto.id!=null&&creditPayDto.id==defaultCreditPayId) {
                selectedPosition = position
                selectedPositionLiveData.value = selectedPosition
            }
        }
        binding.textCreditCard.text = "${StringUtils.getString(R.string.credit_card)} " +
                "---- " +
                "---- " +
                "${creditPayDto.lastDigits}"

        binding.layoutAddCard.setOnClickListener {
            // The old position is kept so both rows rebind: moving from 0 to 2 redraws row 0
            // unchecked and row 2 checked.
            val unselectedPosition = selectedPosition
            selectedPosition = position
            selectedPositionLiveData.value = selectedPosition

            notifyItemChanged(unselectedPosition)
            notifyItemChanged(selectedPosition)
        }

        // The icon is recomputed on every bind, so recycled views show the current choice.
        val drawableId = if (position == selectedPosition) {
            R.drawable.ic_rental_check_blue_circle_checked
        } else {
            R.drawable.ic_rental_check_blue_circle_unchecked
        }

        binding.textDefaultCreditSetting.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0)

    }

    fun getSelectedCreditPay(): CreditPayDto? {
        return if (selectedPosition != RecyclerView.NO_POSITION) getItem(selectedPosition)
        else null
    }
}
