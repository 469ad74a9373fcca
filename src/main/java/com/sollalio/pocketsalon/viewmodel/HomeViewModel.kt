/*
 * Builds the ordered list of cells for the home screen and publishes it through feed. loadFeed
 * always starts with the salon name and logo cells. It can add a products header, then the
 * next-appointment cells from getUpcomingItems. If the current store has a Facebook path, it then
 * adds posts fetched over the network. The Facebook request is asynchronous, so feed is set either
 * at once (no path) or later from the success or failure callback, once per call. canCheckIn
 * decides whether the next appointment gets a check-in cell.
 */
package com.sollalio.pocketsalon.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Appointment
import com.sollalio.pocketsalon.model.CustomerHistory
import com.sollalio.pocketsalon.model.FacebookFeedItem
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.network.PocketSalonNetwork
import java.util.Date
import org.joda.time.LocalDate
import timber.log.Timber

class HomeViewModel(val appointmentsViewModel: AppointmentsViewModel) : ViewModel() {
    // view type used for recycler view items
    enum class HomeViewType {
        SalonName,
        SalonLogo,
        ProductsHeader,
        NextAppointmentHeader,
        UpcomingTimer,
        AppointmentHeader,
        Service,
        CheckIn,
        FacebookFeedHeader,
        FacebookFeedItem
    }

    // cell model types for home screen feed
    sealed class HomeView(val type: HomeViewType) {
        /**
         * Objects are cells that carry no data, and data classes carry the appointment, service or
         * post they show. Every cell exposes its HomeViewType through type, so code can read the
         * view kind without a type check.
         */
        object SalonNameItem : HomeView(HomeViewType.SalonName)
        object SalonLogoItem : HomeView(HomeViewType.SalonLogo)
        object ProductHeaderItem : HomeView(HomeViewType.ProductsHeader)
        object NextAppointmentHeaderItem : HomeView(HomeViewType.NextAppointmentHeader)
        data class UpcomingTimerItem(val appointment: Appointment) : HomeView(HomeViewType.UpcomingTimer)
        data class AppointmentHeaderItem(val appointment: Appointment) : HomeView(HomeViewType.AppointmentHeader)
        data class ServiceItem(val service: Appointment.Service) : HomeView(HomeViewType.Service)
        data class CheckInItem(val appointment: Appointment) : HomeView(HomeViewType.CheckIn)
        object FacebookFeedHeaderItem : HomeView(HomeViewType.FacebookFeedHeader)
        data class FacebookHomeFeedItem(val item: FacebookFeedItem) : HomeView(HomeViewType.FacebookFeedItem)
    }

    /**
     * Holds no value until the first loadFeed publishes. Each later call replaces the whole list.
     */
    val feed = MutableLiveData<List<HomeView>>()

    fun loadFeed(history: CustomerHistory) {
        // create feed cells for the home screen
        val newFeed = mutableListOf<HomeView>()

        newFeed.add(HomeView.SalonNameItem)
        newFeed.add(HomeView.SalonLogoItem)

        // add static items
        if (ProductsViewModel.showCarousel()) {
            newFeed.add(HomeView.ProductHeaderItem)
        }
        val upcomingItemsCells = getUpcomingItems(history)
        newFeed.addAll(upcomingItemsCells)
        // add facebook posts if available
        val facebookPostId = Store.current.facebookPath
        // The store's facebookPath is passed as the id for the feed request. When it is null, no
        // request is made.
        if (facebookPostId != null) {
            // newFeed is captured by the callback and appended to after loadFeed has already
            // returned.
            PocketSalonNetwork.facebookFeed(facebookPostId) {
                it.success {
                    // An empty result adds no header. A non-empty one adds the header even if
                    // every post is then filtered out.
                    if (it.isNotEmpty()) {
                        newFeed.add(
                            HomeView.FacebookFeedHeaderItem
                        )
                        // Only posts with both an image link and a message become cells.
                        it.forEach { post ->
                            if (post.imageLink != null && post.message != null) {
                                newFeed.add(
                                    HomeView.FacebookHomeFeedItem(post)
                                )
                            }
                        }
                    }
                    feed.value = newFeed
                }
                // On failure the error is logged and the list built so far is still published,
                // without any Facebook cells.
                it.failure {
                    Timber.e(it)
                    feed.value = newFeed
                }
            }
        }
        else {
            feed.value = newFeed
        }
    }

    // get the next upcoming appointment from the customer book data to display on home screen
    private fun getUpcomingItems(bookData: CustomerHistory): List<HomeView> {
        // export upcoming appointments to home cells for display
        val upcomingCells = mutableListOf<HomeView>()
        val customerFutureAppointments = bookData.future
        // A null or empty future list produces no appointment cells at all, not even the header.
        if (!customerFutureAppointments.isNullOrEmpty()) {
            upcomingCells.add(
                HomeView.NextAppointmentHeaderItem
            )
            // Only the first future entry is used, so it is treated as the next appointment.
            val nextAppointment = customerFutureAppointments.first()
            // A timer is shown when the earliest start falls on today's date in the default time
            // zone and is still later than now. For example, a 15:00 start viewed at 14:00 gets a
            // timer, but at 15:30 it does not.
            nextAppointment.let { appt ->
                appt.earliest?.startDate?.let { start ->
                    if (LocalDate(start) == LocalDate() && start.after(Date())) {
                        // next appointment is today, show timer
                        upcomingCells.add(
                            HomeView.UpcomingTimerItem(
                                appt
                            )
                        )
                    }
                }
                upcomingCells.add(
                    HomeView.AppointmentHeaderItem(
                        appt
                    )
                )
                // Each service gets its own cell in list order, and null services add none.
                appt.services?.forEach {
                    upcomingCells.add(
                        HomeView.ServiceItem(
                            it
                        )
                    )
                }
                // The check-in window is tested only against the earliest service's start.
                appt.earliest?.let {
                    if (canCheckIn(it)) {
                        // next appointment can be checked in
                        upcomingCells.add(
                            HomeView.CheckInItem(
                                appt
                            )
                        )
                    }
                }
            }
        }

        return upcomingCells
    }

    // service can be checked in starting 10 minutes before appointment start and until 5 minutes after appointment start
    fun canCheckIn(service: Appointment.Service): Boolean {
        return if (service.startDate != null) {
            val currentMillis: Double = (Date().time).toDouble() - (service.startDate?.time
                ?: 0).toDouble()
            val currentMinutes = currentMillis / 1000.0 / 60.0
            (currentMinutes > -10.0) && (currentMinutes < 5.0)
        } else {
            // A service with no start date can never be checked in.
            false
        }
    }
}
