/*
 * Refreshes the order screen and reloads car data each time a new itinerary date arrives. Each
 * emission fills the start and end labels with weekday, month/day and 24-hour time. It shows the
 * rental length in nights and stores the start and end as date, "T", time strings in the
 * fragment's VM. getCar runs last, so it runs after both VM strings are written.
 */
package com.obtetec.gettaxi.rent.car

import com.obtetec.gettaxi.databinding.FragmentRentalOrderBinding
import com.obtetec.gettaxi.rent.RentalItineraryDate
import com.obtetec.util.differentDays
import com.obtetec.util.format
import kotlinx.coroutines.flow.FlowCollector

internal class ItineraryDateCollector(
    private val binding: FragmentRentalOrderBinding,
    private val fragment: RentalOrderFragment
) : FlowCollector<RentalItineraryDate?> {
    override suspend fun emit(value: RentalItineraryDate?) {
        val date = value
        // The parts are joined with " ," in the order weekday, M/d, HH:mm, and a null date sets
        // the label text to null.
        binding.textStartDate.text = date?.let { "${date.startDate.format("E")} ," + "${date.startDate.format("M/d")} ," + date.startTime.format("HH:mm") }
        binding.textEndDate.text = date?.let { "${date.endDate.format("E")} ," + "${date.endDate.format("M/d")} ," + date.endTime.format("HH:mm") }
        // The night count comes from differentDays between the start and end dates only; the times
        // play no part.
        binding.textDate.text = date?.let { "租車時長(${differentDays(date.startDate, date.endDate)}晚)" }
        // Each string is built from the date's and time's toString joined by "T". These are the
        // values OrderSubmitAction later puts in the order request.
        fragment.vm.startDateTime = date?.let { date.startDate.toString() + "T" + date.startTime.toString() }
        fragment.vm.endDateTime = date?.let { date.endDate.toString() + "T" + date.endTime.toString() }
        fragment.getCar()
    }
}
