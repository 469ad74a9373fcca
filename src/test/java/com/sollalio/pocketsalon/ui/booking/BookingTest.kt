/*
 * Robolectric tests that drive the booking tab of MainActivity against a StubServer, which is
 * signed in again for each test. Every test starts with open: it signs in, optionally prepares the
 * server, opens the booking destination and waits for the landing. The test then clicks visible
 * texts and checks the navigation destination, the screen texts, any started intents and the
 * CartViewModel's order or ticket. Bookings made before opening shape what the schedule shows. A
 * booking made after the schedule has loaded makes the order fail instead. tearDown calls settle
 * after every test.
 */
package com.sollalio.pocketsalon.ui.booking

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.TestServer
import com.sollalio.pocketsalon.actionBarMenu
import com.sollalio.pocketsalon.clickText
import com.sollalio.pocketsalon.idleUntil
import com.sollalio.pocketsalon.observers
import com.sollalio.pocketsalon.openMain
import com.sollalio.pocketsalon.screenTexts
import com.sollalio.pocketsalon.settle
import com.sollalio.pocketsalon.snackbarText
import com.sollalio.pocketsalon.ui.MainActivity
import com.sollalio.pocketsalon.viewWithText
import com.sollalio.pocketsalon.viewmodel.AppointmentsViewModel
import com.sollalio.pocketsalon.viewmodel.CartViewModel
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.StubServer

