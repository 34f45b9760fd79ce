/*
 * Shows strings as buttons in a popup list and forwards the adapter's type and the tapped position
 * to the fragment's onPopupOptionSelected method.
 */
package com.obtetec.gettaxi.rent.itinerary

import android.view.LayoutInflater
import android.view.ViewGroup

import com.obtetec.gettaxi.databinding.ItemRentalPopuwindowSelectionBinding
import com.obtetec.util.ViewBindingListAdapter

class PopupSelectionAdapter(var itineraryDetailFragment: RentalOrderDetailFragment,var type:String) :
    ViewBindingListAdapter<String, ItemRentalPopuwindowSelectionBinding>() {

    override fun getItemBinding(parent: ViewGroup): ItemRentalPopuwindowSelectionBinding {
        return ItemRentalPopuwindowSelectionBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
    }

    override fun onBindItemViewHolder(
        binding: ItemRentalPopuwindowSelectionBinding,
        position: Int
    ) {
        val data = getItem(position)
        binding.btnSelection.text = data
        binding.btnSelection.setOnClickListener {
            // Only the "owner" and "address" types react to taps; for any other type the button
            // does nothing.
            if(type=="owner"||type=="address") {
                itineraryDetailFragment.onPopupOptionSelected(type, position)
            }
        }
    }
}
