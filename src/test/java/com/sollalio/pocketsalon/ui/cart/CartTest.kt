/*
 * Robolectric tests of MainActivity's cart tab against a StubServer that is signed in for each
 * test. Each test builds server-side state in its prepare lambda before the cart opens: orders of
 * products, services booked into orders, or check-ins that open tickets. Network calls go through
 * call { ... }.value(). The tests then change quantities, credit, tips, shipping and address, and
 * check both the cart view model and the server's stored order or ticket. Checkout tests read the
 * URL the WebView loaded and request it with redirects off. They hand the redirect target to
 * CheckoutFragment.processUrl, which decides between an unpaid return to the cart and the receipt.
 */
package com.sollalio.pocketsalon.ui.cart

import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.TestServer
import com.sollalio.pocketsalon.TestServer.parse
import com.sollalio.pocketsalon.actionBarMenu
import com.sollalio.pocketsalon.call
import com.sollalio.pocketsalon.clickText
import com.sollalio.pocketsalon.idleUntil
import com.sollalio.pocketsalon.observers
import com.sollalio.pocketsalon.openMain
import com.sollalio.pocketsalon.model.CustomerHistory
import com.sollalio.pocketsalon.model.Order
import com.sollalio.pocketsalon.model.Product
import com.sollalio.pocketsalon.model.Ticket
import com.sollalio.pocketsalon.network.PocketSalonNetwork
import com.sollalio.pocketsalon.screenTexts
import com.sollalio.pocketsalon.settle
import com.sollalio.pocketsalon.snackbarText
import com.sollalio.pocketsalon.ui.MainActivity
import com.sollalio.pocketsalon.value
import com.sollalio.pocketsalon.viewWithText
import com.sollalio.pocketsalon.viewmodel.CartViewModel
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDateTime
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
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h3000dp")
class CartTest {
    /**
     * Set by open, once per test.
     */
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity
    /**
     * Re-fetched on every read from the current activity's ViewModelProviders.
     */
    private val cart get() = ViewModelProviders.of(activity).get(CartViewModel::class.java)

    @After
    fun tearDown() = settle()

    /**
     * Creates an order from the first product's JSON and adds each later product to it. With no
     * products, order stays null and the final !! throws.
     */
    private fun order(vararg products: String): Order {
        var order: Order? = null
        products.forEach { json ->
            val product = parse<Product>(json)
            // While order is still null the let chain gives null, so the elvis falls through to
            // createOrder.
            order = order?.let { o -> call<Order> { PocketSalonNetwork.addProductTo(o, product, it) }.value() }
                ?: call<Order> { PocketSalonNetwork.createOrder(product, it) }.value()
        }
        return order!!
    }

    /** Checks in for a service that starts in two minutes; returns the ticket opened. */
    private fun checkedIn(serviceId: Long, staffId: Long): Ticket {
        // Books customer 101 at store 1 two minutes ahead. The matching appointment is found in
        // the customer history by comparing appointmentId to the booking's apId, and checking in
        // on it opens the ticket.
        val booking = server.book(101, 1, serviceId, staffId, LocalDateTime.now().plusMinutes(2))
        val appointment = call<CustomerHistory> { PocketSalonNetwork.getCustomerHistory(it) }.value().future!!.first { it.appointmentId?.toLong() == booking.apId }
        return call<Ticket> { PocketSalonNetwork.checkin(appointment, it) }.value()
    }

    /**
     * prepare runs between sign-in and opening the activity, so the cart's first load sees what it
     * created. The cart counts as loaded once "Summary" is shown.
     */
    private fun open(prepare: () -> Unit) {
        server = TestServer.signIn()
        prepare()
        activity = openMain(R.id.action_cart)
        idleUntil { viewWithText(activity, "Summary") != null }
    }

    private fun destination() = Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id

    private fun click(text: String) = clickText(activity, text)

    private fun dialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        // Idling the main looper runs the work the button click posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anOrderCartShowsItsTotalsAndChangesQuantitiesAndRemovesProducts() {
        open { order("""{"id":501,"quantity":1}""", """{"id":504,"quantity":1}""") }
        // Products 501 and 504 total $34.00. The $2.72 tax is 8% of that, giving $36.72.
        assertTrue(screenTexts(activity).containsAll(listOf("Moisture Shampoo", "Styling Paste", "$34.00", "$2.72", "$36.72")))
        activity.findViewById<ImageButton>(R.id.buttonIncrement).performClick()
        // Adding one of the first product raises the total to $56.16: 56.16 / 1.08 = 52, so the
        // product costs $18.00.
        idleUntil { viewWithText(activity, "$56.16") != null }
        assertEquals(2, cart.order!!.products!!.first().quantity)

