/*
 * Holds the selections of a booking flow with one or two services and keeps a shared Scheduling
 * object in step with them. Setting a primary service, from history or from a department list with
 * a staff member, starts a network fetch of that staff member's schedule for the day. When the
 * flow is in the Double state, a successful primary fetch goes on to fetch the secondary staff
 * member's schedule. Results reach the screen through the primaryStaff, secondaryStaff and
 * isLoading LiveData. The last secondary staff fetched is stored in SharedPreferences so its
 * timeslots can be rebuilt and marked as booked whenever a primary timeslot is picked.
 */
package com.sollalio.pocketsalon.ui.booking

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.PocketSalonApplication
import com.sollalio.pocketsalon.extensions.fromTimeSlotString
import com.sollalio.pocketsalon.extensions.sameDay
import com.sollalio.pocketsalon.model.Department
import com.sollalio.pocketsalon.model.Environment
import com.sollalio.pocketsalon.model.History
import com.sollalio.pocketsalon.model.Scheduling
import com.sollalio.pocketsalon.model.Staff
import com.sollalio.pocketsalon.model.Timeslot
import com.sollalio.pocketsalon.network.PocketSalonNetwork
import com.squareup.moshi.Moshi
import java.util.Date
import org.joda.time.DateTime
import timber.log.Timber

class ScheduleViewModel : ViewModel() {
    /**
     * Collects the booking choices that validate reads; every setter below writes into it, and
     * clearData resets it.
     */
    var scheduling = Scheduling()
    private var ticketId: Long? = null

    fun setTicketId(ticketId: Long? = null) {
        this.ticketId = ticketId
        // A null ticket is stored as 0L on the scheduling, while the nullable ticketId itself goes
        // with every schedule request.
        scheduling.rebookTicketId = if (ticketId == null) 0L else ticketId
    }

    var currentSource = BookSource.New

    var primaryHistory: History.Service? = null
    var secondaryHistory: History.Service? = null

    var primaryService: Department.Service? = null
    var secondaryService: Department.Service? = null
    var primaryServiceName: String? = null
    var secondaryServiceName: String? = null
    var primaryServiceId: Long = 0
    var secondaryServiceId: Long = 0
    var primaryServiceProvider: Staff? = null
    var secondaryServiceProvider: Staff? = null
    var primaryTimeslot: Timeslot? = null
    var secondaryTimeslot: Timeslot? = null
    val primaryStaff = MutableLiveData<Staff>()
    val secondaryStaff = MutableLiveData<Staff>()

    /**
     * Each assignment also publishes hasSelectedPrimary, so -1 means no primary timeslot is chosen
     * and any other position means one is.
     */
    private var lastSelectedPositionForPrimaryStaff = -1
        set(value) {
            field = value
            hasSelectedPrimary.value = value != -1
        }

    var mostRecentEdit = EditType.NewBooking
    private var serviceDate: Date? = null

    // Slot type used to mark secondary timeslots that overlap the primary service
    private val booked = "B"

    /***
     * Keep track of what state we are currently in
     */
    var state = MutableLiveData<BookState>()
    /**
     * The setter copies the value into scheduling.state but does not post it to the state
     * LiveData, so callers that need observers notified set state.value as well.
     */
    var currentState = BookState.Single
        set(value) {
            scheduling.state = value
            field = value
        }

    val isLoading = MutableLiveData<Boolean>()
    val hasSelectedPrimary = MutableLiveData<Boolean>()
    val isValidForBooking = MutableLiveData<Boolean>()

    /**
     * A null secondary leaves currentState unchanged rather than forcing Single; the primary fetch
     * then uses the staff and service ids taken from the history entry.
     */
    fun setPrimaryAndSecondaryHistory(primary: History.Service, secondary: History.Service?, date: Date) {
        scheduling.setPrimaryAndSecondary(primary, secondary)
        primaryHistory = primary
        if (secondary != null) {
            secondaryHistory = secondary
            currentState = BookState.Double
        }
        getScheduleForPrimaryStaff(primary.getStaffId(), primary.getServiceId(), date)
    }

