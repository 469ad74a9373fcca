/*
 * Pairs a name and a staff list with a raw date string, which is parsed into a Date on every read
 * of date and gives null when the string is absent.
 */
package com.sollalio.pocketsalon.model

import com.sollalio.pocketsalon.extensions.fromAppointmentString
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
class Schedule(
		val name: String? = null,
		@Json(name = "date")
		val dateString: String? = null,
		val staff: List<Staff>? = null
) {
		val date: Date?
		get() = dateString?.fromAppointmentString()
}
