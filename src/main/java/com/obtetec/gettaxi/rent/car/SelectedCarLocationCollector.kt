/*
 * Updates the order screen whenever the selected car location changes. The address label takes the
 * location's address, and the delivery fee label formats the location's fee with the price2 string
 * resource.
 */
package com.obtetec.gettaxi.rent.car

import com.example.myapplication.models.car.RentalLocation
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.databinding.FragmentRentalOrderBinding
import kotlinx.coroutines.flow.FlowCollector

internal class SelectedCarLocationCollector(
    private val binding: FragmentRentalOrderBinding,
    private val fragment: RentalOrderFragment
) : FlowCollector<RentalLocation?> {
    override suspend fun emit(value: RentalLocation?) {
        val location = value
        binding.textCarAddress.text = location?.address
        binding.textDeliveryFee.text = String.format(fragment.getString(R.string.price2), location?.fee)
    }
}
