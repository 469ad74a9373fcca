/*
 * Holds a slot's type code, time value and length, maps the code to an availability, and joins the
 * time to a formatted date.
 */
package com.sollalio.pocketsalon.model

import com.sollalio.pocketsalon.extensions.toBookAPIString
import java.util.Date

data class Timeslot(
    var type: String? = null,
    val value: String? = null,
    val length: Long? = null
) {
    enum class Availability {
        Available,
        Unavailable,
        Booked
    }

    var availability: Availability = Availability.Available
        get() {
            // Unknown or null codes fall to Unavailable, and the getter ignores the stored field.
            return when (type) {
                "A" -> Availability.Available
                "B" -> Availability.Booked
                "U" -> Availability.Unavailable
                else -> Availability.Unavailable
            }
        }

    fun getTime(): String? {
        return this.withDate(Date())
    }

    fun withDate(date: Date) = date.toBookAPIString() + " " + this.value

}
