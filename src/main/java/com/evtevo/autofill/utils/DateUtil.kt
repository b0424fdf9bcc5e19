/*
 * Parses and formats dates with SimpleDateFormat and DateFormat, building a new formatter on every
 * call rather than sharing one. The parsers return null when input is missing or unparsable, and
 * the helpers that take a string turn that null into an empty string.
 */
package com.evtevo.autofill.utils

import android.annotation.SuppressLint
import android.content.Context
import android.text.format.DateUtils

import io.sentry.android.core.SentryLogcatAdapter

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtil {

    private val TAG = DateUtil::class.java.simpleName

    val SHORT_DATE_FORMAT = "yyyy-MM-dd"

    /**
     * The getter runs on every access and returns the current date and time with the year set to
     * 2000 and the month index set to 1, which is February. Two-digit years therefore parse into
     * the century that starts there, so 25 becomes 2025.
     */
    private val twoDigitYearStart: Date
        get() {
            val calendar = Calendar.getInstance()
            calendar.set(1, 2000)
            calendar.set(2, 1)
            return calendar.time
        }

    @JvmStatic
    fun getCurrentUtcDate(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        // Forcing GMT makes the literal Z suffix true whatever the device time zone is.
        sdf.timeZone = TimeZone.getTimeZone("GMT")
        return "" + sdf.format(Date())
    }

    @SuppressLint("SimpleDateFormat")
    fun getDateFromMonthYear(value: String, format: String = "MM-yy"): Date? {
        var result: Date? = null
        var sdf: SimpleDateFormat? = null
        try {
            sdf = SimpleDateFormat(format)
            sdf!!.set2DigitYearStart(twoDigitYearStart)
            // The round trip rejects input that the lenient parser still accepts: with MM-yy,
            // 13-25 rolls over into the next year and 1-25 formats back as 01-25, so both give
            // null.
            result = sdf!!.parse(value)
            if (value != sdf!!.format(result)) {
                result = null
            }
        } catch (e: ParseException) {
            // Parse errors are printed and yield null, just like a failed round trip.
            e.printStackTrace()
        }

        return result
    }

    fun getDateFromString(dtStart: String?, pattern: String = "yyyy-MM-dd'T'HH:mm:ss"): Date? {
        var date: Date? = null
        if (dtStart != null && dtStart.isNotEmpty()) {
            val format = SimpleDateFormat(pattern, Locale.getDefault())
            // Input is read as UTC, since the default pattern carries no zone; a null or empty
            // string returns null without parsing.
            format.timeZone = TimeZone.getTimeZone("UTC")
            try {
                date = format.parse(dtStart)
            } catch (e: ParseException) {
                SentryLogcatAdapter.e(TAG, "Error parsing date, ", e)
            }

        }
        return date
    }

    fun getMediumDateInstance(
        context: Context,
        date: Date?
    ): String? {
        return DateFormat.getDateInstance(
            DateFormat.MEDIUM,
            Util.getCurrentLocale(context)
        ).format(date)
    }

    fun getRelativeTimeSpanString(dateStr: String): String {
        val date = getDateFromString(dateStr)
        // Returns an empty string for an unparsable date; day resolution yields results such as
        // "Yesterday" rather than counts of hours.
        return if (date == null) {
            ""
        } else DateUtils.getRelativeTimeSpanString(
            date.time,
            System.currentTimeMillis(),
            DateUtils.DAY_IN_MILLIS,
            DateUtils.FORMAT_SHOW_DATE
        ).toString()

    }

    fun getShortDateInstance(
        context: Context,
        dateStr: String
    ): String {

        val formatter = DateFormat.getDateInstance(DateFormat.SHORT, Util.getCurrentLocale(context))
        val date = getDateFromString(dateStr)
        return if (date == null) {
            ""
        } else formatter.format(date)

    }

    @SuppressLint("SimpleDateFormat")
    fun getStringFromDate(date: Date, pattern: String = "yyyy-MM-dd'T'HH:mm:ss"): String? {
        // Formats in the device's default time zone, whereas getDateFromString parses as UTC.
        val sdf = SimpleDateFormat(pattern)
        return sdf.format(date)
    }

}
