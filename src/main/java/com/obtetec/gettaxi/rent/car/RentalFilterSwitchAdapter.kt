/*
 * Binds filter rows that are on/off switches, each optionally carrying a remote icon. The initial
 * checked state comes from `selectedIdList`, matched by name under "GeneralFilter" and by id
 * otherwise. Tapping anywhere on the row flips the switch. For the "Seat" category, each change is
 * forwarded to `toggleSeat` with the item id as an Int.
 */
package com.obtetec.gettaxi.rent.car

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.obtetec.gettaxi.databinding.ItemRentalFilterSwitchBinding
import com.obtetec.util.ViewBindingFilterListAdapter
import java.util.ArrayList

class RentalFilterSwitchAdapter(
val category: String,
val filterFragment: RentalFilterFragment,
var selectedIdList: ArrayList<String>?
) :
    ViewBindingFilterListAdapter<ItemSwitch, ItemRentalFilterSwitchBinding>() {

    override fun getItemBinding(parent: ViewGroup): ItemRentalFilterSwitchBinding {
        val layoutInflater = LayoutInflater.from(parent.context)
        return ItemRentalFilterSwitchBinding.inflate(layoutInflater, parent, false)
    }

    override fun filtering(constraint: Any?, item: ItemSwitch): Boolean {
        return true
    }

    override fun onBindItemViewHolder(binding: ItemRentalFilterSwitchBinding, position: Int) {
        val item = getItem(position)

        binding.textOptionTitle.text = item.name

        binding.switchOption.setOnCheckedChangeListener(null)
        // A null list leaves the switch state as it was.
        selectedIdList?.let {
            if(this.category == "GeneralFilter"){
                binding.switchOption.isChecked = it.contains(item.name)
            }else{
                binding.switchOption.isChecked = it.contains(item.id)
            }

        }

        // Only the first row carries the section header, so the title appears once above the
        // group; the seat-count title is the seat category's, and other categories show none.
        if (position == 0 && category == "Seat") {
            binding.textTitle.visibility = View.VISIBLE
            binding.textTitle.text = "座位數"

        } else {
            binding.textTitle.visibility = View.GONE
        }

        binding.textOptionTitle.setCompoundDrawables(null, null, null, null)
        binding.textOptionTitle.tag = item.icon
        if(item.icon!=null) {
            val imageUrl = item.icon
            Glide.with(binding.root.context)
                .asBitmap()
                .load(imageUrl)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        if (binding.textOptionTitle.tag != imageUrl) return
                        // The icon is scaled to exactly 28×28 pixels, without filtering, whatever
                        // the source size.
                        val scaledBitmap = Bitmap.createScaledBitmap(resource, 28, 28, false)
                        val drawable = BitmapDrawable(binding.root.resources, scaledBitmap)

                        // 將 TextView 的左圖設置為 Drawable
                        drawable.setBounds(
                            0,
                            0,
                            drawable.intrinsicWidth,
                            drawable.intrinsicHeight
                        )
                        // `setCompoundDrawables` draws only a drawable whose bounds are already
                        // set, which is why the bounds are assigned first from its intrinsic size.
                        binding.textOptionTitle.setCompoundDrawables(drawable, null, null, null)
                    }
                })
        }

        // Flipping `isChecked` here fires the checked-change listener below, so a row tap and a
        // direct switch tap take the same path.
        binding.layoutSwitch.setOnClickListener {
            binding.switchOption.isChecked = !binding.switchOption.isChecked
        }

        binding.switchOption.setOnCheckedChangeListener { buttonView, isChecked ->
            if (category == "Seat") {
                // Ids that do not parse as integers are skipped without calling the fragment.
                item.id.toIntOrNull()?.let { filterFragment.toggleSeat(it, isChecked) }
            }
        }
    }

}