    /**
     * With a null staff member, scheduling is not touched and no fetch starts; only the service
     * fields are stored, and primaryServiceProvider becomes null.
     */
    fun setPrimaryStaffAndService(staff: Staff?, service: Department.Service, date: Date) {
        if (staff != null) {
            scheduling.setPrimaryStaffAndService(staff, service)
        }
        primaryService = service
        primaryServiceId = service.id ?: 0
        primaryServiceProvider = staff
        primaryServiceProvider?.let { getScheduleForPrimaryStaff(it.id ?: 0, primaryServiceId, date) }
    }

    /**
     * Double is written to scheduling, to currentState and to the LiveData before the primary is
     * refetched, so that fetch sees Double and chains into the secondary fetch; with no primary
     * provider, nothing is fetched.
     */
    fun setSecondaryStaffAndService(staff: Staff, service: Department.Service, date: Date) {
        scheduling.setSecondaryStaffAndService(staff, service)
        scheduling.state = BookState.Double
        secondaryService = service
        secondaryServiceId = service.id ?: 0
        secondaryServiceProvider = staff
        currentState = BookState.Double
        state.value = BookState.Double
        primaryServiceProvider?.let { getScheduleForPrimaryStaff(it.id ?: 0, primaryServiceId, date) }
    }

    /***
     * This needs to return the timeslots/day scheduling for the day passed in for this staff.
     * Whether they are in single book mode or dual book mode, we still want to populate the primary staff scheduling first, so that
     * user can mutate the timeslots/day
     */
    private fun getScheduleForPrimaryStaff(staffId: Long, serviceId: Long, date: Date) {
        primaryServiceId = serviceId
        // Loading stays on until a failure, a result without the requested day, a single-mode
        // staff match, or the chained secondary fetch clears it.
        isLoading.value = true
        PocketSalonNetwork.getScheduleForStaff(
            staffId,
            serviceId,
            date,
            ticketId
        ) { result ->
            result.success {
                // A result with no entry for the requested day keeps the current provider as the
                // displayed primary staff, records the day and ends loading, because the loop below
                // finds nothing to process.
                if (it.none { schedule -> schedule.date?.sameDay(date) == true }) {
                    serviceDate = date
                    primaryStaff.value = primaryServiceProvider
                    isLoading.value = false
                }

                // Each entry for the requested day makes the first staff member of that entry the
                // provider and publishes them.
                for (schedule in it) {
                    schedule.date?.let {
                        if (it.sameDay(date)) {
                            serviceDate = date
                            schedule.staff?.first()?.let { staff ->
                                primaryServiceProvider = staff
                                primaryStaff.value = staff
                                // When both secondaryHistory and secondaryServiceProvider are set,
                                // two secondary requests are sent for the same day.
                                if (currentState == BookState.Double) {
                                    secondaryHistory?.let {
                                        getScheduleForSecondaryStaff(
                                            it.getStaffId(),
                                            it.getServiceId(),
                                            date
                                        )
                                    }
                                    secondaryServiceProvider?.let {
                                        getScheduleForSecondaryStaff(
                                            it.id ?: 0,
                                            secondaryServiceId,
                                            date
                                        )
                                    }
                                } else {
                                    isLoading.value = false
                                }
                            }
                        }
                    }
                }
            }
            result.failure {
                isLoading.value = false
                Timber.e(it)
            }
        }
    }

    /***
     * Populate the timeslots/day for the secondary staff
     */
    private fun getScheduleForSecondaryStaff(staffId: Long, serviceId: Long, date: Date) {
        // The argument overwrites secondaryServiceId, so a later call from the primary fetch
        // reuses this id.
        secondaryServiceId = serviceId
        PocketSalonNetwork.getScheduleForStaff(
            staffId,
            serviceId,
            date,
            ticketId
        ) { result ->
            result.success {
                // An empty result ends loading too.
                if (it.isEmpty()) isLoading.value = false
                for (schedule in it) {
                    if (schedule.date?.sameDay(date) == true) {
                        // The staff member is cached before being published, which lets
                        // updateSecondaryBookAvailabilityForSelectedTimeslotAndStaff restore their
                        // unmarked slots.
                        schedule.staff?.first()?.let { staff ->
                            secondaryServiceProvider = staff
                            saveSecondStaffTimeslotCache(staff)
                            secondaryStaff.value =
                                staff
                            isLoading.value = false
                        }
                    } else {
                        // An entry for another day also ends loading, even if a matching entry
                        // appears later in the list.
                        isLoading.value = false
                    }
                }
            }
            result.failure { isLoading.value = false }
        }
    }