        activity.findViewById<ImageButton>(R.id.buttonRemove).performClick()
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        idleUntil { cart.order!!.products!!.size == 1 }
        activity.findViewById<ImageButton>(R.id.buttonRemove).performClick()
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        // Removing the last product leaves no order, and the empty view is shown.
        idleUntil { cart.order == null }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyView).visibility)
    }

    @Test
    fun aTicketTakesStoreCreditAndTipsAtPresetRates() {
        lateinit var ticket: Ticket
        open { ticket = checkedIn(201, 11) }
        // A ticket for service 201 with staff 11 comes to $55.00, with $25.00 of store credit
        // available.
        assertTrue(screenTexts(activity).containsAll(listOf("Store Credit\n$25.00 available", "$55.00")))
        click("Apply Credit")
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        idleUntil { viewWithText(activity, "Remove Credit") != null }
        assertEquals(25.0, cart.ticket!!.getStoreCreditTotal(), 0.001)
        click("Remove Credit")
        idleUntil { viewWithText(activity, "Apply Credit") != null }

        click("Tips")
        assertEquals(R.id.tipsFragment, destination())
        click("20%")
        // A 20% tip on $55.00 is $11.00.
        assertEquals(11.0, cart.ticket!!.tips.single().amount, 0.001)
        // The header's total follows the tip: $55.00 of services and $11.00 of tips.
        assertTrue(screenTexts(activity).contains("$66.00"))
        click("Save Tips")
        idleUntil { destination() == R.id.action_cart }
        // Read back from the server, so the check covers the saved tips and not only the local
        // copy.
        val saved = call<Ticket> { PocketSalonNetwork.getTicket(ticket.id, it) }.value()
        assertEquals(11.0, saved.getTipsTotal(), 0.001)
    }

    @Test
    fun aTipForAnotherStaffMemberIsFoundBySearch() {
        open { checkedIn(201, 11) }
        click("Tips")
        click("Add a Tip for Someone Else")
        activity.findViewById<EditText>(R.id.editTextName).setText("Ca")
        // The name is typed in two steps; the results follow the latest text, and only one staff
        // member matches "Cara".
        activity.findViewById<EditText>(R.id.editTextName).setText("Cara")
        val found = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        idleUntil { found.adapter?.itemCount == 1 }
        found.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.tipsFragment, destination())
        // The ticket's own staff member, Anna, comes first, and the added tip for Cara follows.
        assertEquals(listOf("Anna", "Cara"), cart.ticket!!.tips.map { it.staffName })

        // Anna's row, bound again to Cara's tip as a recycled row is, leaves Anna's tip as it was.
        click("20%")
        val rows = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        rows.adapter!!.bindViewHolder(rows.findViewHolderForAdapterPosition(1)!!, 2)
        // After the rebind, Anna's tip still holds the $11.00 that 20% gave.
        assertEquals(11.0, cart.ticket!!.tips.first().amount, 0.001)
    }

    @Test
    fun shippingTypeAndAddressOfAnOrderThatShips() {
        open { order("""{"id":501,"quantity":1,"shipToHome":true}""") }
        assertTrue(screenTexts(activity).containsAll(listOf("Product Shipping", "Shipping Address")))
        click("Change Address")
        assertEquals(R.id.shippingAddressFragment, destination())
        click("5 Oak Lane")
        // The first row's holder, bound to the city and back as a recycled row is, writes the street alone.
        val rows = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        val street = rows.findViewHolderForAdapterPosition(0)!!
        rows.adapter!!.bindViewHolder(street, 2)
        rows.adapter!!.bindViewHolder(street, 0)
        // Both the street and the city stay as they were after the rebinding.
        assertEquals("5 Oak Lane" to "Springfield", cart.order!!.shipAddress!!.let { it.address1 to it.city })
        (viewWithText(activity, "5 Oak Lane") as EditText).setText("7 Elm Street")
        // Dispatches the save menu action through the activity with a RoboMenuItem carrying
        // action_save.
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, org.robolectric.fakes.RoboMenuItem(R.id.action_save))
        idleUntil { destination() == R.id.action_cart }
        // The new street is read back from the server's copy of the order.
        assertEquals("7 Elm Street", call<Order> { PocketSalonNetwork.getOrder(cart.order!!.id, it) }.value().shipAddress!!.address1)

        activity.findViewById<android.widget.Spinner>(R.id.spinnerShipping).setSelection(2)
        // The shipping choice at index 2 costs $25.00. With the $18.00 product plus 8% tax,
        // $19.44, the total is $44.44.
        idleUntil { viewWithText(activity, "$44.44") != null }
        assertTrue(screenTexts(activity).containsAll(listOf("$25.00", "$44.44")))
        checkout()
        assertEquals(R.id.checkoutFragment, destination())
    }

    private fun checkout(): CheckoutFragment {
        click("Complete Order")
        idleUntil { destination() == R.id.checkoutFragment }
        // Returns the fragment the nav host shows, so tests can call processUrl on it.
        return activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single() as CheckoutFragment
    }

    private fun answer(checkout: CheckoutFragment): Uri {
        val url = shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        val connection = URL(url).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header of the payment page's response can be
        // read and returned as the answer.
        connection.instanceFollowRedirects = false
        return Uri.parse(connection.getHeaderField("Location"))
    }

    private fun bookedService(day: java.time.LocalDate) = parse<com.sollalio.pocketsalon.model.Service>(
        """{"id":201,"staffId":11,"timeslot":"${day.format(java.time.format.DateTimeFormatter.ofPattern("dd-MMM-yyyy", java.util.Locale.US))} 09:00 AM"}""")

    @Test
    fun anUnpaidWebCheckoutLeavesTheOrderOpenAndAPaidOneShowsTheReceipt() {
        // An order holding product 501 plus a Women's Cut two days out.
        open { call<Order> { PocketSalonNetwork.addServiceTo(order("""{"id":501,"quantity":1}"""), bookedService(java.time.LocalDate.now().plusDays(2)), it) }.value() }
        var page = checkout()
        // processUrl returns true for the handled redirect. An unpaid answer goes back to the cart
        // with a snackbar, and the order stays OPEN.
        assertTrue(page.processUrl(answer(page)))
        idleUntil { destination() == R.id.action_cart }
        assertEquals("The payment was not taken.", snackbarText(activity))
        assertEquals("OPEN", call<Order> { PocketSalonNetwork.getCurrentOrder(101, it) }.value().status)

        // From here on the server marks checkouts as paid, so the same steps lead to the receipt.
        server.payCheckouts(true)
        page = checkout()
        assertTrue(page.processUrl(answer(page)))
        idleUntil { destination() == R.id.receiptFragment }
        assertTrue(screenTexts(activity).containsAll(listOf("Moisture Shampoo", "Women's Cut with Anna")))
        // The receipt lists the services without the cart's Check Availability action.
        assertFalse(screenTexts(activity).contains("Check Availability"))
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, org.robolectric.fakes.RoboMenuItem(R.id.action_close))
        // Closing the receipt returns to the cart with the order cleared.
        idleUntil { destination() == R.id.action_cart && cart.order == null }
        assertNull(cart.order)
    }

    @Test
    fun theCartsCloseEndsTheOrderAndItsCarouselObservesOnce() {
        open { order("""{"id":501,"quantity":1}""") }
        val carousel = com.sollalio.pocketsalon.viewmodel.ProductsViewModel.carousel
        // carousel is read from ProductsViewModel itself, so its observer count covers every
        // binding of the cart list.
        val before = observers(carousel)
        activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).adapter!!.notifyDataSetChanged()
        shadowOf(Looper.getMainLooper()).idle()
        // Rebinding the list must not add observers to the carousel.
        assertEquals(before, observers(carousel))

        val id = cart.order!!.id
        val menu = actionBarMenu(activity)
        assertTrue(menu.findItem(R.id.action_close) != null)
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_close))
        idleUntil { cart.order == null }
        // Closing sets the order's status on the server to CLOSED, not just clears it locally.
        assertEquals("CLOSED", call<Order> { PocketSalonNetwork.getOrder(id, it) }.value().status)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyView).visibility)
    }

    @Test
    fun aTicketPaidWithCreditClosesWithoutTheWebPage() {
        // For service 231 with staff 13, the store credit covers the whole ticket.
        open { checkedIn(231, 13) }
        click("Apply Credit")
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        // A changeAmount of 0.0 means nothing is left to pay, so Complete Order goes straight to
        // the receipt without the web page.
        idleUntil { cart.ticket?.changeAmount == 0.0 }
        click("Complete Order")
        idleUntil { destination() == R.id.receiptFragment }
        assertEquals("Processed", cart.ticket!!.status)
    }

    @Test
    fun aServiceWhoseTimeWasTakenIsCheckedAgainAndItsStaffMessaged() {
        val day = java.time.LocalDate.now().plusDays(2)
        open {
            call<Order> { PocketSalonNetwork.createOrder(bookedService(day), it) }.value()
            // Another customer then takes the same 9:00 slot, so the cart's service no longer
            // fits.
            server.book(102, 1, 201, 11, day.atTime(9, 0))
        }
        click("Check Availability")
        // Check Availability reports the taken slot by the service's name.
        assertEquals("Women's Cut is no longer available at that time.", snackbarText(activity))

        click("Send a message to Anna")
        assertTrue(activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single()
            .childFragmentManager.findFragmentByTag("staff") is com.sollalio.pocketsalon.ui.booking.MessageStaffDialog)
    }
}
