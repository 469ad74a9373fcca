/*
 * Holds a past ticket: its id, a rebook flag, staff entries and the services performed, with
 * helpers that pair staff with their services. Nothing in the class assigns its private fields
 * beyond their initial values, so they are read-only from outside. firstService and secondService
 * find the service whose staffId matches the first or second staff entry. They write that entry's
 * text into the service's fullName, which getFullServiceName then prefers over the plain name;
 * clearNames undoes this for every service.
 */
package com.sollalio.pocketsalon.model

import com.sollalio.pocketsalon.extensions.fromAppointmentString
import java.io.Serializable
import java.util.Date

class History {
    private var ticketId: Long = 0
    private var staffText: MutableList<StaffInfo>? = null
    private var services: MutableList<Service>? = null
    private var allowRebook: Boolean = false

    fun getAllowsRebook(): Boolean {
        return allowRebook
    }

    /**
     * A missing staff list counts as zero providers.
     */
    fun getTotalServiceProviders(): Int {
        return staffText?.size ?: 0
    }

    /**
     * Only the first service's date is used; the result is null when services is null or empty, or
     * when that service's date is null.
     */
    fun getDateOfServices(): Date? {
        return services?.firstOrNull()?.getDateDate()
    }

    // Labels the service of the first staff member with that member's text.
    fun firstService(): Service? {
        // The size check guards get(0). The returned Service is the same object held in services,
        // so the text written by apply stays on it until clearNames runs; for example, staff entry
        // 0 with staffId 7 and text "T" labels the first service whose staffId is 7 with "T".
        if ((staffText?.size ?: 0) > 0) {
            return staffText?.get(0)?.let {
                serviceFor(it.getStaffId())?.apply {
                    fullName = it.getText()
                }
            }
        }

        return null
    }

    /**
     * Works like firstService but for the second staff entry, so it needs at least two entries; if
     * both entries share a staffId, both calls return the same Service and the later call's text
     * wins.
     */
    fun secondService(): Service? {
        if ((staffText?.size ?: 0) > 1) {
            return staffText?.get(1)?.let {
                serviceFor(it.getStaffId())?.apply {
                    fullName = it.getText()
                }
            }
        }

        return null
    }


    fun getServices(): List<Service>? {
        return services
    }

    fun getTicketId(): Long {
        return ticketId
    }

    /**
     * Returns the first match only, so a staff member with several services gets only the earliest
     * one in the list labelled.
     */
    private fun serviceFor(staffId: Long): Service? {
        return services?.firstOrNull { it.getStaffId() == staffId }
    }


    /**
     * After this, getFullServiceName falls back to each service's name.
     */
    fun clearNames() {
        services?.forEach {
            it.fullName = null
        }
    }

    class StaffInfo {
        private var staffId: Long = 0L
        private var text: String? = null

        fun getStaffId(): Long {
            return staffId
        }

        fun getText(): String? {
            return text
        }

    }

    /**
     * Implements java.io.Serializable, so every non-transient field added here must also be
     * serializable.
     */
    class Service : Serializable {
        private var id: Long = 0
        private var serviceId: Long = 0
        private var image: String? = null
        var fullName: String? = null
        private var name: String? = null
        private var date: String? = null
        private var staffAvailable: Boolean = false
        private var staffName: String? = null
        private var staffId: Long = 0
        private var available: Boolean = false
        private var serviceDuration: Int = 0
        private var storeName: String? = null
        private var storeNumber: Int = 0

        fun getDate(): String? {
            return date
        }

        fun getDateDate(): Date? {
            return date?.fromAppointmentString()
        }

        fun getImage(): String? {
            return image
        }

        /**
         * Returns the same value as getImage.
         */
        fun getImageUrl(): String? {
            return image
        }

        fun getId(): Long {
            return id
        }

        fun getServiceId(): Long {
            return serviceId
        }

        fun getServiceName(): String? {
            return name
        }

        fun getStaffAvailable(): Boolean {
            return staffAvailable
        }

        fun getStaffName(): String? {
            return staffName
        }

        fun getStaffId(): Long {
            return staffId
        }

        fun getAvailable(): Boolean {
            return available
        }

        fun getServiceDuration(): Int {
            return serviceDuration
        }

        fun getStoreName(): String? {
            return storeName
        }

        fun getStoreNumber(): Int {
            return storeNumber
        }

        /**
         * Returns storeNumber, the same value as getStoreNumber.
         */
        fun getStoreId(): Int {
            return storeNumber
        }

        /**
         * Prefers the text set by firstService or secondService, for example fullName "T" over
         * name "Cut"; with no fullName it returns name.
         */
        fun getFullServiceName(): String? {
            return fullName ?: name
        }
    }

}
