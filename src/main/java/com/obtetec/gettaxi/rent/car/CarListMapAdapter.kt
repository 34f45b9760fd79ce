/*
 * Fills compact car cards for the map list, showing the first photo, the name, the company and the
 * daily price. Row bindings are inflated by reflection through the generated inflate method.
 */
package com.obtetec.gettaxi.rent.car

import android.view.LayoutInflater
import android.view.ViewGroup
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.example.myapplication.models.car.CarDetail
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.databinding.ItemRentalMapCarBinding
import com.obtetec.util.ViewBindingFilterListAdapter

class CarListMapAdapter : ViewBindingFilterListAdapter<CarDetail, ItemRentalMapCarBinding>() {

    @Suppress("UNCHECKED_CAST")
    override fun getItemBinding(parent: ViewGroup): ItemRentalMapCarBinding {
        val type = ItemRentalMapCarBinding::class.java
        return type.getMethod("inflate", LayoutInflater::class.java,ViewGroup::class.java, Boolean::class.java)(null, LayoutInflater.from(parent.context), parent,false) as ItemRentalMapCarBinding
    }

    override fun onBindItemViewHolder(binding: ItemRentalMapCarBinding, position: Int) {
        val car = getItem(position)

            //設置車輛圖片
        val firstPhoto = car.photo.firstOrNull()
        // Only the first photo is loaded, and only when its string is non-empty. Otherwise
        // imgCar is cleared.
        if (!firstPhoto.isNullOrEmpty()) Glide.with(binding.root.context).load(firstPhoto).into(binding.imgCar)
        else Glide.with(binding.root.context).clear(binding.imgCar)

            binding.layout.background = ResourceUtils.getDrawable(
                R.drawable.background_rental_round_corner_white_without_stroke
            )
        // The photo is clipped to the outline of the rounded background set just above.
        binding.layout.clipToOutline = true
        binding.textCarName.text = car.carName

        binding.textCarDealershipInfoName.text = car.rentalCompanyName

        val priceString = car.carPrice.toString()
        // Every "@num" in the rental_price string is replaced case-sensitively, so a carPrice of
        // 1200 puts "1200" in each place.
        binding.textCarPriceDay.text = StringUtils.getString(R.string.rental_price)?.replace(
            "@num",
            priceString,
            false
        )

    }

    override fun filtering(constraint: Any?, item: CarDetail): Boolean {
        // Every car is accepted whatever the constraint is, so filtering never removes a row.
        return true
    }
}