    /**
     * A staff member passed in takes precedence over the history entry's staff id for the request.
     */
    fun setPrimary(service: History.Service, date: Date, staff: Staff? = null) {
        primaryHistory = service
        primaryServiceName = service.getServiceName()
        primaryServiceId = service.getServiceId()
        primaryServiceProvider = staff
        scheduling.setPrimaryHistory(primaryHistory, staff)
        getScheduleForPrimaryStaff(
            staff?.id ?: service.getStaffId(),
            service.getServiceId(),
            date
        )
    }

    /**
     * currentState is not changed here, so the secondary schedule is fetched directly instead of
     * through the primary fetch.
     */
    fun setSecondary(service: History.Service, date: Date, staff: Staff? = null) {
        secondaryHistory = service
        secondaryServiceId = service.getServiceId()
        secondaryServiceName = service.getServiceName()
        scheduling.setPrimaryAndSecondary(primaryHistory, secondaryHistory)
        getScheduleForSecondaryStaff(staff?.id ?: service.getStaffId(), service.getServiceId(), date)
    }

    /**
     * Only records the service; nothing is fetched and scheduling is not updated.
     */
    fun setPrimary(service: Department.Service, date: Date) {
        primaryService = service
        primaryServiceId = service.id ?: 0
    }

    /***
     * When the primary section is removed, we can move the secondary service to be primary
     */
    fun removePrimary(date: Date) {
        // Only the state LiveData is set to Single; currentState keeps its value.
        scheduling.removePrimary()
        state.value = BookState.Single

        // first get rid of the primary history
        // If there was no secondary history, then the primary booking data will be empty.
        // If there was a secondary history, then the secondary is now the primary.
        if (secondaryServiceProvider != null) {
            primaryService = secondaryService
            primaryServiceId = secondaryServiceId
            primaryServiceProvider = secondaryServiceProvider

            secondaryService = null
            secondaryServiceId = 0
            secondaryServiceProvider = null
            getScheduleForPrimaryStaff(
                primaryServiceProvider?.id ?: 0,
                primaryServiceId,
                date
            )
        }

        // Now get rid of the secondary history itself
        if (secondaryHistory != null) {
            primaryHistory = secondaryHistory
            secondaryHistory = null
            getScheduleForPrimaryStaff(
                primaryHistory?.getStaffId() ?: 0,
                primaryHistory?.getServiceId() ?: 0,
                date
            )
        }
    }

    /**
     * Clears only the secondary fields; no schedule is refetched.
     */
    fun removeSecondary(date: Date) {
        scheduling.removeSecondary()
        secondaryHistory = null
        secondaryServiceId = 0
        secondaryService = null
        secondaryServiceProvider = null
        secondaryTimeslot = null
        state.value = BookState.Single
    }

    /***
     * Here, we have selected a new primary staff, and we must now get new timeslots/day for that staff
     */
    fun updatePrimaryStaff(staff: Staff) {
        // serviceDate is set only by a successful primary fetch, so this must follow one or the !!
        // throws.
        scheduling.primaryStaffId = staff.id
        scheduling.primaryStaffName = staff.name
        staff.id?.let {
            getScheduleForPrimaryStaff(
                staffId = it,
                serviceId = primaryServiceId,
                date = serviceDate!!
            )
        }
    }

    /**
     * Refetches for the staff member already published as primary; nothing happens before the
     * first primary fetch publishes one.
     */
    fun updateDate(date: Date) {
        primaryStaff.value?.let {
            getScheduleForPrimaryStaff(
                staffId = it.id!!,
                serviceId = primaryServiceId,
                date = date
            )
        }
    }

