/*
 * Loads a customer's tickets, booking history and popular services, then turns them into a flat
 * list of typed rows for an appointments screen. reloadAllData runs from init, chains three
 * network calls and publishes the history into bookData. The computed properties allBookingItems,
 * hasUpcomingAppointments, hasHistory and upcomingCount read bookData again on every access.
 * Sending a message reports through instance LiveData, while confirm, cancel and checkin sit in
 * the companion and report through needsUpdate and error, which every instance shares.
 */
package com.sollalio.pocketsalon.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Appointment
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.model.CustomerHistory
import com.sollalio.pocketsalon.model.Department
import com.sollalio.pocketsalon.model.History
import com.sollalio.pocketsalon.model.Message
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.model.Ticket
import com.sollalio.pocketsalon.network.PocketSalonNetwork
import org.joda.time.LocalDate
import timber.log.Timber
import java.util.Date

class AppointmentsViewModel : ViewModel() {
    /**
     * One value per kind of row in allBookingItems; each inner item class below fixes its own
     * value.
     */
    enum class AppointmentViewType {
        NextAppointmentHeader,
        AppointmentHeader,
        UpcomingTimer,
        AppointmentService,
        Checkin,
        RebookHeader,
        ServiceHistoryHeader,
        ServiceHistoryItem,
        UnableToRebook,
        PopularService
    }

    var ticket = MutableLiveData<List<Ticket>>()
    /**
     * Set to true only after a reload gets through tickets and history; nothing here ever sets it
     * back to false.
     */
    var dataSet = MutableLiveData<Boolean>()
    /**
     * True while reloadAllData or send is in flight; every success and failure branch clears it,
     * so it does not stay stuck on.
     */
    var isLoading = MutableLiveData<Boolean>()
    var messageResult = MutableLiveData<String>()
    var bookData = MutableLiveData<CustomerHistory>()
    /**
     * Filled by reloadAllData before bookData is published, so the row builder sees it; stays null
     * when that request fails.
     */
    var popularServices: List<Department.Service>? = null
    var upcomingCount: Int = 0
        get() {
            // Only the first upcoming appointment's services are considered here; with none
            // upcoming the count is 0.
            bookData.value?.future?.firstOrNull()?.services?.apply {
                // Unknown ticket count: service count plus four
                val ticketCount = ticket.value?.size ?: return count() + 4
                if (ticketCount > 0) return 0
            }
            return 0
        }

    /**
     * Derived from bookData on each read, so it is false until the first reload succeeds.
     */
    var hasUpcomingAppointments: Boolean = false
        get() {
            bookData.value?.apply {
                return !future.isNullOrEmpty()
            }
            return false
        }
    var hasHistory: Boolean = false
        get() {
            bookData.value?.apply {
                return !history.isNullOrEmpty()
            }
            return false
        }

    /**
     * Builds a new list on every read. Rows come in this order: next-appointment header, an
     * optional timer, the appointment header and its services, an optional check-in row, then the
     * rebook header, then history rows or popular services. Only the first future appointment is
     * shown.
     */
    var allBookingItems: List<AppointmentView>? = null
        get() {
            val items = mutableListOf<AppointmentView>()
            bookData.value?.apply {
                if (!future.isNullOrEmpty()) {
                    items.add(NextAppointmentHeaderItem())
                    future.first().apply appointment@{
                        services?.firstOrNull()?.startDate?.apply {
                            // The timer row appears only when the first service starts later
                            // today; Joda's LocalDate compares calendar days in the device's
                            // default time zone.
                            if (LocalDate(this).equals(LocalDate()) && after(Date()))
                                items.add(UpcomingAppointmentTimerItem(this@appointment))
                        }
                        items.add(AppointmentHeaderItem(this))
                        services?.forEach {
                            items.add(AppointmentServiceItem(it))
                        }
                    }
                    future.first().apply {
                        services?.firstOrNull()?.startDate?.apply {
                            if (LocalDate(this).equals(LocalDate())) {
                                // Elapsed minutes since the start time; a start later today gives
                                // a negative value and always passes. Example: start 10:00, now
                                // 10:04 gives 4.0 and the row is added; at 10:06 it gives 6.0 and
                                // it is not.
                                if (((Date().time - time) / 60.0) / 1000.0 <= 5)
                                    items.add(CheckinItem(future.first()))
                            }
                        }
                    }
                }
            }
            // Added even when bookData is null, so the list always holds at least this row.
            items.add(RebookHeaderItem())
            bookData.value?.history?.apply {
                if (isNotEmpty()) {
                    forEach {
                        items.add(ServiceHistoryHeader(it))
                        it.getServices()?.forEach { service ->
                            items.add(ServiceHistoryItem(service))
                        }
                        // Because && binds tighter than ||, this needs allowRebook true plus
                        // either a visit that disallows rebooking or more than two providers. For
                        // example, with allowRebook true, a rebookable visit with three providers
                        // still gets the row. With allowRebook false or null, the row is never
                        // added.
                        if ((Store.current.allowRebook == true) && !it.getAllowsRebook() || (it.getTotalServiceProviders() > 2) && (Store.current.allowRebook == true)) {
                            items.add(UnableToRebookItem())
                        }
                    }
                } else {
                    // Popular services fill in only when history is present but empty; a null
                    // history adds neither kind of row.
                    popularServices?.forEach {
                        items.add(PopularServiceItem(it))
                    }
                }
            }
            return items
        }

    init {
        // Loading starts as soon as the view model is constructed.
        reloadAllData()
    }

