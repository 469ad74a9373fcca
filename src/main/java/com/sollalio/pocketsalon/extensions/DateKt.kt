/*
 * Date and LocalDate helpers that format with fixed US-locale patterns, mostly from
 * PocketDateFormat, count down to a start time and compare calendar days.
 */
package com.sollalio.pocketsalon.extensions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.joda.time.Interval
import org.joda.time.PeriodType
import org.joda.time.format.PeriodFormatterBuilder
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * Builds a new SimpleDateFormat on each call, so no formatter state is shared, and the device time
 * zone applies.
 */
public fun Date.toStringWithFormat(format: String): String = SimpleDateFormat(format, Locale.US).format(this)

public fun Date.toAppointmentString() = this.toStringWithFormat(PocketDateFormat.TimeSlotDate.format)

public fun Date.toDisplayFormat() = this.toStringWithFormat(PocketDateFormat.Display.format)

public fun Date.toHourAndMinuteString() = this.toStringWithFormat(PocketDateFormat.HourMinute.format)

public fun Date.toAPIDateString() = this.toStringWithFormat(PocketDateFormat.ISO.format)

/**
 * Same pattern as toAppointmentString, with a four-digit year; the LocalDate version below writes
 * a two-digit year.
 */
public fun Date.toBookAPIString() = this.toStringWithFormat(PocketDateFormat.TimeSlotDate.format)

public fun Date.toPurchaseString() = this.toStringWithFormat(PocketDateFormat.Purchase.format)

/**
 * Counts from now to start; the receiver date is not used. For a start 1 h 5 min 9 s away, this
 * prints "01:05:09"; a day and more counts in hours ("25:05:09"), and a start already past
 * prints "00:00:00".
 */
public fun Date.getCountdownString(start: Date) : String {
    // Taking the smaller of now and start keeps Joda's Interval from throwing when its end would
    // come before its start.
    val interval = Interval(minOf(Date().time, start.time), start.time)
    // A time-only period type folds whole days into the hours field.
    val duration = interval.toPeriod(PeriodType.time())
    return PeriodFormatterBuilder()
        .printZeroAlways()
        .minimumPrintedDigits(2)
        .appendHours()
        .appendSeparator(":")
        .appendMinutes()
        .appendSeparator(":")
        .appendSeconds()
        .toFormatter()
        .print(duration)
}

public fun Date.sameDay(other: Date) : Boolean {
    val firstCalendar = Calendar.getInstance()
    firstCalendar.time = this

    val secondCalendar = Calendar.getInstance()
    secondCalendar.time = other

    // Both calendars use the device time zone, so days are compared as the device sees them.
    return firstCalendar.get(Calendar.YEAR) == secondCalendar.get(Calendar.YEAR) &&
        firstCalendar.get(Calendar.DAY_OF_YEAR) == secondCalendar.get(Calendar.DAY_OF_YEAR)
}

public fun LocalDate.toBookAPIString(): String = DateTimeFormatter.ofPattern("dd-MMM-yy", Locale.US).format(this)

/**
 * Midnight at the start of this day in the device time zone.
 */
public fun LocalDate.toDate(): Date = DateTimeUtils.toDate(atTime(0,0).atZone(ZoneId.systemDefault()).toInstant())
