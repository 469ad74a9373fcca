/*
 * Pattern strings shared by the Date formatters and String parsers, each applied with a US locale.
 */
package com.sollalio.pocketsalon.extensions

public enum class PocketDateFormat(public val format: String) {
    Display("MMM d, yyyy"),
    HourMinute("h:mm a"),
    ISO("yyyy-MM-dd'T'HH:mm:ss"),
    Purchase("MM/dd/yyyy"),
    TimeSlotDate("dd-MMM-yyyy"),
    TimeSlotTime("dd-MMM-yyyy hh:mm a")
}
