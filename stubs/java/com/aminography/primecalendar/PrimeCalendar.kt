/*
 * Stand-in for PrimeCalendar's base calendar (not served by Maven): a day and time kept in a
 * java.util.Calendar, changed by field and read back as a Date.
 */
package com.aminography.primecalendar

import java.util.Calendar
import java.util.Date

abstract class PrimeCalendar {
    internal val calendar: Calendar = Calendar.getInstance()

    val time: Date
        get() = calendar.time

    val timeInMillis: Long
        get() = calendar.timeInMillis

    fun add(field: Int, amount: Int) = calendar.add(field, amount)

    /** Month counts from 0, as in java.util.Calendar. */
    fun set(year: Int, month: Int, dayOfMonth: Int) = calendar.set(year, month, dayOfMonth)
}