/**
 * Every test lays out views on a window 480dp wide and 3000dp high, set by the qualifier string.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h3000dp")
class BookingTest {
    /**
     * Reassigned by each call to open, so every test talks to its own signed-in server; reading it
     * before open throws.
     */
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity
    /**
     * A getter, so each read fetches the activity-scoped CartViewModel of the current activity; it
     * needs activity to be set already.
     */
    private val cart get() = ViewModelProviders.of(activity).get(CartViewModel::class.java)
    // The calendar opens Store.defaultWeeks (4 for the first salon) after today.
    private val shownDay = LocalDate.now().plusWeeks(4)

    @After
    fun tearDown() = settle()

    /**
     * With the defaults, customer 101 signs in at store 1. prepare runs after sign-in but before
     * the activity opens, so bookings made there are part of the first load the landing and
     * schedule see.
     */
    private fun open(customer: Long = 101, store: Long = 1, token: String = "BELLA", prepare: StubServer.() -> Unit = {}) {
        server = TestServer.signIn(customer, store, token)
        server.prepare()
        activity = openMain(R.id.action_booking)
        // The landing counts as loaded once a "Book New" view exists.
        idleUntil { viewWithText(activity, "Book New") != null }
    }

    /**
     * Null when the NavController has no current destination yet.
     */
    private fun destination() = Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id

    private fun click(text: String) = clickText(activity, text)

    /** Book New, then a service of a category, then a provider. */
    private fun toSchedule(provider: String) {
        // The path is fixed: the Hair category, its Cuts group, then the Women's Cut service.
        click("Book New")
        click("Hair")
        click("Cuts")
        click("Women's Cut")
        click(provider)
        // The schedule is treated as ready once any shown text ends in "AM", meaning time rows
        // have been bound.
        idleUntil { screenTexts(activity).any { it.endsWith("AM") } }
    }

    @Test
    fun theLandingShowsTheNextAppointmentAndTheVisitsToBookAgain() {
        open()
        val texts = screenTexts(activity)
        // Customer 101 at store 1 has an upcoming cut with Anna and past visits, so the landing
        // shows both the next appointment and Rebook Visit.
        assertTrue(texts.containsAll(listOf("Women's Cut with Anna", "Send a message to Anna", "Rebook Visit", "Book New")))
        click("Send a message to Anna")
        // The message dialog is looked up by its "staff" tag in the child fragment manager of the
        // single fragment hosted by the nav host.
        assertTrue(activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single()
            .childFragmentManager.findFragmentByTag("staff") is MessageStaffDialog)
    }

    @Test
    fun withoutPastVisitsTheLandingOffersPopularServices() {
        // Customer 102 at store 3 has no history, so popular services take the place of past
        // visits; their Book goes straight to provider selection.
        open(102, 3, "TSPROJ")
        idleUntil { viewWithText(activity, "Manicure") != null }
        assertTrue(screenTexts(activity).containsAll(listOf("Women's Cut", "Manicure")))
        click("Book")
        idleUntil { viewWithText(activity, "Eli") != null }
        assertEquals(R.id.providerSelectionFragment, destination())
    }

    @Test
    fun aNewBookingGoesThroughServiceProviderAndAFreeTimeOfTheShownDay() {
        open()
        // Another customer takes service 201 with staff 11 at 9:00 on the shown day, before the
        // schedule loads.
        server.book(102, 1, 201, 11, shownDay.atTime(9, 0))
        toSchedule("Anna")
        assertTrue(screenTexts(activity).contains("Women's Cut with Anna (45m)"))
        // Anna is booked from 9:00 to 9:45 on the shown day, so her first free time is 9:45.
        click("09:45 AM")
        // The chosen time's row shows the cancel mark; its holder, bound again to the next chosen row as a recycled row is, does not.
        val slots = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.schedule)
        // The time text sits two levels inside the row's root view, and getChildViewHolder needs
        // that root.
        val chosen = slots.getChildViewHolder(viewWithText(activity, "09:45 AM")!!.parent.parent as View)
        assertEquals(View.VISIBLE, chosen.itemView.findViewById<View>(R.id.cancel_check).visibility)
        val at = chosen.adapterPosition
        // Rebinding the same holder to the next position shows whether binding resets the cancel
        // mark.
        slots.adapter!!.bindViewHolder(chosen, at + 1)
        assertFalse(chosen.itemView.findViewById<View>(R.id.cancel_check).isShown)
        // Binding it back to its own position restores the chosen row before Continue is clicked.
        slots.adapter!!.bindViewHolder(chosen, at)
        click("Continue")
        idleUntil { destination() == R.id.confirmationFragment }
        assertEquals("1 service has been added to your cart.", viewWithText(activity, "1 service has been added to your cart.")!!.text.toString())
        val service = cart.order!!.services!!.single()
        // Timeslots are stored as "dd-MMM-yyyy hh:mm a" in the US locale, so the chosen slot
        // parses back to the shown day at 9:45.
        assertEquals("Anna" to shownDay.atTime(9, 45), service.staffName to LocalDateTime.parse(service.timeslot, java.time.format.DateTimeFormatter.ofPattern("dd-MMM-yyyy hh:mm a", java.util.Locale.US)))
    }

    @Test
    fun aServiceThatCannotBeBookedOnlineOffersACall() {
        open()
        click("Book New")
        click("Hair")
        // Highlights in the Color group cannot be booked online, so its row offers the phone
        // number instead of a booking.
        click("Color")
        assertTrue(screenTexts(activity).contains("Highlights"))
        click("217-555-0101")
        // Robolectric records the started intent, so no dialer needs to exist for this check.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:217-555-0101", intent.action to intent.dataString)
        // Found by the category's Search, it dials too.
        val search = actionBarMenu(activity).findItem(R.id.action_search)
        // setQuery with submit false filters on the text change alone, without sending a search.
        search.expandActionView()
        (search.actionView as androidx.appcompat.widget.SearchView).setQuery("high", false)
        click("217-555-0101")
        assertEquals("tel:217-555-0101", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun changeProviderBooksWithTheStaffMemberChosen() {
        open()
        toSchedule("Anna")
        // The disclosure button reveals the schedule's extra actions, among them Change Provider.
        activity.findViewById<ImageButton>(R.id.disclosure_button).performClick()
        click("Change Provider")
        click("Ben")
        idleUntil { viewWithText(activity, "Women's Cut with Ben (45m)") != null }
        click("09:00 AM")
        click("Continue")
        // A non-null order in the cart shows that Continue created one.
        idleUntil { cart.order != null }
        assertEquals("Ben", cart.order!!.services!!.single().staffName)
    }

    @Test
    fun startOverReturnsToTheLanding() {
        open()
        toSchedule("Ben")
        click("Start Over")
        // Start Over returns to the booking tab's landing, not merely one step back.
        assertEquals(R.id.action_booking, destination())
    }

    @Test
    fun rebookAVisitHoldsBothOfItsServicesTheSecondAfterTheFirst() {
        open()
        click("Rebook Visit")
        idleUntil { viewWithText(activity, "Manicure with Cara (30m)") != null }
        // The first service, the cut with Anna, is placed at 9:30 and lasts 45 minutes.
        click("09:30 AM")
        // The cut ends at 10:15, so Cara's 10:00 is taken and her first free time is 10:15.
        val cara = ViewModelProviders.of(activity).get(ScheduleViewModel::class.java).secondaryStaff.value!!
        // firstAvailableIndex indexes the secondary staff's timeslots: 9:30 plus 45 minutes is
        // 10:15.
        assertEquals("10:15 AM", cara.timeslots!![cara.firstAvailableIndex].value)
        click("10:15 AM")
        click("Continue")
        idleUntil { destination() == R.id.confirmationFragment }
        assertEquals(listOf("Women's Cut" to "Anna", "Manicure" to "Cara"), cart.order!!.services!!.map { it.name to it.staffName })
        assertTrue(cart.order!!.services!!.last().timeslot!!.endsWith("10:15 AM"))
    }

    @Test
    fun withATicketHeldTheBookingIsPlacedAndTheLandingShown() {
        // A booking for customer 101 starting three minutes from now lets the landing offer Check
        // In. With a ticket held, Continue places the order and returns to the landing instead of
        // going to confirmation.
        open { book(101, 1, 202, 12, LocalDateTime.now().plusMinutes(3)) }
        click("Check In")
        idleUntil { cart.ticket != null }
        toSchedule("Anna")
        click("09:00 AM")
        click("Continue")
        idleUntil { snackbarText(activity) == "Order successfully placed." }
        assertEquals(R.id.action_booking, destination())
    }

    @Test
    fun aTimeTakenMeanwhileIsAnError() {
        open()
        toSchedule("Anna")
        // Booked after the schedule loaded, so 9:00 is still listed, but creating the order fails
        // on the server.
        server.book(102, 1, 201, 11, shownDay.atTime(LocalTime.of(9, 0)))
        click("09:00 AM")
        click("Continue")
        // Checked right after the click, with no wait.
        assertEquals("Error creating Order", snackbarText(activity))
        assertFalse(destination() == R.id.confirmationFragment)
    }

    @Test
    fun aServiceFoundByNameGoesOnToItsProvidersAndTheCalendarSwitchesModeWithinItsDays() {
        open()
        click("Book New")
        idleUntil { viewWithText(activity, "Hair") != null }
        val search = actionBarMenu(activity).findItem(R.id.action_search)
        search.expandActionView()
        (search.actionView as androidx.appcompat.widget.SearchView).setQuery("cut", false)
        val results = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.searchRecyclerView)
        // The "cut" query is expected to match two services; the wait lasts until the results
        // adapter holds both.
        idleUntil { results.adapter?.itemCount == 2 }
        assertEquals(View.VISIBLE, results.visibility)
        assertEquals(2, results.adapter!!.itemCount)
        click("Women's Cut")
        idleUntil { destination() == R.id.providerSelectionFragment }

        click("Anna")
        idleUntil { screenTexts(activity).any { it.endsWith("AM") } }
        val calendar = activity.findViewById<com.prolificinteractive.materialcalendarview.MaterialCalendarView>(R.id.calendarView)
        // The calendar starts in week mode. Its range runs from today to eight weeks ahead, in the
        // threeten-bp dates the calendar library uses.
        assertEquals(com.prolificinteractive.materialcalendarview.CalendarMode.WEEKS, calendar.state().mode)
        assertEquals(org.threeten.bp.LocalDate.now() to org.threeten.bp.LocalDate.now().plusWeeks(8), calendar.state().minimumDate to calendar.state().maximumDate)
        click("Month")
        assertEquals(com.prolificinteractive.materialcalendarview.CalendarMode.MONTHS, calendar.state().mode)
        // After switching to Month, the toggle offers Week.
        assertTrue(screenTexts(activity).contains("Week"))
    }

    @Test
    fun aPastServiceThatCannotBeBookedOnlineCallsTheSalonFromTheLanding() {
        // Customer 103 at store 3 has a past service that cannot be booked online, so the
        // landing's Call dials the salon.
        open(103, 3, "TSPROJ")
        click("Call")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:312-555-0199", intent.action to intent.dataString)
    }

    @Test
    fun aDayWithNoFreeTimeShowsOneZeroStateRowAndFreeTimesAreReadable() {
        open {
            // Anna's day is booked from her first time to her last.
            generateSequence(shownDay.atTime(9, 0)) { it.plusMinutes(45) }.takeWhile { it.hour < 17 }.forEach { book(102, 1, 201, 11, it) }
        }
        toSchedule("Ben")
        val slot = viewWithText(activity, "09:00 AM")!!
        val background = ((slot.parent.parent as View).background as android.graphics.drawable.ColorDrawable).color
        // A contrast ratio of at least 4.5 between the text and the row's plain color background
        // is the WCAG AA level for normal text.
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(slot.currentTextColor, background) >= 4.5)

        activity.findViewById<ImageButton>(R.id.disclosure_button).performClick()
        click("Change Provider")
        click("Anna")
        idleUntil { activity.findViewById<View>(R.id.zero_state_label) != null }
        // A day with no free time shows a single row, the zero-state label, rather than an empty
        // list.
        assertEquals(1, activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.schedule).adapter!!.itemCount)
    }

    @Test
    fun aCategorysServicesOfferSearchAndTheLandingObservesOnceWhenShownAgain() {
        open()
        val bookData = ViewModelProviders.of(activity).get(AppointmentsViewModel::class.java).bookData
        // The number of observers on bookData is taken before leaving; it must match after coming
        // back.
        val before = observers(bookData)
        click("Book New")
        idleUntil { viewWithText(activity, "Spa") != null }
        // Spa, then Facials, opened with the services page's Search open shows Facials' services.
        actionBarMenu(activity).findItem(R.id.action_search).expandActionView()
        click("Spa")
        click("Facials")
        assertEquals(R.id.categoryServiceSelectionFragment, destination())
        assertTrue(screenTexts(activity).contains("Classic Facial"))
        val search = actionBarMenu(activity).findItem(R.id.action_search)
        search.expandActionView()
        (search.actionView as androidx.appcompat.widget.SearchView).setQuery("fac", false)
        // The "fac" query matches only Classic Facial among Facials' services.
        assertEquals(1, activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.searchRecyclerView).adapter!!.itemCount)
        click("Classic Facial")
        idleUntil { viewWithText(activity, "Cara") != null }
        assertEquals(R.id.providerSelectionFragment, destination())
        activity.onSupportNavigateUp()
        activity.onSupportNavigateUp()
        // Three steps up, from provider selection, services and categories, lead back to the
        // landing.
        activity.onSupportNavigateUp()
        idleUntil { viewWithText(activity, "Book New") != null }
        assertEquals(before, observers(bookData))
    }

    @Test
    fun theCountdownRunsOneTimerThatAsksForOneRefreshAfterTheStart() {
        open { book(101, 1, 202, 12, LocalDateTime.now().plusMinutes(2)) }
        // The countdown shows 00:01:ss or 00:02:ss for an appointment two minutes out.
        idleUntil { screenTexts(activity).any { it.matches(Regex("00:0[12]:\\d\\d")) } }
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        // Rebinding the list twice checks that binding does not start more timers; the refresh
        // count below must still be one.
        repeat(2) { list.adapter!!.notifyDataSetChanged(); shadowOf(Looper.getMainLooper()).idle() }
        var refreshes = 0
        val counter = androidx.lifecycle.Observer<Boolean> { if (it) refreshes++ }
        // observeForever delivers the current value at once, so it is set to false first; a stale
        // true would otherwise count as a refresh.
        AppointmentsViewModel.needsUpdate.value = false
        AppointmentsViewModel.needsUpdate.observeForever(counter)
        // Advances the main looper by eight minutes, well past the start two minutes away, so
        // every pending countdown tick runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(8))
        AppointmentsViewModel.needsUpdate.removeObserver(counter)
        assertEquals(1, refreshes)
    }

    @Test
    fun anUpcomingAppointmentWithoutServicesStillShowsTheLanding() {
        open()
        val appointments = ViewModelProviders.of(activity).get(AppointmentsViewModel::class.java)
        // A future appointment with an empty services list and no history. Setting dataSet
        // afterwards makes the landing render it.
        appointments.bookData.value = TestServer.parse("""{"future":[{"services":[]}],"history":[]}""")
        appointments.dataSet.value = true
        assertTrue(screenTexts(activity).containsAll(listOf("Your Next Appointment", "Book New")))
    }
}
