/*
 * Converts between Date values and "dd/MM/yyyy" text in the French locale, and builds dates either
 * from year, month and day or as today at midnight. parse builds a new formatter on each call,
 * while toString reuses the shared one.
 */
package fr.daltevio.holicensingmobilesdk.tools.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

object DateUtils {
    /**
     * toString formats with this instance, while parse builds its own formatter with the same
     * pattern and locale.
     */
    val format = SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE)

    // month is 1-based here, while GregorianCalendar expects a 0-based month
    fun getDate(year: Int, month: Int, day: Int): Date {
        // For example, getDate(y, 1, 15) passes month 0, giving January 15 at midnight in the
        // default time zone.
        return GregorianCalendar(year, month - 1, day).time
    }

    fun getDateNow(): Date {
        // The time fields are zeroed so the result is today's midnight, so it compares equal to
        // any date built the same day by getDate or parse.
        val calendar = Calendar.getInstance().apply {
            time = Date()
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return calendar.time
    }

    @Throws(ParseException::class)
    fun parse(formattedDate: String): Date {
        // SimpleDateFormat is lenient by default, so "31/02/…" rolls over into March instead of
        // failing.
        return requireNotNull(
            SimpleDateFormat(
                "dd/MM/yyyy",
                Locale.FRANCE
            ).parse(formattedDate)
        ) {
            "invalid date"
        }
    }

    fun toString(date: Date): String {
        return format.format(date)
    }
}
