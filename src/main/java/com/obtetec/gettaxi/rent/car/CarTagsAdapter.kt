/*
 * Turns each CarTag into a labelled chip: the tag's icon string picks a start drawable and a
 * wording for its text, and any unknown icon value gets no drawable and the plain text.
 */
package com.obtetec.gettaxi.rent.car

import android.view.LayoutInflater
import android.view.ViewGroup
import com.example.myapplication.models.car.CarTag
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.databinding.ItemRentalCarTagBinding
import com.obtetec.util.ViewBindingListAdapter

class CarTagsAdapter : ViewBindingListAdapter<CarTag, ItemRentalCarTagBinding>() {
    override fun getItemBinding(parent: ViewGroup): ItemRentalCarTagBinding =
        ItemRentalCarTagBinding.inflate(LayoutInflater.from(parent.context), parent, false)

    override fun onBindItemViewHolder(binding: ItemRentalCarTagBinding, position: Int) {
        val item = getItem(position)

        // The match is on exact string equality, so an icon value with extra spaces or a different
        // spelling falls to the else branch.
        when (item.icon) {
            "座位" -> {
                binding.textCarTag.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_rental_car_list_seat, 0, 0, 0
                )
                // The seat count gets a suffix, so text "5" is shown as "5人座".
                binding.textCarTag.text = String.format("%s人座", item.text)
            }

            "汽油" -> {
                binding.textCarTag.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_rental_car_list_gas, 0, 0, 0
                )
                binding.textCarTag.text = item.text
            }

            "汽車" -> {
                binding.textCarTag.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_rental_car_list_year, 0, 0, 0
                )
                // The car's age follows the same pattern: text "3" becomes "3年內".
                binding.textCarTag.text = String.format("%s年內", item.text)
            }

            "自排" -> {
                binding.textCarTag.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_rental_car_list_transmission, 0, 0, 0
                )
                binding.textCarTag.text = item.text
            }

            "行李" -> {
                binding.textCarTag.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_rental_car_list_luggage, 0, 0, 0
                )
                binding.textCarTag.text = String.format("%s行李", item.text)
            }

            else -> {
                // Passing 0 for every side clears any drawable left on a recycled row by an
                // earlier binding, which the other branches replace by setting their own.
                binding.textCarTag.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, 0, 0
                )
                binding.textCarTag.text = item.text
            }
        }
    }

}
