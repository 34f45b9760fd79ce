/* Stand-in for PrimeCalendar's CivilCalendar (not served by Maven): the Gregorian calendar, now by default. */
package com.aminography.primecalendar.civil

import com.aminography.primecalendar.PrimeCalendar

class CivilCalendar : PrimeCalendar()
