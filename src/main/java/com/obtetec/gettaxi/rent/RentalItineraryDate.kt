/*
 * Holds a rental period as a start and an end date-time. It can be built from separate dates and
 * times, and it is Serializable so it can be passed between components. The date and time parts
 * are derived on each read. differentDays turns the span into a day count of at least one.
 */
package com.obtetec.gettaxi.rent

import java.io.Serializable
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.temporal.ChronoUnit

class RentalItineraryDate(
    val startDateTime: LocalDateTime,
    val endDateTime: LocalDateTime
) : Serializable {
    constructor(
        startDate: LocalDate, endDate: LocalDate,
        startTime: LocalTime, endTime: LocalTime
    ) : this(
        startDateTime = LocalDateTime.of(startDate, startTime),
        endDateTime = LocalDateTime.of(endDate, endTime)
    )

    val startDate: LocalDate get() = startDateTime.toLocalDate()
    val endDate: LocalDate get() = endDateTime.toLocalDate()
    val startTime: LocalTime get() = startDateTime.toLocalTime()
    val endTime: LocalTime get() = endDateTime.toLocalTime()

    val differentDays get() = differentDays(startDateTime,endDateTime)

    fun differentDays(startDateTime: LocalDateTime?, endDateTime: LocalDateTime?): Int {
        if (startDateTime == null || endDateTime == null) return 0
        // Counts whole 24-hour days, dropping any remainder. For example, 10:00 on day 1 to 09:00
        // on day 3 is 47 hours and gives 1. A zero or negative span also becomes 1.
        return ChronoUnit.DAYS.between(startDateTime, endDateTime).toInt().takeIf { it > 0 } ?: 1
    }

    companion object {
        /**
         * Computed once, when the companion is initialized, so these stay fixed to that day for
         * the life of the process. The default span is three days.
         */
        val DEFAULT_START_DATE: LocalDate = LocalDate.now().plusDays(2)
        val DEFAULT_END_DATE: LocalDate = LocalDate.now().plusDays(5)
        val DEFAULT_START_TIME: LocalTime = LocalTime.of(10, 0)
        val DEFAULT_END_TIME: LocalTime = LocalTime.of(10, 0)
    }
}
