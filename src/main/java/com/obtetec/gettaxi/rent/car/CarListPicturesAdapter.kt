/*
 * Shows each picture string of a rental car in a list row: getItemBinding inflates the row layout,
 * and onBindItemViewHolder has Glide load the string at that position into the row's image.
 */
package com.obtetec.gettaxi.rent.car

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.obtetec.gettaxi.databinding.ItemRentalCarPicturesBinding
import com.obtetec.util.ViewBindingListAdapter

class CarListPicturesAdapter : ViewBindingListAdapter<String, ItemRentalCarPicturesBinding>() {
    override fun getItemBinding(parent: ViewGroup): ItemRentalCarPicturesBinding =
        ItemRentalCarPicturesBinding.inflate(LayoutInflater.from(parent.context), parent, false)

    override fun onBindItemViewHolder(binding: ItemRentalCarPicturesBinding, position: Int) {
        val item = getItem(position)
        Glide.with(binding.root.context)
            .load(item)
            .into(binding.imgWishCar)
    }
}