    // Marks cached secondary timeslots that start before the end of the selected primary service as booked
    fun updateSecondaryBookAvailabilityForSelectedTimeslotAndStaff(
        primaryTime: String,
        primaryStaff: Staff?,
        position: Int
    ) {
        // The cached slots are deserialized afresh on every call and the marks are never written
        // back, so "B" marks from an earlier selection do not pile up. For example, a primary at
        // 10:00 with a 45-minute duration gives a cutoff of 10:45, so cached slots at 9:30, 10:00
        // and 10:30 become "B" while 10:45 and later keep their type.
        lastSelectedPositionForPrimaryStaff = position
        primaryServiceProvider = primaryStaff
        if (position != -1) {
            val newTimeslots = getCachedTimeslots()
            newTimeslots?.let {
                primaryTime.fromTimeSlotString().let {
                    val startTime = DateTime(it)
                    // A missing duration counts as 0, so the cutoff equals the primary start and
                    // only slots strictly before it are marked.
                    val primaryServiceDuration = if (primaryStaff?.duration == null) 0 else primaryStaff.duration
                    val adjustedPrimaryServiceStartDateTime = startTime.plusMinutes(primaryServiceDuration).toDate()
                    for ((index, slot) in newTimeslots.withIndex()) {
                        slot.getTime()?.let {
                            val timeslotDate = it.fromTimeSlotString()
                            timeslotDate.let {
                                if (it < adjustedPrimaryServiceStartDateTime) {
                                    newTimeslots[index].type = booked
                                }
                            }
                        }
                    }
                }

                // With no cached slots, nothing is published in this branch.
                secondaryServiceProvider?.slots = newTimeslots
                secondaryStaff.value =
                    secondaryServiceProvider
            }
        } else {
            // Deselecting, position -1, republishes the secondary provider with the unmarked
            // cached slots, or with null slots if the cache is empty.
            val cachedTimeslots = getCachedTimeslots()
            secondaryServiceProvider?.slots = cachedTimeslots
            secondaryStaff.value =
                secondaryServiceProvider
        }
    }

    /**
     * Serializes the whole Staff with Moshi under the single "staffCache" key, overwriting the
     * previous entry; commit writes synchronously.
     */
    internal fun saveSecondStaffTimeslotCache(staff: Staff) {
        PocketSalonApplication.instance.apply {
            applicationContext?.let {
                it.getSharedPreferences(Environment.preferencesRoot, Context.MODE_PRIVATE)?.let {
                    with(it.edit()) {
                        val moshi = Moshi.Builder().build()
                        val adapter = moshi.adapter(Staff::class.java)
                        putString("staffCache", adapter.toJson(staff))
                        commit()
                    }
                }
            }
        }
    }

    /**
     * Returns null when the preferences, the key or the parsed Staff is missing, or when the
     * stored string is empty.
     */
    private fun getCachedTimeslots(): List<Timeslot>? {
        var newTimeslots: List<Timeslot>? = null
        PocketSalonApplication.instance.applicationContext?.let {
            it.getSharedPreferences(Environment.preferencesRoot, Context.MODE_PRIVATE)?.let { sp ->
                val staffStr: String = sp.getString("staffCache", "")!!
                if (staffStr.isNotEmpty()) {
                    val moshi = Moshi.Builder().build()
                    val adapter = moshi.adapter(Staff::class.java)
                    adapter.fromJson(staffStr)?.let {
                        newTimeslots = it.slots
                    }
                }
            }
        }
        return newTimeslots
    }

    /**
     * Service ids, service names, serviceDate, currentSource, mostRecentEdit and the cached staff
     * are left as they are.
     */
    fun clearData() {
        scheduling.reset()
        ticketId = null
        primaryHistory = null
        primaryService = null
        primaryServiceProvider = null
        primaryTimeslot = null
        secondaryHistory = null
        secondaryService = null
        secondaryServiceProvider = null
        secondaryTimeslot = null
        hasSelectedPrimary.value = false
        isValidForBooking.value = false
        currentState = BookState.Single
    }

    /**
     * Posts the scheduling flag that matches the current mode, canBookSingle for Single and
     * canBookDual for Double.
     */
    fun validate() {
        when(currentState) {
            BookState.Single -> isValidForBooking.value = scheduling.canBookSingle
            BookState.Double -> isValidForBooking.value = scheduling.canBookDual
        }
    }
}
