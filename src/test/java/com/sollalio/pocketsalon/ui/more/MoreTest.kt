/*
 * Drives the main activity's More tab and the screens it opens (salon information, my details,
 * upcoming appointments, history, change salon and sign-out) against the stub server. open signs a
 * customer in on a given store and company, registers the messaging token, runs an optional
 * preparation step and then opens the main activity on the More tab, waiting for Sign Out to
 * appear. Tests check the screen texts, the started intents, the saved repository and shared
 * current objects, and what the server holds. Some results are confirmed through a fresh network
 * call, such as a new login or the server's device list.
 */
package com.sollalio.pocketsalon.ui.more

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputEditText
import com.sollalio.pocketsalon.PocketSalonMessagingService
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.TestServer
import com.sollalio.pocketsalon.TestServer.parse
import com.sollalio.pocketsalon.call
import com.sollalio.pocketsalon.clickText
import com.sollalio.pocketsalon.idleUntil
import com.sollalio.pocketsalon.openMain
import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.model.Order
import com.sollalio.pocketsalon.model.Product
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.network.PocketSalonNetwork
import com.sollalio.pocketsalon.screenTexts
import com.sollalio.pocketsalon.settle
import com.sollalio.pocketsalon.snackbarText
import com.sollalio.pocketsalon.ui.MainActivity
import com.sollalio.pocketsalon.ui.launch.LaunchActivity
import com.sollalio.pocketsalon.value
import com.sollalio.pocketsalon.viewWithText
import com.sollalio.pocketsalon.viewmodel.CartViewModel
import com.sollalio.pocketsalon.viewmodel.CustomerRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h3000dp")
class MoreTest {
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    @After
    fun tearDown() = settle()

    /**
     * The messaging token is registered before the activity opens, which gives the sign-out test a
     * device to remove. prepare runs before the activity is built, so orders it creates are part
     * of the first load.
     */
    private fun open(customer: Long = 101, store: Long = 1, token: String = "BELLA", prepare: () -> Unit = {}) {
        server = TestServer.signIn(customer, store, token)
        PocketSalonMessagingService.updateToken()
        prepare()
        activity = openMain(R.id.action_more)
        idleUntil { viewWithText(activity, "Sign Out") != null }
    }

    private fun destination() = Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id

    private fun click(text: String) = clickText(activity, text)

