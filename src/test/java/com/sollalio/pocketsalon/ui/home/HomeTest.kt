/*
 * Drives the main screen's home feed under Robolectric against a stub server, checking both what
 * the screen shows and what the server records. Each test signs in through TestServer, may add
 * bookings to the server before the activity is built, then clicks views found by their text and
 * checks the screen, the server's bookings and messages, toasts and intents. Most tests start with
 * open, which sets the server and activity fields the other steps read. The tall screen qualifier
 * gives the feed room to lay out its lower rows, so they can be found by text.
 */
package com.sollalio.pocketsalon.ui.home

import android.content.Intent
import android.os.Looper
import android.provider.CalendarContract
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.TestServer
import com.sollalio.pocketsalon.chooseInDialog
import com.sollalio.pocketsalon.clickText
import com.sollalio.pocketsalon.idleUntil
import com.sollalio.pocketsalon.observers
import com.sollalio.pocketsalon.runningCalls
import com.sollalio.pocketsalon.screenTexts
import com.sollalio.pocketsalon.settle
import com.sollalio.pocketsalon.snackbarText
import com.sollalio.pocketsalon.ui.MainActivity
import com.sollalio.pocketsalon.viewWithText
import com.sollalio.pocketsalon.viewmodel.AppointmentsViewModel
import com.sollalio.pocketsalon.viewmodel.CartViewModel
import java.time.LocalDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h3000dp")
class HomeTest {

    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    @After
    fun tearDown() = settle()

    /**
     * The prepare block runs with the server as its receiver after sign-in but before the activity
     * is built, so any booking it adds is part of the feed's first load. The method returns only
     * once the next-appointment header is on screen, so later lookups do not race the first load.
     */
    private fun open(prepare: StubServer.() -> Unit = {}) {
        server = TestServer.signIn()
        server.prepare()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { viewWithText(activity, "Your Next Appointment") != null }
    }

    private fun click(text: String) = clickText(activity, text)

    @Test
    fun theFeedShowsTheSalonItsProductsTheNextAppointmentAndItsPosts() {
        open()
        idleUntil { viewWithText(activity, "Summer color specials are here.") != null }
        val texts = screenTexts(activity)
        assertTrue(texts.containsAll(listOf("Bella Downtown", "Moisture Shampoo", "Women's Cut with Anna", "Latest from the salon",
            "Summer color specials are here.", "Meet Cara, our new nail artist.")))

        click("Latest from the salon")
        // The heading opens the salon's page, so the test reads the data URI of the intent the
        // activity started rather than any new screen.
        assertEquals("https://www.facebook.com/bellasalons", shadowOf(activity).nextStartedActivity.dataString)
        (viewWithText(activity, "Moisture Shampoo")!!.parent as android.view.View).performClick()
        // The main looper is idled so the dialog fragment's transaction has run before the
        // fragment list is searched.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.supportFragmentManager.fragments.firstOrNull { it is com.sollalio.pocketsalon.ui.products.AddProductDialog })
    }

    @Test
    fun checkInNearTheStartPutsTheTicketInTheCart() {
        // The booking starts four minutes from now, inside the ten-minute window named in the
        // refusal message below, so the Check In button is offered.
        open { book(101, 1, 202, 12, LocalDateTime.now().plusMinutes(4)) }
        idleUntil { viewWithText(activity, "Check In") != null }
        // The countdown must read three or four minutes, e.g. 00:03:59, since some seconds pass
        // between booking and drawing the feed.
        assertTrue(screenTexts(activity).any { it.matches(Regex("00:0[34]:\\d\\d")) })
        click("Check In")
        val cart = ViewModelProviders.of(activity).get(CartViewModel::class.java)
        idleUntil { cart.ticket != null }
        assertEquals(listOf("Men's Cut"), cart.ticket!!.getServices().map { it.name })
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You are now checked in."))
    }

