/*
 * Stand-in for PrimeDatePicker's PrimeCalendarView (not served by Maven), built on Android's
 * CalendarView. It picks a range: in RANGE_START a tapped day starts a range, in RANGE_END a later
 * day ends it (an earlier one starts it again); the pick type stays the one the app sets. Each pick, and each range end set by code, is
 * reported to the listener with the range's start and end days.
 */
package com.aminography.primedatepicker.calendarview

import android.content.Context
import android.util.AttributeSet
import android.widget.CalendarView
import android.widget.FrameLayout
import com.aminography.primecalendar.PrimeCalendar
import com.aminography.primecalendar.civil.CivilCalendar
import com.aminography.primecalendar.common.CalendarType
import com.aminography.primedatepicker.common.PickType

class PrimeCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    fun interface OnDayPickedListener {
        fun onDayPicked(
            pickType: PickType,
            singleDay: PrimeCalendar?,
            startDay: PrimeCalendar?,
            endDay: PrimeCalendar?,
            multipleDays: List<PrimeCalendar>
        )
    }

    private val calendarView = CalendarView(context)
    private var calendarType = CalendarType.CIVIL
    private var pickType = PickType.RANGE_START
    private var rangeStart: PrimeCalendar? = null
    private var rangeEnd: PrimeCalendar? = null
    private var listener: OnDayPickedListener? = null

    var minDateCalendar: PrimeCalendar? = null
        set(value) {
            field = value
            value?.let { calendarView.minDate = it.timeInMillis }
        }

    var maxDateCalendar: PrimeCalendar? = null
        set(value) {
            field = value
            value?.let { calendarView.maxDate = it.timeInMillis }
        }

    init {
        addView(calendarView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        calendarView.setOnDateChangeListener { _, year, month, dayOfMonth ->
            onDayTapped(CivilCalendar().apply { set(year, month, dayOfMonth) })
        }
    }

    private fun onDayTapped(day: PrimeCalendar) {
        val start = rangeStart
        if (pickType == PickType.RANGE_END && start != null && !day.time.before(start.time)) {
            rangeEnd = day
        } else {
            rangeStart = day
            rangeEnd = null
        }
        notifyPicked()
    }

    private fun notifyPicked() {
        listener?.onDayPicked(pickType, null, rangeStart, rangeEnd, emptyList())
    }

    fun setCalendarType(type: CalendarType) {
        calendarType = type
    }

    fun setPickType(type: PickType) {
        pickType = type
    }

    fun setOnDayPickedListener(listener: OnDayPickedListener?) {
        this.listener = listener
    }

    fun setPickedRangeStartCalendar(calendar: PrimeCalendar?) {
        rangeStart = calendar
        calendar?.let { calendarView.setDate(it.timeInMillis, false, false) }
        notifyPicked()
    }

    fun setPickedRangeEndCalendar(calendar: PrimeCalendar?) {
        rangeEnd = calendar
        notifyPicked()
    }

    /** Shows the month of the given day. */
    fun goto(calendar: PrimeCalendar) {
        calendarView.setDate(calendar.timeInMillis, false, true)
    }
}