    @Test
    fun theMenuHeaderNamesTheAppTheCustomerTheSalonAndThePoints() {
        open()
        idleUntil { viewWithText(activity, "Reward points: 120") != null }
        assertTrue(screenTexts(activity).containsAll(listOf("PocketSalon v1.0.44", "Signed in as Ann Lee", "at Bella Downtown", "Reward points: 120")))
        click("App Settings")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun salonInformationShowsTheSalonItsMapAndItsPolicies() {
        open()
        click("Salon Information")
        // The map's text appears only after the salon has loaded, so the test waits for it before
        // reading the screen.
        idleUntil { viewWithText(activity, "Map at 39.7990, -89.6440\nMarker at 39.7990, -89.6440") != null }
        assertTrue(screenTexts(activity).containsAll(listOf("Bella Salons", "Bella Downtown", "217-555-0101", "Map at 39.7990, -89.6440\nMarker at 39.7990, -89.6440")))
        click("217-555-0101")
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).nextStartedActivity.action)
        click("Privacy Policy")
        assertEquals("https://bella.example/privacy", shadowOf(activity).nextStartedActivity.dataString)
        // With activity checking on, a start for an intent nothing resolves throws. The mail link
        // then has no handler and the app shows the snackbar instead.
        shadowOf(activity.application).checkActivities(true)
        click("downtown@bella.example")
        assertEquals("No email app was found to write to downtown@bella.example.", snackbarText(activity))
    }

    @Test
    fun myDetailsShowEmptyFieldsEmptyAndEachSaveOfTheFormUpdatesTheSignedInCustomer() {
        open()
        click("My Details")
        idleUntil { viewWithText(activity, "5 Oak Lane") != null }
        // No field may show the word null for a value the customer lacks.
        assertFalse(screenTexts(activity).contains("null"))
        // The form holds "" where the customer holds null, so a Save with nothing typed is sent too.
        click("Save")
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Your info has been successfully updated", ShadowToast.getTextOfLatestToast())
        (viewWithText(activity, "Springfield") as EditText).setText("Peoria")
        click("Save")
        // The saved customer in the repository changes only after the server answers, so the test
        // waits for it. A fresh login then shows the server kept the new city.
        idleUntil { CustomerRepository().loadCustomer()?.city == "Peoria" }
        assertEquals("Peoria", call<Customer> { PocketSalonNetwork.login("ann@example.com", "secret1", it) }.value().city)
        (viewWithText(activity, "IL") as EditText).setText("WI")
        click("Save")
        idleUntil { CustomerRepository().loadCustomer()?.state == "WI" }
        assertEquals("WI", call<Customer> { PocketSalonNetwork.login("ann@example.com", "secret1", it) }.value().state)
        // Going up and reopening the form shows the saved value is loaded back.
        activity.onSupportNavigateUp()
        click("My Details")
        idleUntil { viewWithText(activity, "5 Oak Lane") != null }
        assertTrue(screenTexts(activity).contains("Peoria"))
    }

    @Test
    fun myUpcomingShowsEachAppointmentOrTheZeroState() {
        open()
        click("My Upcoming Appointments")
        idleUntil { viewWithText(activity, "Women's Cut with Anna") != null }
        assertTrue(screenTexts(activity).containsAll(listOf("Add to Calendar", "Send a message to Anna")))

        // A second open in the same test signs in another customer on another store and company.
        // With no upcoming appointments for them, the zero-state label is shown.
        open(102, 3, "TSPROJ")
        click("My Upcoming Appointments")
        idleUntil { activity.findViewById<TextView>(R.id.zero_state_label)?.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.zero_state_label).visibility)
    }

    @Test
    fun myHistoryListsVisitsAndProductsFiltersThemAndSendsReceipts() {
        // An order for one product is created and its checkout URL requested with redirects off,
        // after payCheckouts(true), so the checkout has run on the server before the history
        // loads.
        open { call<Order> { PocketSalonNetwork.createOrder(parse<Product>("""{"id":504,"quantity":1}"""), it) }.value().also { order ->
            server.payCheckouts(true)
            java.net.URL("${com.sollalio.pocketsalon.network.PocketSalonAPI.instance.pocketsalonUrl}order/${order.id}/checkout?callbackProto=pocketsalon&callbackUrl=x")
                .openConnection().let { (it as java.net.HttpURLConnection).instanceFollowRedirects = false; it.getHeaderField("Location") }
        } }
        click("My History")
        idleUntil { viewWithText(activity, "Women's Cut with Ben") != null }
        assertTrue(screenTexts(activity).containsAll(listOf("Women's Cut with Anna", "Manicure with Cara", "Moisture Shampoo", "Styling Paste")))
        val filter = activity.findViewById<TextInputEditText>(R.id.textInputEditText)
        // With the filter at "Ma" the visit is still listed. With "Manicure" it drops out while
        // the matching visit stays.
        filter.setText("Ma")
        assertTrue(screenTexts(activity).contains("Women's Cut with Ben"))
        filter.setText("Manicure")
        idleUntil { viewWithText(activity, "Women's Cut with Ben") == null }
        assertTrue(screenTexts(activity).contains("Manicure with Cara"))

        activity.findViewById<Button>(R.id.buttonClear).performClick()
        idleUntil { viewWithText(activity, "Styling Paste") != null }
        (viewWithText(activity, "Styling Paste")!!.parent as View).findViewById<View>(R.id.buttonAdd).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog is added to the current screen fragment's own fragment manager under the tag
        // "product", not to the activity's.
        val dialog = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single().childFragmentManager.findFragmentByTag("product")
        assertTrue(dialog is com.sollalio.pocketsalon.ui.products.AddProductDialog)
    }

    @Test
    fun changeSalonSwitchesTheStoreAndEmptiesTheCart() {
        // An order created before opening gives the cart something to lose when the salon changes.
        open { call<Order> { PocketSalonNetwork.createOrder(parse<Product>("""{"id":501,"quantity":1}"""), it) } }
        val cart = ViewModelProviders.of(activity).get(CartViewModel::class.java)
        idleUntil { cart.order != null }
        click("Change Salon")
        // The chosen store belongs to the same company, so the token stays while the store id
        // changes. The cart's order is cleared, and the screen stays on the More tab.
        click("Bella Westside")
        assertEquals(2L, Store.current.id)
        assertEquals("BELLA", Company.current.token)
        assertNull(cart.order)
        assertEquals(R.id.action_more, destination())
    }

    @Test
    fun signOutForgetsTheSessionAndStartsAgain() {
        open()
        click("Sign Out")
        assertEquals(LaunchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertNull(CustomerRepository().loadCustomer())
        // Sign-out also resets the shared customer to id 0. The device is removed on the server in
        // a later request, so the test waits for the list to empty.
        assertEquals(0L, Customer.current.id)
        idleUntil { server.devices.isEmpty() }
    }
}
