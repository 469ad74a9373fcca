// Stand-in for the app's REST server (the real one can't be had here): the records it keeps in
// memory, read at start from the seed file beside this one (seed.json) and changed by requests.
package stubs.server

import java.time.LocalDate
import java.time.LocalDateTime

@JvmSuppressWildcards
class Seed(
    var companies: List<Map<String, Any?>> = listOf(),
    var stores: List<MutableMap<String, Any?>> = listOf(),
    var staff: List<Staff> = listOf(),
    var serviceCatalog: Map<String, Any?> = mapOf(),
    var productDepartments: List<Map<String, Any?>> = listOf(),
    var products: List<Product> = listOf(),
    var customers: List<Customer> = listOf(),
    var visits: List<Visit> = listOf(),
    var appointments: List<SeedAppointment> = listOf(),
    var posts: Map<String, List<Map<String, Any?>>> = mapOf(),
    var shipping: Map<String, Any?> = mapOf()
)

/** A staff member: works from start to end ("HH:mm") on the given ISO days (1 Monday … 7 Sunday). */
class Staff(
    var id: Long = 0, var name: String = "", var storeNumber: Long = 0, var image: String? = null,
    var start: String = "09:00", var end: String = "17:00", var days: List<Int> = listOf(),
    var services: List<Long> = listOf()
)

class Product(
    var id: Long = 0, var name: String = "", var price: Double = 0.0, var stock: Int = 0,
    var canShip: Boolean = false, var canSellOnline: Boolean = true, var categoryId: Int = 0,
    var imageUrl: String? = null, var upc: String? = null, var isPopular: Boolean = false
)

class Customer(
    var id: Long = 0, var email: String = "", var password: String = "", var comToken: String = "",
    var storeId: Long = 0, var firstName: String? = null, var lastName: String? = null,
    var mobile: String? = null, var address1: String? = null, var address2: String? = null,
    var city: String? = null, var state: String? = null, var zip: String? = null,
    var birthday: String? = null, var rewardPoints: Int = 0, var balance: Double = 0.0,
    var gift: Double = 0.0, var promo: Double = 0.0, var rewards: Double = 0.0, var series: Double = 0.0
)

/** A past, closed visit to a store: the services and products of one ticket. */
class Visit(
    var ticketId: Long = 0, var customerId: Long = 0, var storeNumber: Long = 0, var daysAgo: Long = 0,
    var services: List<VisitService> = listOf(), var products: List<VisitProduct> = listOf()
)

class VisitService(var serviceId: Long = 0, var staffId: Long = 0)
class VisitProduct(var productId: Long = 0, var quantity: Int = 1)

/** A seeded upcoming appointment, daysAhead days from the start at time ("HH:mm"). */
class SeedAppointment(
    var customerId: Long = 0, var storeNumber: Long = 0, var daysAhead: Long = 1, var time: String = "10:00",
    var serviceId: Long = 0, var staffId: Long = 0
)

/** One booked service of an appointment; the services booked together share apId. */
class Booking(
    val apId: Long, val apDataId: Long, val customerId: Long, val storeNumber: Long, val serviceId: Long,
    val staffId: Long, val start: LocalDateTime, val minutes: Int
) {
    var confirmed = false
    var cancelled = false
    val end: LocalDateTime get() = start.plusMinutes(minutes.toLong())
}

class OrderProduct(val itemId: Long, val productId: Long, var quantity: Int, val shipToHome: Boolean)

class OrderService(
    val itemId: Long, val serviceId: Long, val staffId: Long, val start: LocalDateTime,
    val ticketId: Long?, val rebookTicketId: Long?
) {
    var held = true
}

class Order(val id: Long, val customerId: Long, val storeNumber: Long, val created: LocalDateTime) {
    var status = "OPEN"
    val products = mutableListOf<OrderProduct>()
    val services = mutableListOf<OrderService>()
    var shipType = 0
    var shipAddress: Map<String, Any?>? = null
    var paid = 0.0
}

class TicketLine(
    val id: Long, val dataType: Int, val itemId: Long, val name: String, var quantity: Int,
    val price: Double, val staffId: Long, val apDataId: Long = 0
)

class Payment(val id: Long, val amount: Double, val typeId: Int)

class Tip(val id: Long, var amount: Double, val staffId: Long)

class Ticket(val id: Long, val customerId: Long, val storeNumber: Long, val date: LocalDate) {
    var open = true
    val lines = mutableListOf<TicketLine>()
    val payments = mutableListOf<Payment>()
    val tips = mutableListOf<Tip>()
}
