/*
 * Holds a mutable draft of a booking with a required primary service slot and an optional
 * secondary one, each tracking duration, service id and title, staff id and name, and a time
 * string. Slots are filled either from history entries or from a chosen staff and service, and
 * times are added separately through the timeslot setters. `state` switches to Double only when a
 * non-null secondary history is applied, and drops back to Single on primary history, removals and
 * reset. The two `canBook` properties check that the required fields of the current draft are
 * filled.
 */
package com.sollalio.pocketsalon.model

import com.sollalio.pocketsalon.ui.booking.BookState
import java.util.Date

class Scheduling {
    /**
     * Only the history setters, the removals and reset write this; the staff-and-service setters
     * leave it unchanged.
     */
    var state: BookState = BookState.Single
    var rebookTicketId: Long = 0L
    var primaryDuration: Int? = null
    var primaryServiceId: Long? = null
    var primaryServiceTime: String? = null
    var primaryServiceTitle: String? = null
    var primaryStaffId: Long? = null
    var primaryStaffName: String? = null
    var secondaryDuration: Int? = null
    var secondaryServiceId: Long? = null
    var secondaryServiceTime: String? = null
    var secondaryServiceTitle: String? = null
    var secondaryStaffId: Long? = null
    var secondaryStaffName: String? = null

    /**
     * Order matters: the primary call forces Single first, so the secondary call can then raise
     * the state to Double; reversed, the state would always end as Single.
     */
    fun setPrimaryAndSecondary(
        primaryService: History.Service?,
        secondaryService: History.Service?
    ) {
        setPrimaryHistory(primaryService)
        setSecondaryHistory(secondaryService)
    }

    /* Staff id and name, when given, take precedence over those of the history entry */
    fun setPrimaryHistory(primaryService: History.Service?, staff: Staff? = null) {
        // A null service clears these fields unless staff is given, and the existing primary time
        // is kept.
        primaryDuration = primaryService?.getServiceDuration()
        primaryServiceId = primaryService?.getServiceId()
        primaryServiceTitle = primaryService?.getServiceName()
        primaryStaffId = staff?.id ?: primaryService?.getStaffId()
        primaryStaffName = staff?.name ?: primaryService?.getStaffName()
        // Forces Single even if secondary fields are still set.
        state = BookState.Single
    }

    /**
     * A null entry clears the secondary fields but leaves `state` as it was.
     */
    private fun setSecondaryHistory(secondaryService: History.Service?) {
        secondaryDuration = secondaryService?.getServiceDuration()
        secondaryServiceId = secondaryService?.getServiceId()
        secondaryServiceTitle = secondaryService?.getServiceName()
        secondaryStaffId = secondaryService?.getStaffId()
        secondaryStaffName = secondaryService?.getStaffName()
        if (secondaryService != null) {
            state = BookState.Double
        }
    }

    fun setPrimaryStaffAndService(staff: Staff, service: Department.Service) {
        // Duration comes from the staff, not the service; state and time are left untouched.
        primaryDuration = staff.duration
        primaryServiceId = service.id
        primaryServiceTitle = service.serviceName
        primaryStaffId = staff.id
        primaryStaffName = staff.name
    }

    fun setSecondaryStaffAndService(staff: Staff, service: Department.Service) {
        secondaryDuration = staff.duration
        secondaryServiceId = service.id
        secondaryServiceTitle = service.serviceName
        secondaryStaffId = staff.id
        secondaryStaffName = staff.name
    }

    fun setPrimaryTimeslot(timeslot: Timeslot, position: Int, date: Date) {
        // Position -1 means nothing is selected, so the time is cleared and `canBookSingle`
        // becomes false.
        primaryServiceTime =
            if (position == -1) null else timeslot.withDate(date)
    }

    fun setSecondaryTimeslot(timeslot: Timeslot, position: Int, date: Date) {
        secondaryServiceTime =
            if (position == -1) null else timeslot.withDate(date)
    }

    /**
     * Promotes the secondary into the primary before clearing it; for example, secondary service 7
     * becomes primary service 7 with all secondary fields null.
     */
    fun removePrimary() {
        primaryDuration = secondaryDuration
        primaryServiceId = secondaryServiceId
        primaryServiceTime = secondaryServiceTime
        primaryServiceTitle = secondaryServiceTitle
        primaryStaffId = secondaryStaffId
        primaryStaffName = secondaryStaffName
        removeSecondary()
    }

    fun removeSecondary() {
        secondaryDuration = null
        secondaryServiceId = null
        secondaryServiceTime = null
        secondaryServiceTitle = null
        secondaryStaffId = null
        secondaryStaffName = null
        state = BookState.Single
    }

    fun reset() {
        this.state = BookState.Single
        this.rebookTicketId = 0L

        this.primaryDuration = null
        this.primaryServiceId = null
        this.primaryServiceTime = null
        this.primaryServiceTitle = null
        this.primaryStaffId = null
        this.primaryStaffName = null

        this.secondaryDuration = null
        this.secondaryServiceId = null
        this.secondaryServiceTime = null
        this.secondaryServiceTitle = null
        this.secondaryStaffId = null
        this.secondaryStaffName = null
    }

    /**
     * Title and duration are not required.
     */
    val canBookSingle
        get() =
            primaryStaffId != null
                    && primaryServiceId != null
                    && primaryServiceTime != null

    /**
     * Does not consult `state`, so Double alone does not make this true.
     */
    val canBookDual
        get() =
            canBookSingle
                    && secondaryServiceId != null
                    && secondaryStaffId != null
                    && secondaryServiceTime != null
}
