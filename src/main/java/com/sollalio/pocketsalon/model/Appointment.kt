/*
 * Models an appointment read from JSON through Moshi: a date string and a list of booked services,
 * each carrying its store, staff, times and cancel flag under the JSON keys set by @Json. Date
 * strings are parsed again on each property access by extension functions, so nothing is cached.
 * The appointment-level properties summarise the services list and give null or false when that
 * list is null.
 */
package com.sollalio.pocketsalon.model

import com.sollalio.pocketsalon.extensions.fromAPIDateString
import com.sollalio.pocketsalon.extensions.fromAppointmentString
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class Appointment(
    val date: String? = null,
    val services: List<Service>? = null
) {

    @JsonClass(generateAdapter = true)
    data class Service(
        val id: String? = null,
        @Json(name = "date") val dateString: String? = null,
        @Json(name = "apId") val appointmentId: Int = 0,
        @Json(name = "apDataId") val subAppointmentId: String? = null,
        @Json(name = "startTime") val start: String? = null,
        @Json(name = "endTime") val end: String? = null,
        @Json(name = "storeNumber") val storeId: Int = 0,
        val storeName: String? = null,
        val staffId: Long? = null,
        val staffName: String? = null,
        val serviceId: Long? = null,
        @Json(name = "name") val serviceName: String? = null,
        @Json(name = "time_zone") val timeZone: String? = null,
        @Json(name = "allow_cancel") val isCancellable: Boolean = false,
        @Json(name = "image") val imageUrl: String? = null,
        val calendarStart: String? = null,
        val calendarEnd: String? = null
    ) {

        val date: Date?
            get() = dateString?.fromAppointmentString()

        val startDate: Date?
            get() = start?.fromAPIDateString()

        val endDate: Date?
            get() = end?.fromAPIDateString()

        val canCancel: Boolean
            get() {
                // A service counts as cancellable only if the server flag is set and its parsed
                // date is still after now; a missing or unparseable date gives false.
                return isCancellable && date?.after(Date()) ?: false
            }

        val description: String
            get() = String.format("%s with %s", serviceName, staffName)
    }

    val canCancel: Boolean
        get() {
            // An empty list gives true, since all() holds for no elements; a null list gives
            // false.
            return services?.all { it.isCancellable } ?: false
        }
    val appointmentDate: Date?
        get() = date?.fromAppointmentString()
    /**
     * The set drops repeated ids in first-seen order, so services with ids 7, 7 and 9 give "7,9".
     */
    val combinedIds: String?
        get() = services?.map { it.appointmentId }?.toSet()?.joinToString(",")
    /**
     * first() throws on an empty services list; a null list gives null.
     */
    val appointmentId: Int?
        get() = services?.first()?.appointmentId
    val earliest: Service?
        get() {
            // sortedBy places null start dates first, so a service without a parseable start is
            // returned as earliest; first() throws on an empty list.
            return services?.sortedBy { it.startDate }?.first()
        }

    /**
     * Store values and the appointment id are read once, when the object is built.
     */
    data class CheckinData(val appt: Appointment) {
        val storeNumber = Store.current.id
        val apId = appt.appointmentId
        val comToken = Store.current.comToken
    }
}