    fun reloadAllData() {
        isLoading.value = true
        // The requests run one after another. History is fetched only after tickets succeed, and
        // bookData is published once popular services answer, without them when that request fails.
        PocketSalonNetwork.getTickets(Customer.current.id) {
            it.success { tickets ->
                ticket.value = tickets
                PocketSalonNetwork.getCustomerHistory { history ->
                    history.success {
                        PocketSalonNetwork.getPopularServices { popularSvcs ->
                            popularSvcs.success { svcs ->
                                popularServices = svcs
                                // Here `it` is the CustomerHistory from the enclosing
                                // history.success, because the inner lambda names its value svcs.
                                bookData.value = it
                                dataSet.value = true
                                isLoading.value = false
                            }
                            popularSvcs.failure { error ->
                                Timber.e(error.localizedMessage)
                                bookData.value = it
                                dataSet.value = true
                                isLoading.value = false
                            }
                        }
                    }
                    history.failure {
                        Timber.e(it.localizedMessage)
                        isLoading.value = false
                    }
                }
            }
            it.failure {
                // Logs the throwable itself, not just its message as the other branches do.
                Timber.e(it)
                isLoading.value = false
            }
        }
    }

    fun send(message: String?, staffId: Long) {
        // A null message sets error without any network call; an empty string is still sent.
        message?.apply {
            val msg = Message(this)
            isLoading.value = true
            PocketSalonNetwork.send(message = msg, staffId = staffId) {
                it.success {
                    isLoading.value = false
                    // LiveData's setValue notifies active observers synchronously. Observers
                    // therefore get the reply once, while ones attaching later only see null.
                    messageResult.value = it
                    messageResult.value = null
                }
                it.failure {
                    isLoading.value = false
                    // This writes to the companion's error, which every instance and caller
                    // shares.
                    error.value = it.localizedMessage
                }
            }
        }
            ?: run {
                error.value = "Please enter a message"
            }
    }

    /**
     * Each row type pairs one AppointmentViewType with the data it needs. Being inner classes,
     * they keep a reference to this view model, which RebookHeaderItem uses to read its flags.
     */
    inner class NextAppointmentHeaderItem : AppointmentView {
        override var type: AppointmentViewType = AppointmentViewType.NextAppointmentHeader
    }

    inner class AppointmentHeaderItem(val appointment: Appointment) : AppointmentView {
        override var type: AppointmentViewType = AppointmentViewType.AppointmentHeader
    }

    inner class UpcomingAppointmentTimerItem(val appointment: Appointment) : AppointmentView {
        override var type: AppointmentViewType = AppointmentViewType.UpcomingTimer
    }

    inner class AppointmentServiceItem(val service: Appointment.Service) : AppointmentView {
        override var type: AppointmentViewType = AppointmentViewType.AppointmentService
    }

    inner class ServiceHistoryHeader(val history: History) : AppointmentView {
        override var type: AppointmentViewType = AppointmentViewType.ServiceHistoryHeader
    }

    inner class ServiceHistoryItem(val service: History.Service) : AppointmentView {
        override var type: AppointmentViewType = AppointmentViewType.ServiceHistoryItem
    }

    inner class CheckinItem(val appointment: Appointment) : AppointmentView {
        override var type: AppointmentViewType = AppointmentViewType.Checkin
    }

    inner class UnableToRebookItem : AppointmentView {
        override var type: AppointmentViewType = AppointmentViewType.UnableToRebook
    }

    inner class RebookHeaderItem : AppointmentView {
        override var type: AppointmentViewType = AppointmentViewType.RebookHeader
        /**
         * The getter ignores the stored value and recomputes the text from the current bookData on
         * each read.
         */
        var headerMessage: String = ""
            get() = if (hasUpcomingAppointments) "Would you like to book a new\nappointment?" else "You have no upcoming visits. Would \nyou like to book one now?"
        var footerMessage: String = ""
            get() = if (hasHistory) "Or rebook one of your previous visits:" else "Or select one of our popular services:"
    }

    inner class PopularServiceItem(val service: Department.Service) : AppointmentView {
        override var type: AppointmentViewType = AppointmentViewType.PopularService
    }

    companion object {
        /**
         * Companion LiveData is shared across all instances, so any screen observing it sees
         * results from every confirm, cancel and checkin call.
         */
        val needsUpdate = MutableLiveData<Boolean>()
        val error = MutableLiveData<String>()

        /**
         * Passes the server's result straight into needsUpdate on success.
         */
        fun confirm(appointment: Appointment) {
            PocketSalonNetwork.confirm(appointment) {
                it.success {
                    needsUpdate.value = it
                }

                it.failure {
                    error.value = it.localizedMessage
                }
            }
        }

        fun cancelAll(appointment: Appointment) {
            PocketSalonNetwork.cancelAppointment(appointment) {
                it.success {
                    needsUpdate.value = it
                }

                it.failure {
                    error.value = it.localizedMessage
                }
            }
        }

        fun cancel(service: Appointment.Service) {
            PocketSalonNetwork.cancelService(service) {
                it.success {
                    needsUpdate.value = it
                }

                it.failure {
                    error.value = it.localizedMessage
                }
            }
        }

        /**
         * On success it sets needsUpdate to true and then hands the ticket to result; on failure
         * result is never called.
         */
        fun checkin(appointment: Appointment, result: (Ticket) -> Unit) {
            PocketSalonNetwork.checkin(appointment) {
                it.success {
                    needsUpdate.value = true
                    result(it)
                }

                it.failure {
                    error.value = it.localizedMessage
                }
            }
        }

    }
}
