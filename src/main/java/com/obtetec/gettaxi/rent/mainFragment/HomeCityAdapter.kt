/*
 * Binds each LocationItem in the list to a row that shows its name and loads its photo from
 * photoUrl into the row's image view with Glide.
 */
package com.obtetec.gettaxi.rent.mainFragment

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.example.myapplication.models.home.LocationItem
import com.obtetec.gettaxi.databinding.ItemRentalHomeCityBinding
import com.obtetec.util.ViewBindingListAdapter
import com.obtetec.util.getContext

class HomeCityAdapter: ViewBindingListAdapter<LocationItem, ItemRentalHomeCityBinding>() {
    override fun getItemBinding(parent: ViewGroup): ItemRentalHomeCityBinding {
        return ItemRentalHomeCityBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    }

    override fun onBindItemViewHolder(binding: ItemRentalHomeCityBinding, position: Int) {
        val item = getItem(position)

        // Clipping to the outline makes the loaded photo take the shape of the view's background
        // outline instead of drawing past it.
        binding.imageCity.clipToOutline = true
        binding.textCityName.text = item.name

        Glide.with(binding.getContext())
            .load(item.photoUrl)
            .into(binding.imageCity)
    }
}
