/*
 * Exercises each PocketSalonNetwork call end to end against the test server. Most tests start with
 * TestServer.signIn, which resets the server's records and sets the current company, store and
 * customer, so no test depends on what another left behind. Calls go through call, which runs the
 * main looper until the callback fires. value() then fails the test on a Failure, and message()
 * returns the failure's text, so error cases are asserted by the server's exact wording. The last
 * test instead feeds hand-built responses to PSCallback.
 */
package com.sollalio.pocketsalon.network

import com.github.kittinunf.result.Result
import com.sollalio.pocketsalon.TestServer
import com.sollalio.pocketsalon.TestServer.parse
import com.sollalio.pocketsalon.call
import com.sollalio.pocketsalon.extensions.toBookAPIString
import com.sollalio.pocketsalon.message
import com.sollalio.pocketsalon.model.Appointment
import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Message
import com.sollalio.pocketsalon.model.Order
import com.sollalio.pocketsalon.model.Product
import com.sollalio.pocketsalon.model.Service
import com.sollalio.pocketsalon.model.Ticket
import com.sollalio.pocketsalon.model.Timeslot
import com.sollalio.pocketsalon.ui.launch.Account
import com.sollalio.pocketsalon.ui.launch.CreateAccount
import com.sollalio.pocketsalon.ui.more.mydetails.CustomerUpdate
import com.sollalio.pocketsalon.value
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class PocketSalonNetworkTest {

    /**
     * Exactly 24 hours ahead (24 × 3600 × 1000 = 86,400,000 ms), so bookings fall on a future day.
     */
    private fun tomorrow() = Date(System.currentTimeMillis() + 24 * 3600 * 1000L)

    /**
     * Builds a service whose timeslot is the slot's time moved onto the given day, the form
     * createOrder takes for a booking.
     */
    private fun serviceAt(serviceId: Long, staffId: Long, slot: Timeslot, day: Date) =
        parse<Service>("""{"id":$serviceId,"staffId":$staffId,"timeslot":"${slot.withDate(day)}"}""")

    @Test
    fun customersCreateSignInFindUpdateAndRemind() {
        TestServer.signIn()
        val account = Account().apply { email = "cat@example.com"; firstName = "Cat"; lastName = "Ng"; phone = "555"; password = "pw12" }
        val created = call<com.sollalio.pocketsalon.model.Customer> { PocketSalonNetwork.create(CreateAccount.from(account), it) }.value()
        assertEquals("cat@example.com", created.email)
        // Creating the same account a second time is refused with the server's message.
        assertEquals("An account with cat@example.com already exists.", call<com.sollalio.pocketsalon.model.Customer> { PocketSalonNetwork.create(CreateAccount.from(account), it) }.message())

        // Signing in returns the customer just created; a wrong password is refused.
        assertEquals(created.id, call<com.sollalio.pocketsalon.model.Customer> { PocketSalonNetwork.login("cat@example.com", "pw12", it) }.value().id)
        assertEquals("The email or password is incorrect.", call<com.sollalio.pocketsalon.model.Customer> { PocketSalonNetwork.login("cat@example.com", "nope", it) }.message())

        val accounts = call<List<com.sollalio.pocketsalon.model.Customer>> { PocketSalonNetwork.searchCustomers("ann@example.com", it) }.value()
        // One email can hold accounts at several companies, and the search lists each with its
        // company and store ids.
        assertEquals(listOf("BELLA" to 1L, "TSPROJ" to 3L), accounts.map { it.companyId to it.storeId })

        val update = CustomerUpdate().apply { city = "Peoria" }
        // The reply carries the updated customer, so its city shows the change.
        assertEquals("Peoria", call<com.sollalio.pocketsalon.model.Customer> { PocketSalonNetwork.updateCustomer(update, it) }.value().city)

        assertEquals("A password reminder was sent to ann@example.com.", call<String> { PocketSalonNetwork.passwordReminder("ann@example.com", "BELLA", it) }.value())
        assertEquals("No account was found for zed@example.com.", call<String> { PocketSalonNetwork.passwordReminder("zed@example.com", "BELLA", it) }.message())

        // Registering links the device to customer 101 in the server's devices map; unregistering
        // removes it again.
        assertTrue(call<Boolean> { PocketSalonNetwork.register(101, "device-1", it) }.value())
        assertEquals(101L, TestServer.server.devices["device-1"])
        call<Boolean> { PocketSalonNetwork.unregister("device-1", it) }.value()
        assertTrue(TestServer.server.devices.isEmpty())

        assertEquals(120, call<com.sollalio.pocketsalon.model.Balance> { PocketSalonNetwork.getCustomerRewards(it) }.value().rewardPoints)
    }

    @Test
    fun storesByNameLocationCompanyAndNumber() {
        TestServer.signIn()
        assertEquals(listOf("Bella Downtown", "Bella Westside"), call<List<com.sollalio.pocketsalon.model.Store>> { PocketSalonNetwork.searchStores("bella", it) }.value().map { it.name })
        val near = call<List<com.sollalio.pocketsalon.model.Store>> { PocketSalonNetwork.searchStores(41.94, -87.65, it) }.value()
        assertEquals("The Salon Project Lakeview", near.first().name)
        assertEquals(3, near.size)
        assertEquals(2, call<List<com.sollalio.pocketsalon.model.Store>> { PocketSalonNetwork.getLocationList(callback = it) }.value().size)
        assertEquals("Bella Westside", call<List<com.sollalio.pocketsalon.model.Store>> { PocketSalonNetwork.getStore(2, "BELLA", it) }.value().single().name)
    }

    @Test
    fun bookingFreeTimesOrdersAndAppointments() {
        val server = TestServer.signIn()
        val catalog = call<com.sollalio.pocketsalon.model.ServiceCatalog> { PocketSalonNetwork.getServiceCatalog(it) }.value()
        assertEquals(8, catalog.allServices.size)
        assertEquals(listOf("Women's Cut", "Manicure"), call<List<com.sollalio.pocketsalon.model.Department.Service>> { PocketSalonNetwork.getPopularServices(it) }.value().map { it.serviceName })
        assertEquals(listOf("Anna", "Ben"), call<List<com.sollalio.pocketsalon.model.Staff>> { PocketSalonNetwork.getStaffForServiceId(201, it) }.value().map { it.name })

        val day = tomorrow()
        // single() asserts exactly one schedule with exactly one staff entry for that staff
        // member, service and day.
        val anna = call<List<com.sollalio.pocketsalon.model.Schedule>> { PocketSalonNetwork.getScheduleForStaff(11, 201, day, null, it) }.value().single().staff!!.single()
        assertEquals(3, anna.length)
        // firstAvailableIndex points at the earliest free slot of the three, here the 09:00 AM
        // one.
        val first = anna.timeslots!![anna.firstAvailableIndex]
        assertEquals("09:00 AM", first.value)

        val order = call<Order> { PocketSalonNetwork.createOrder(serviceAt(201, 11, first, day), it) }.value()
        assertEquals(55.0, order.serviceAmount, 0.001)
        // Creating the order holds the slot: a fresh schedule shows it Booked, and a second order
        // for the same time is refused.
        val held = call<List<com.sollalio.pocketsalon.model.Schedule>> { PocketSalonNetwork.getScheduleForStaff(11, 201, day, null, it) }.value().single().staff!!.single()
        assertEquals(Timeslot.Availability.Booked, held.timeslots!![0].availability)
        assertEquals("That time is no longer available.", call<Order> { PocketSalonNetwork.createOrder(serviceAt(201, 11, first, day), it) }.message())

        val service = order.services!!.single()
        // checkService returns the order it checked; removing its only service leaves an empty
        // list, not null.
        assertEquals(order.id, call<Order> { PocketSalonNetwork.checkService(service, order, it) }.value().id)
        assertEquals(0, call<Order> { PocketSalonNetwork.removeServiceFrom(order, service, it) }.value().services!!.size)

        val history = call<com.sollalio.pocketsalon.model.CustomerHistory> { PocketSalonNetwork.getCustomerHistory(it) }.value()
        // The seed gives one future appointment, two past tickets and a repeat count of 2.
        val upcoming = history.future!!.single()
        assertEquals("Women's Cut with Anna", upcoming.services!!.single().description)
        assertEquals(listOf(9001L, 9002L), history.history!!.map { it.getTicketId() })
        assertEquals(2, history.repeat!!.count)
        assertTrue(call<Boolean> { PocketSalonNetwork.confirm(upcoming, it) }.value())
        assertTrue(call<Boolean> { PocketSalonNetwork.cancelService(upcoming.services!!.single(), it) }.value())
        // After confirming, cancelling the appointment's only service removes it from the future
        // list.
        assertTrue(call<com.sollalio.pocketsalon.model.CustomerHistory> { PocketSalonNetwork.getCustomerHistory(it) }.value().future!!.isEmpty())

        // A rebook names a past ticket and a slot, and the new order takes its service from that
        // ticket.
        val rebooked = parse<Service>("""{"rebookTicketId":9002,"timeslot":"${first.withDate(day)}"}""").apply { rebookTicketId = 9002 }
        assertEquals("Women's Cut", call<Order> { PocketSalonNetwork.rebookOrder(null, rebooked, null, it) }.value().services!!.single().name)

        // Booked directly on the server five minutes ahead, inside the check-in window, so checkin
        // returns a ticket.
        val soon = server.book(101, 1, 202, 12, LocalDateTime.now().plusMinutes(5))
        val appointment = call<com.sollalio.pocketsalon.model.CustomerHistory> { PocketSalonNetwork.getCustomerHistory(it) }.value().future!!.first { it.appointmentId?.toLong() == soon.apId }
        val ticket = call<Ticket> { PocketSalonNetwork.checkin(appointment, it) }.value()
        assertEquals(listOf("Men's Cut"), ticket.getServices().map { it.name })
    }

    @Test
    fun checkInOnlyNearTheStartAndCancelOnlyBeforeIt() {
        val server = TestServer.signIn()
        val later = server.book(101, 1, 202, 12, LocalDateTime.now().plusHours(2))
        val appointment = call<com.sollalio.pocketsalon.model.CustomerHistory> { PocketSalonNetwork.getCustomerHistory(it) }.value().future!!.first { it.appointmentId?.toLong() == later.apId }
        // Two hours ahead is outside the check-in window, so check-in is refused, while cancelling
        // is still allowed.
        assertEquals("Check in is open from 10 minutes before the appointment to 5 minutes after.", call<Ticket> { PocketSalonNetwork.checkin(appointment, it) }.message())
        assertTrue(call<Boolean> { PocketSalonNetwork.cancelAppointment(appointment, it) }.value())
        // An apDataId that matches no appointment is refused.
        assertEquals("No such appointment", call<Boolean> { PocketSalonNetwork.cancelService(parse<Appointment.Service>("""{"apDataId":"1"}"""), it) }.message())
    }

    @Test
    fun shoppingCatalogOrdersShippingAndClosing() {
        TestServer.signIn()
        assertEquals(listOf("Hair Care", "Skin Care"), call<List<com.sollalio.pocketsalon.model.Department>> { PocketSalonNetwork.getStoreProductCatalog("BELLA", 1, 0, it) }.value().map { it.name })
        assertEquals(listOf("Moisture Shampoo", "Volume Shampoo"), call<List<Product>> { PocketSalonNetwork.getProductsForCategory(11, "BELLA", 1, 101, 0, it) }.value().map { it.name })
        assertEquals(listOf("Styling Paste"), call<List<Product>> { PocketSalonNetwork.searchProducts("paste", it) }.value().map { it.name })
        // getProducts returns the purchase history, popular and recommended lists together, each
        // nullable, hence the !!.
        val (history, popular, recommended) = call<Triple<List<Product>?, List<Product>?, List<Product>?>> { PocketSalonNetwork.getProducts(101, 1, "BELLA", it) }.value()
        assertEquals(listOf("Moisture Shampoo"), history!!.map { it.name })
        assertEquals(listOf("Moisture Shampoo", "Repair Conditioner"), popular!!.map { it.name })
        assertEquals(listOf("Volume Shampoo"), recommended!!.map { it.name })

        val paste = parse<Product>("""{"id":504,"name":"Styling Paste","price":16.0,"quantity":2}""")
        var order = call<Order> { PocketSalonNetwork.createOrder(paste, it) }.value()
        // A quantity of 2 on the single line gives an item count of 2.
        assertEquals(2, order.itemCount)
        order = call<Order> { PocketSalonNetwork.addProductTo(order, parse<Product>("""{"id":501,"quantity":1,"shipToHome":true}"""), it) }.value()
        // Two at 16.0 plus one at 18.0 gives 50.0.
        assertEquals(16.0 * 2 + 18.0, order.productAmount, 0.001)
        val line = order.products!!.first { it.id == 504L }.apply { quantity = 9 }
        // The server checks stock: 9 is above the 8 it allows for this product, and 0 is refused
        // as well.
        assertEquals("Only 8 in stock.", call<Order> { PocketSalonNetwork.updateProductQuantityIn(order, line, it) }.message())
        line.quantity = 0
        assertEquals("The quantity must be at least 1.", call<Order> { PocketSalonNetwork.updateProductQuantityIn(order, line, it) }.message())
        line.quantity = 1
        order = call<Order> { PocketSalonNetwork.updateProductQuantityIn(order, line, it) }.value()
        // One at 16.0 plus one at 18.0 gives 34.0.
        assertEquals(34.0, order.productAmount, 0.001)

        order = call<Order> { PocketSalonNetwork.updateShippingIn(order, Order.ShippingType.Standard, it) }.value()
        // Standard shipping adds 7.0, kept apart from the product amount.
        assertEquals(7.0, order.shippingAmount, 0.001)
        order.shipAddress!!.address1 = "1 Elm St"
        assertEquals("1 Elm St", call<Order> { PocketSalonNetwork.updateAddressIn(order, it) }.value().shipAddress!!.address1)
        // The open order is the customer's current order.
        assertEquals(order.id, call<Order> { PocketSalonNetwork.getCurrentOrder(101, it) }.value().id)

        // The balance is not zero, so zero-close is refused.
        assertEquals("The order still owes $43.72.", call<Order> { PocketSalonNetwork.zeroCloseOrder(order.id, it) }.message())
        order = call<Order> { PocketSalonNetwork.removeProductFrom(order, order.products!!.first { it.id == 501L }, it) }.value()
        assertEquals(1, order.products!!.size)
        assertEquals("CLOSED", call<Order> { PocketSalonNetwork.closeOrder(order, it) }.value().status)
        // Closing ends the order: afterwards there is no current order (id 0), and getOrders does
        // not list a CLOSED order, unlike the COMPLETE one in the checkout test.
        assertEquals(0L, call<Order> { PocketSalonNetwork.getCurrentOrder(101, it) }.value().id)
        assertTrue(call<List<Order>> { PocketSalonNetwork.getOrders(101, it) }.value().isEmpty())
        assertEquals("The receipt was sent to ann@example.com.", call<String> { PocketSalonNetwork.sendReceipt(order, it) }.value())
        // Product 505 is not sold at this store, so an order for it is refused.
        assertEquals("Gentle Cleanser can't be bought here.", call<Order> { PocketSalonNetwork.createOrder(parse<Product>("""{"id":505,"quantity":1}"""), it) }.message())
    }

    @Test
    fun ticketsItemsTipsCreditAndClosing() {
        val server = TestServer.signIn()
        // Booked two minutes ahead, inside the check-in window, so checkin opens a ticket that
        // getTickets then lists.
        val soon = server.book(101, 1, 201, 11, LocalDateTime.now().plusMinutes(2))
        val appointment = call<com.sollalio.pocketsalon.model.CustomerHistory> { PocketSalonNetwork.getCustomerHistory(it) }.value().future!!.first { it.appointmentId?.toLong() == soon.apId }
        var ticket = call<Ticket> { PocketSalonNetwork.checkin(appointment, it) }.value()
        assertEquals(listOf(ticket.id), call<List<Ticket>> { PocketSalonNetwork.getTickets(101, it) }.value().map { it.id })

        ticket = call<Ticket> { PocketSalonNetwork.addProductTo(ticket, parse<Product>("""{"id":503,"quantity":1}"""), it) }.value()
        val conditioner = ticket.getProducts().single().apply { quantity = 2 }
        ticket = call<Ticket> { PocketSalonNetwork.updateProductQuantityIn(ticket, conditioner, it) }.value()
        // Two of the product make 44.0, so one costs 22.0.
        assertEquals(44.0, ticket.getProductsTotal(), 0.001)
        ticket = call<Ticket> { PocketSalonNetwork.removeProductFrom(ticket, ticket.getProducts().single(), it) }.value()
        assertEquals(0.0, ticket.getProductsTotal(), 0.001)

        // initTips fills tips, which single() then expects to hold one line.
        ticket.initTips()
        // The tip is the Medium rate applied to the services total; the server stores 11.0.
        val tip = ticket.tips.single().apply { amount = Ticket.TipRate.Medium.calculate(ticket.getServicesTotal()) }
        ticket = call<Ticket> { PocketSalonNetwork.updateTipIn(ticket, tip, it) }.value()
        assertEquals(11.0, ticket.getTipsTotal(), 0.001)
        ticket = call<Ticket> { PocketSalonNetwork.removeTipFrom(ticket, ticket.tips.single(), it) }.value()
        assertEquals(0.0, ticket.getTipsTotal(), 0.001)

        // Credit above the 25.00 available is refused; 25.00 is accepted but leaves 30.00 owing,
        // so zero-close fails until the credit and the only service are removed.
        assertEquals("Only $25.00 of store credit is available.", call<Ticket> { PocketSalonNetwork.addCreditTo(ticket, 30.0, it) }.message())
        ticket = call<Ticket> { PocketSalonNetwork.addCreditTo(ticket, 25.0, it) }.value()
        assertTrue(ticket.getHasStoreCreditApplied())
        assertEquals("The ticket still owes $30.00.", call<Ticket> { PocketSalonNetwork.zeroCloseTicket(ticket.id, it) }.message())
        ticket = call<Ticket> { PocketSalonNetwork.removeCreditFrom(ticket, it) }.value()
        assertFalse(ticket.getHasStoreCreditApplied())

        val service = ticket.getServices().single()
        ticket = call<Ticket> { PocketSalonNetwork.removeServiceFrom(ticket, service, it) }.value()
        // With no service left the ticket can be zero-closed; it then leaves the open list and
        // reads as not open.
        assertEquals(ticket.id, call<Ticket> { PocketSalonNetwork.zeroCloseTicket(ticket.id, it) }.value().id)
        assertTrue(call<List<Ticket>> { PocketSalonNetwork.getTickets(101, it) }.value().isEmpty())
        assertFalse(call<Ticket> { PocketSalonNetwork.getTicket(ticket.id, it) }.value().open)
    }

    @Test
    fun messagesFeedAndShipping() {
        val server = TestServer.signIn()
        // A message to staff 11 is recorded on the server as a pair of staff id and text; text of
        // only a space is refused.
        assertEquals("Your message was sent to Anna.", call<String> { PocketSalonNetwork.send(Message("See you soon"), 11, it) }.value())
        assertEquals(listOf(11L to "See you soon"), server.messages)
        assertEquals("A message needs some text.", call<String> { PocketSalonNetwork.send(Message(" "), 11, it) }.message())
        // Asks the store's feed for 2 items and gets exactly 2.
        assertEquals(2, call<List<com.sollalio.pocketsalon.model.FacebookFeedItem>> { PocketSalonNetwork.facebookFeed("bellasalons", 2, it) }.value().size)
        val shipping = call<com.sollalio.pocketsalon.model.ShippingDetails> { PocketSalonNetwork.getShippingDetails(it) }.value()
        assertEquals(listOf("Standard", "Second Day", "Overnight"), shipping.types.map { it.name })
        assertEquals(3, shipping.ranges.size)
    }

    private fun checkout(orderId: Long): String {
        // Requests the checkout page with the app's callback scheme and host. Redirects are not
        // followed, so the Location header holds the app's callback URL.
        val connection = URL("${PocketSalonAPI.instance.pocketsalonUrl}order/$orderId/checkout?callbackProto=pocketsalon&callbackUrl=checkoutCallback").openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        return connection.getHeaderField("Location")
    }

    @Test
    fun checkoutPageAnswersUnpaidUnlessATestPays() {
        val server = TestServer.signIn()
        val order = call<Order> { PocketSalonNetwork.createOrder(parse<Product>("""{"id":501,"quantity":1}"""), it) }.value()
        // By default the server takes no payment: the callback reports success=false with a
        // URL-encoded message, and the order stays OPEN.
        assertEquals("pocketsalon://checkoutCallback?success=false&message=The%20payment%20was%20not%20taken.", checkout(order.id))
        assertEquals("OPEN", call<Order> { PocketSalonNetwork.getOrder(order.id, it) }.value().status)
        // Once payCheckouts(true) is set, checkout succeeds, the order becomes COMPLETE and
        // getOrders lists it.
        server.payCheckouts(true)
        assertTrue(checkout(order.id).startsWith("pocketsalon://checkoutCallback?success=true"))
        assertEquals("COMPLETE", call<Order> { PocketSalonNetwork.getOrder(order.id, it) }.value().status)
        assertEquals(listOf(order.id), call<List<Order>> { PocketSalonNetwork.getOrders(101, it) }.value().map { it.id })
    }

    @Test
    fun anUnsuccessfulReplyOrAMissingValueIsAnError() {
        // Needs no server: each Response is built here and handed to onResponse, with a getOrder
        // call only as its argument.
        var result: Result<Order, Exception>? = null
        val callback = PocketSalonNetwork.Companion.PSCallback<Order, Order>({ result = it }, OrderExtractor)
        // With success=false, the reply's own message becomes the error.
        callback.onResponse(PocketSalonAPI.instance.getOrder(1, 1), Response.success(WebResponse(false, "No such order", null)))
        assertEquals("No such order", result!!.message())
        // With success=true but an empty DataWrapper, the extractor finds no value.
        callback.onResponse(PocketSalonAPI.instance.getOrder(1, 1), Response.success(WebResponse(true, null, DataWrapper())))
        assertEquals("Value not found in wrapper", result!!.message())
        // A null body on HTTP 200 fails with the status line.
        callback.onResponse(PocketSalonAPI.instance.getOrder(1, 1), Response.success(null))
        assertEquals("HTTP 200 OK", result!!.message())
        // An HTTP error fails with its code and message.
        callback.onResponse(PocketSalonAPI.instance.getOrder(1, 1), Response.error(500, okhttp3.ResponseBody.create(null, "")))
        assertEquals("HTTP 500 Response.error()", result!!.message())
    }
}
