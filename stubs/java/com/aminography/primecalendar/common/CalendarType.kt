/* Stand-in for PrimeCalendar's CalendarType (not served by Maven): which calendar system a picker shows. */
package com.aminography.primecalendar.common

enum class CalendarType {
    CIVIL
}
