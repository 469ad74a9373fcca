/*
 * Describes a staff member who can be serialized, with their category, price, duration and time
 * slots, and derives an image link, a slot length and availability counts from these fields.
 */
package com.sollalio.pocketsalon.model

import java.io.Serializable

class Staff : Serializable, NameProtocol {

    val category: Category? = null
    val duration: Int? = null
    val id: Long? = null
    val image: String? = null
    override val name: String? = null
    val price: Double? = null
    val priceType: String? = null
    val startingAt: Boolean = false

    var slots: List<Timeslot>? = null
    var timeslotCache: List<Timeslot>? = null
    /**
     * Turns each encoded slash "%2F" back into "/".
     */
    val imageUrl get() = image?.replace("%2F", "/")
    val timeslots get() = slots
    /**
     * Counts whole 15-minute units by integer division, so a duration of 50 gives 3 and a null
     * duration gives 0.
     */
    val length: Int get() = (duration ?: 0) / 15
    val availableTimeslots get() = timeslots?.count { it.availability == Timeslot.Availability.Available } ?: 0
    /**
     * If no slot is available or the slots are null, the -1 becomes 0, so use availableTimeslots
     * to tell this case apart from a first slot that is free.
     */
    val firstAvailableIndex: Int get() = (timeslots?.indexOfFirst { it.availability == Timeslot.Availability.Available } ?: -1).coerceAtLeast(0)

    data class Category(
            val id: Long? = null,
            val name: String? = null
    ): Serializable
}