    @Test
    fun checkInIsRefusedOutsideItsWindow() {
        open()
        // The home fragment is the single child of the navigation host, and single() fails the
        // test if there is not exactly one.
        val home = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single() as HomeFragment
        // An appointment whose only service starts one hour ahead, with nanoseconds dropped so the
        // ISO text parses. Sixty minutes is past the ten-minute window, so canCheckIn must return
        // false and show the toast.
        val appointment = TestServer.parse<com.sollalio.pocketsalon.model.Appointment>(
            """{"services":[{"startTime":"${LocalDateTime.now().plusHours(1).withNano(0).format(java.time.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME)}"}]}""")
        assertFalse(home.canCheckIn(appointment))
        assertEquals("You must be within 10 minutes of your appointment to check in. Please check back soon.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun confirmAllThenCancelAllFromTheAppointmentMenu() {
        open()
        activity.findViewById<ImageButton>(R.id.moreButton).performClick()
        chooseInDialog("Confirm all appointments?")
        idleUntil { server.bookings.all { it.confirmed } }
        // single() also checks that the server holds exactly one booking.
        assertTrue(server.bookings.single().confirmed)

        activity.findViewById<ImageButton>(R.id.moreButton).performClick()
        chooseInDialog("Cancel all appointments?")
        // Once every appointment is cancelled, the next-appointment header leaves the feed, which
        // is what the test waits for.
        idleUntil { viewWithText(activity, "Your Next Appointment") == null }
        assertTrue(server.bookings.single().cancelled)
    }

    @Test
    fun cancelOneServiceFromItsMenu() {
        open()
        activity.findViewById<ImageButton>(R.id.disclosureButton).performClick()
        chooseInDialog("Cancel appointment")
        idleUntil { server.bookings.single().cancelled }
        assertTrue(server.bookings.single().cancelled)
    }

    @Test
    fun addToCalendarOpensAnEventOfTheAppointment() {
        open()
        click("Add to Calendar")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, intent.action)
        assertEquals("Women's Cut with Anna at Bella Downtown", intent.getStringExtra(CalendarContract.Events.TITLE))
    }

    @Test
    fun messageTheStaffMemberAndNotWithoutText() {
        open()
        click("Send a message to Anna")
        val dialog = ShadowDialog.getLatestDialog()
        // Send is pressed first with the input left empty, which must produce the "enter a
        // message" toast and record nothing on the server.
        dialog.findViewById<Button>(R.id.send_button).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast())

        click("Send a message to Anna")
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.message_input).setText("Running late")
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.send_button).performClick()
        assertEquals("Your message was sent to Anna.", snackbarText(activity))
        // The server keeps each message as a pair of a number and its text, and only the second,
        // non-empty send may appear.
        assertEquals(listOf(11L to "Running late"), server.messages)
    }

    @Test
    fun pullToRefreshShowsANewBooking() {
        open()
        // This booking is added after the feed has loaded, so it can only show up through a
        // refresh.
        server.book(101, 1, 231, 13, LocalDateTime.now().plusDays(1).withHour(11).withMinute(0), apId = 1)
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil { viewWithText(activity, "Manicure with Cara") != null }
        assertNotNull(viewWithText(activity, "Manicure with Cara"))
        assertFalse(activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 0)
    }

    @Test
    fun comingBackToHomeObservesItsDataOnce() {
        open()
        val bookData = ViewModelProviders.of(activity).get(AppointmentsViewModel::class.java).bookData
        // The observer count is taken before leaving home. An equal count after coming back shows
        // the recreated view did not add a second observer to the same data.
        val before = observers(bookData)
        activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.action_more
        idleUntil { viewWithText(activity, "Sign Out") != null }
        activity.onBackPressed()
        idleUntil { viewWithText(activity, "Your Next Appointment") != null }
        assertEquals(before, observers(bookData))
    }

    @Test
    fun whenThePopularServicesFailTheAppointmentsStillShow() {
        server = TestServer.signIn()
        // The view model is built directly, with no activity, so the check covers its loading
        // alone.
        val appointments = AppointmentsViewModel()
        idleUntil { appointments.ticket.value != null }
        // The history is asked for now; its answer reaches the app, then the server goes before the popular services are asked for.
        while (runningCalls() > 0) Thread.sleep(5)
        // The port is read before stopping, so the finally block can restart the server on the
        // same address for later tests.
        val port = java.net.URI(System.getProperty("pocketsalon.host")).port
        server.stop()
        try {
            // With the server down, the popular-services request fails, yet loading must end and
            // the future appointment must still be present.
            idleUntil { appointments.isLoading.value == false }
            assertEquals(false, appointments.isLoading.value)
            assertEquals("Women's Cut", appointments.bookData.value!!.future!!.single().services!!.single().serviceName)
        } finally {
            server.start(port)
        }
    }
}
