/*
 * Parsers that mirror the Date formatters, using the same PocketDateFormat patterns with a US
 * locale.
 */
package com.sollalio.pocketsalon.extensions

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * An unparsable string makes parse throw ParseException before the non-null assertion is reached.
 */
public fun String.toDateWithFormat(format: String): Date = SimpleDateFormat(format, Locale.US).parse(this)!!

public fun String.fromAPIDateString() = this.toDateWithFormat(PocketDateFormat.ISO.format)

public fun String.fromPurchaseString()= this.toDateWithFormat(PocketDateFormat.Purchase.format)

public fun String.fromAppointmentString() = this.toDateWithFormat(PocketDateFormat.TimeSlotDate.format)

public fun String.fromTimeSlotString() = this.toDateWithFormat(PocketDateFormat.TimeSlotTime.format)
