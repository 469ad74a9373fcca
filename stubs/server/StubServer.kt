// Stand-in for the app's REST server (the real one can't be had here): a small working server on
// the JDK's HTTP server, with the endpoints that the app calls and no others. Every reply is the
// envelope {success, message, data}, computed from the request and the records that it keeps in
// memory (State.kt), seeded from seed.json. Its web checkout page is a billing stand-in: it answers
// unpaid, unless a test's own call to payCheckouts(true) says otherwise.
package stubs.server

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Handles each request while holding a lock on this object, the same lock that reset, book and
 * payCheckouts take, so a request and those calls do not interleave. handle drops the leading
 * redleaf or redleafTEST segment. A path ending in checkout goes to the redirecting checkout page;
 * any other path is matched by method and path, with * as a wildcard, first in route and then in
 * pocketsalon. A Fail becomes a success-false envelope, still with status 200. All records take
 * their ids from one counter starting at 1000. reset rebuilds closed tickets and bookings relative
 * to today, so seeded dates move with the clock.
 */
class StubServer {

    private class Fail(message: String) : Exception(message)

    private class Request(val method: String, val path: List<String>, val query: Map<String, String>, val body: Map<String, Any?>) {
        fun q(name: String) = query[name]
        fun long(name: String) = query[name]?.toLongOrNull() ?: 0L
    }

    private val moshi = Moshi.Builder().build()
    private val mapAdapter = moshi.adapter<Map<String, Any?>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
    private var http: HttpServer? = null
    private var paid = false
    private var nextId = 1000L

    private lateinit var seed: Seed
    private val customers = mutableListOf<Customer>()
    /** The booked services, cancelled ones included. */
    val bookings = mutableListOf<Booking>()
    private val orders = mutableListOf<Order>()
    private val tickets = mutableListOf<Ticket>()
    private val products = mutableMapOf<Long, Product>()
    /** Device tokens registered for push messages, and the customer each belongs to. */
    val devices = mutableMapOf<String, Long>()
    /** Messages sent to staff members: the staff id and the text. */
    val messages = mutableListOf<Pair<Long, String>>()

    init { reset() }

    /** Starts serving on the port (0 picks a free one) of this machine; returns the port. */
    fun start(port: Int = 0): Int {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
        server.start()
        http = server
        return server.address.port
    }

    fun stop() { http?.stop(0); http = null }

    /** Puts every record back as the seed file has it. */
    @Synchronized
    fun reset() {
        val text = StubServer::class.java.getResourceAsStream("/stubs/server/seed.json")!!.bufferedReader().readText()
        seed = moshi.adapter(Seed::class.java).fromJson(text)!!
        customers.clear(); customers.addAll(seed.customers)
        products.clear(); seed.products.forEach { products[it.id] = it }
        bookings.clear(); orders.clear(); tickets.clear(); devices.clear(); messages.clear()
        paid = false
        val today = LocalDate.now()
        seed.visits.forEach { visit ->
            val ticket = Ticket(visit.ticketId, visit.customerId, visit.storeNumber, today.minusDays(visit.daysAgo))
            ticket.open = false
            visit.services.forEach { addServiceLine(ticket, it.serviceId, it.staffId, 0) }
            visit.products.forEach { addProductLine(ticket, it.productId, it.quantity) }
            ticket.payments.add(Payment(newId(), ticketTotal(ticket), 1))
            tickets.add(ticket)
        }
        seed.appointments.forEach {
            book(it.customerId, it.storeNumber, it.serviceId, it.staffId, today.plusDays(it.daysAhead).atTime(LocalTime.parse(it.time)), newId())
        }
    }

    /** Billing stand-in: from now on the checkout page answers paid (true) or unpaid (false). */
    @Synchronized
    fun payCheckouts(paid: Boolean) { this.paid = paid }

    /** Books a service for a customer, as the salon's own desk would; returns the booking. */
    @Synchronized
    fun book(customerId: Long, storeNumber: Long, serviceId: Long, staffId: Long, start: LocalDateTime, apId: Long = newId()): Booking {
        val booking = Booking(apId, newId(), customerId, storeNumber, serviceId, staffId, start, minutes(serviceId))
        bookings.add(booking)
        return booking
    }

    private fun newId() = nextId++

    private fun handle(exchange: HttpExchange) {
        var status = 200
        var type = "application/json"
        var location: String? = null
        val reply: String = try {
            val parts = exchange.requestURI.rawPath.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
            if (parts.isEmpty() || (parts[0] != "redleaf" && parts[0] != "redleafTEST")) throw Fail("Not found")
            val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
            val text = exchange.requestBody.bufferedReader().readText()
            val body = if (text.isBlank() || !text.trim().startsWith("{")) mapOf() else mapAdapter.fromJson(text) ?: mapOf()
            val request = Request(exchange.requestMethod, parts.drop(1), query, body)
            if (request.path.lastOrNull() == "checkout") {
                location = checkout(request)
                status = 302
                type = "text/html"
                "<html><body><a href=\"$location\">Return to the app</a></body></html>"
            } else {
                val (message, data) = route(request)
                mapAdapter.toJson(mapOf("success" to true, "message" to message, "data" to data))
            }
        } catch (e: Fail) {
            mapAdapter.toJson(mapOf("success" to false, "message" to e.message, "data" to null))
        }
        val bytes = reply.toByteArray()
        exchange.responseHeaders.add("Content-Type", type)
        location?.let { exchange.responseHeaders.add("Location", it) }
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(r: Request): Pair<String?, Map<String, Any?>> {
        val p = r.path
        val m = r.method
        fun at(vararg parts: String) = p.size == parts.size && parts.indices.all { parts[it] == "*" || parts[it] == p[it] }
        return when {
            m == "GET" && at("facebook") -> null to mapOf("data" to (seed.posts[r.q("path")] ?: listOf()).take(r.q("limit")?.toIntOrNull() ?: 10))
            m == "GET" && at("shiplist") -> null to seed.shipping
            p.firstOrNull() != "pocketsalon" -> throw Fail("Not found")
            else -> pocketsalon(r, p.drop(1), m)
        }
    }

    private fun pocketsalon(r: Request, p: List<String>, m: String): Pair<String?, Map<String, Any?>> {
        fun at(vararg parts: String) = p.size == parts.size && parts.indices.all { parts[it] == "*" || parts[it] == p[it] }
        fun id(i: Int) = p[i].toLongOrNull() ?: throw Fail("Not found")
        return when {
            // customers
            m == "POST" && at("customer", "verify") -> null to mapOf("customer" to json(verify(r.body)))
            m == "POST" && at("customer", "password") -> passwordReminder(r.body) to mapOf()
            m == "POST" && at("customer") -> null to mapOf("customer" to json(createCustomer(r.body)))
            m == "GET" && at("customer", "*") -> null to oracle(p[1])
            m == "POST" && at("customer", "*") -> null to mapOf("customer" to json(updateCustomer(customer(id(1)), r.body)))
            m == "GET" && at("customer", "*", "balances") -> null to mapOf("balances" to balances(customer(id(1))))
            m == "POST" && at("message", "register") -> register(r.body) to mapOf()
            m == "POST" && at("message", "unregister") -> { devices.remove(r.q("idToken")); "Unregistered" to mapOf() }
            m == "POST" && at("message", "*", "*") -> sendMessage(id(2), r.body) to mapOf()
            // stores
            m == "GET" && at("store") -> null to mapOf("stores" to searchStores(r))
            m == "GET" && at("store", "*") -> null to mapOf("locations" to locations(p[1], r.q("storeNumber")?.toLongOrNull()))
            m == "GET" && at("store", "*", "*", "services") -> null to mapOf("serviceCatalog" to seed.serviceCatalog)
            m == "GET" && at("store", "*", "*", "services", "popular") -> null to mapOf("popularServices" to allServices().filter { it["popular"] == true })
            m == "GET" && at("store", "*", "*", "services", "*", "staff") -> null to mapOf("staff" to staffFor(id(2), id(4)).map { staffJson(it, id(4)) })
            m == "GET" && at("store", "*", "*", "times") -> null to mapOf("days" to times(id(2), r))
            m == "GET" && at("store", "*", "*", "staff") -> null to mapOf("staff" to seed.staff.filter { it.storeNumber == id(2) && it.name.contains(r.q("search") ?: "", true) }.map { staffJson(it, null) })
            m == "GET" && at("store", "*", "*", "products") -> null to mapOf("products" to storeProducts(r))
            m == "GET" && at("store", "*", "*", "products", "catalog") -> null to mapOf("departments" to seed.productDepartments)
            // appointments
            m == "GET" && at("customer", "*", "history", "appointments") -> null to history(customer(id(1)), r.long("storeNumber"))
            m == "POST" && at("store", "*", "appointment", "confirm") -> null to mapOf("data" to confirm(r.long("customerId"), r.q("date")))
            m == "DELETE" && at("store", "*", "appointment", "data", "*") -> null to mapOf("data" to cancel(bookings.filter { it.apDataId == id(4) }))
            m == "DELETE" && at("store", "*", "appointment", "*") -> null to mapOf("data" to cancel(bookings.filter { it.apId.toString() in p[3].split(',') }))
            m == "POST" && at("customer", "*", "appointment", "checkin") -> null to mapOf("ticket" to json(checkin(customer(id(1)), r.body)))
            // products of a customer
            m == "GET" && at("customer", "*", "products") -> null to customerProducts(customer(id(1)))
            // orders
            m == "GET" && at("customer", "*", "orders") -> null to mapOf("orders" to orders.filter { it.customerId == id(1) && it.status == "COMPLETE" }.sortedByDescending { it.created }
                .drop(r.q("offset")?.toIntOrNull() ?: 0).take(r.q("limit")?.toIntOrNull() ?: 100).map { json(it) })
            m == "GET" && at("customer", "*", "order") -> null to mapOf("order" to (orders.lastOrNull { it.customerId == id(1) && it.storeNumber == r.long("storeNumber") && it.status == "OPEN" }?.let { json(it) } ?: mapOf("id" to 0)))
            m == "POST" && at("order", "service") -> null to mapOf("order" to json(addService(newOrder(r.body), r.body)))
            m == "POST" && at("order", "product") -> null to mapOf("order" to json(addProduct(newOrder(r.body), r.body)))
            m == "POST" && at("order", "rebook") -> null to mapOf("order" to json(rebook(r.body)))
            m == "GET" && at("order", "*") -> null to mapOf("order" to json(order(id(1))))
            m == "DELETE" && at("order", "*") -> null to mapOf("order" to json(closeOrder(order(id(1)))))
            m == "POST" && at("order", "*", "product") -> null to mapOf("order" to json(addProduct(openOrder(id(1)), r.body)))
            m == "POST" && at("order", "*", "service") -> null to mapOf("order" to json(addService(openOrder(id(1)), r.body)))
            m == "DELETE" && at("order", "*", "product", "*") -> null to mapOf("order" to json(openOrder(id(1)).also { o -> o.products.removeIf { it.itemId == id(3) } }))
            m == "DELETE" && at("order", "*", "service", "*") -> null to mapOf("order" to json(openOrder(id(1)).also { o -> o.services.removeIf { it.itemId == id(3) } }))
            m == "POST" && at("order", "*", "product", "*", "quantity", "*") -> null to mapOf("order" to json(orderQuantity(openOrder(id(1)), id(3), id(5).toInt())))
            m == "POST" && at("order", "*", "shipping", "*") -> null to mapOf("order" to json(shipping(openOrder(id(1)), id(3).toInt())))
            m == "POST" && at("order", "*", "address") -> null to mapOf("order" to json(address(openOrder(id(1)), r.body)))
            m == "GET" && at("order", "*", "zeroclose") -> null to mapOf("order" to json(complete(openOrder(id(1)), requireZero = true)))
            m == "GET" && at("order", "*", "resendemail") -> order(id(1)).let { "The receipt was sent to ${customer(it.customerId).email}." } to mapOf()
            // tickets
            m == "GET" && at("customer", "*", "ticket") -> null to mapOf("tickets" to tickets.filter { it.customerId == id(1) && it.open && it.storeNumber == r.long("storeNumber") }.map { json(it) })
            m == "GET" && at("store", "*", "ticket", "*") -> null to mapOf("ticket" to json(ticket(id(3))))
            m == "POST" && at("store", "*", "ticket", "*", "payment") -> null to mapOf("ticket" to json(addCredit(openTicket(id(3)), r.body)))
            m == "DELETE" && at("store", "*", "ticket", "*", "payment") -> null to mapOf("ticket" to json(openTicket(id(3)).also { t -> t.payments.removeIf { it.id == r.long("ticketPayId") } }))
            m == "POST" && at("store", "*", "ticket", "*", "item", "product") -> null to mapOf("ticket" to json(openTicket(id(3)).also {
                addProductLine(it, num(r.body["itemId"]).toLong(), num(r.body["quantity"] ?: 1).toInt()) }))
            m == "DELETE" && at("store", "*", "ticket", "*", "item", "*") -> null to mapOf("ticket" to json(openTicket(id(3)).also { t -> t.lines.removeIf { it.id == id(5) } }))
            m == "POST" && at("store", "*", "ticket", "*", "item", "*", "quantity", "*") -> null to mapOf("ticket" to json(ticketQuantity(openTicket(id(3)), id(5), id(7).toInt())))
            m == "POST" && at("store", "*", "ticket", "*", "tip") -> null to mapOf("ticket" to json(tip(openTicket(id(3)), r.body)))
            m == "DELETE" && at("store", "*", "ticket", "*", "tip", "*") -> null to mapOf("ticket" to json(openTicket(id(3)).also { t -> t.tips.removeIf { it.id == id(5) } }))
            m == "POST" && at("store", "*", "ticket", "*", "close") -> null to mapOf("ticket" to json(closeTicket(openTicket(id(3)))))
            else -> throw Fail("Not found")
        }
    }

    // ---- customers

    private fun customer(id: Long) = customers.firstOrNull { it.id == id } ?: throw Fail("No such customer")

    private fun verify(body: Map<String, Any?>): Customer =
        customers.firstOrNull { it.email.equals(body["email"] as? String, true) && it.comToken == body["comToken"] && it.password == body["password"] }
            ?: throw Fail("The email or password is incorrect.")

    private fun createCustomer(b: Map<String, Any?>): Customer {
        val email = (b["email"] as? String)?.trim() ?: ""
        val token = b["comToken"] as? String ?: ""
        if (!email.contains('@') || (b["password"] as? String).isNullOrEmpty()) throw Fail("An email and a password are needed.")
        if (customers.any { it.email.equals(email, true) && it.comToken == token }) throw Fail("An account with $email already exists.")
        val customer = Customer(newId(), email, b["password"] as String, token, num(b["storeNumber"]).toLong(),
            b["firstName"] as? String, b["lastName"] as? String, b["mobile"] as? String)
        customers.add(customer)
        return customer
    }

    private fun updateCustomer(c: Customer, b: Map<String, Any?>): Customer {
        (b["firstName"] as? String)?.let { c.firstName = it }
        (b["lastName"] as? String)?.let { c.lastName = it }
        (b["email"] as? String)?.let { c.email = it }
        (b["mobile"] as? String)?.let { c.mobile = it }
        (b["birthday"] as? String)?.let { c.birthday = it }
        (b["address1"] as? String)?.let { c.address1 = it }
        (b["address2"] as? String)?.let { c.address2 = it }
        (b["city"] as? String)?.let { c.city = it }
        (b["state"] as? String)?.let { c.state = it }
        (b["zip"] as? String)?.let { c.zip = it }
        return c
    }

    private fun passwordReminder(b: Map<String, Any?>): String {
        val c = customers.firstOrNull { it.email.equals(b["email"] as? String, true) && it.comToken == b["comToken"] }
            ?: throw Fail("No account was found for ${b["email"]}.")
        return "A password reminder was sent to ${c.email}."
    }

    /** The accounts that an email has, one record per company, in the database's typed-value form. */
    private fun oracle(email: String): Map<String, Any?> {
        val items = customers.filter { it.email.equals(email, true) }.map {
            mapOf("comToken" to mapOf("S" to it.comToken), "cusId" to mapOf("N" to it.id.toString()),
                "cusEmail" to mapOf("S" to it.email), "haStoreNumber" to mapOf("N" to it.storeId.toString()),
                "locName" to mapOf("S" to store(it.storeId)["name"]), "dateUpdated" to mapOf("S" to LocalDate.now().toString()))
        }
        return mapOf("Items" to items, "Count" to items.size)
    }

    private fun register(b: Map<String, Any?>): String {
        val token = b["idToken"] as? String ?: throw Fail("No device token")
        devices[token] = (b["customerId"] as? String)?.toLongOrNull() ?: throw Fail("No customer")
        return "Registered"
    }

    private fun balances(c: Customer) = mapOf("gift" to c.gift, "promo" to c.promo, "rewardPoints" to c.rewardPoints, "rewards" to c.rewards, "series" to c.series)

    private fun json(c: Customer) = mapOf("id" to c.id, "customerId" to c.id, "email" to c.email, "companyId" to c.comToken, "storeId" to c.storeId,
        "firstName" to c.firstName, "lastName" to c.lastName, "mobile" to c.mobile, "address1" to c.address1, "address2" to c.address2,
        "city" to c.city, "state" to c.state, "zip" to c.zip, "birthday" to c.birthday, "rewardPoints" to c.rewardPoints, "balance" to c.balance)

    private fun sendMessage(staffId: Long, b: Map<String, Any?>): String {
        val staff = seed.staff.firstOrNull { it.id == staffId } ?: throw Fail("No such staff member")
        val text = (b["message"] as? String)?.trim()
        if (text.isNullOrEmpty()) throw Fail("A message needs some text.")
        messages.add(staffId to text)
        return "Your message was sent to ${staff.name}."
    }

    // ---- stores, staff, services and products

    private fun store(id: Long): Map<String, Any?> = seed.stores.firstOrNull { num(it["id"]).toLong() == id } ?: throw Fail("No such store")

    private fun locations(token: String, storeNumber: Long?): List<Map<String, Any?>> {
        if (seed.companies.none { it["token"] == token }) throw Fail("No such company")
        return seed.stores.filter { it["comToken"] == token && (storeNumber == null || num(it["id"]).toLong() == storeNumber) }
    }

    private fun searchStores(r: Request): List<Map<String, Any?>> {
        r.q("name")?.let { name -> return seed.stores.filter { (it["name"] as String).contains(name, true) || (it["city"] as String).contains(name, true) } }
        val lat = r.q("latitude")?.toDoubleOrNull() ?: throw Fail("A name or a location is needed.")
        val lon = r.q("longitude")?.toDoubleOrNull() ?: throw Fail("A name or a location is needed.")
        return seed.stores.map { it to miles(lat, lon, (it["latitude"] as String).toDouble(), (it["longitude"] as String).toDouble()) }
            .sortedBy { it.second }.map { (store, miles) -> store + ("distance" to String.format(Locale.US, "%.1f mi", miles)) }
    }

    private fun miles(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
        return 3958.8 * 2 * atan2(sqrt(a), sqrt(1 - a))
    }

    @Suppress("UNCHECKED_CAST")
    private fun allServices(): List<Map<String, Any?>> = seed.serviceCatalog.values.flatMap { catalog ->
        ((catalog as Map<String, Any?>)["departments"] as List<Map<String, Any?>>).flatMap { department ->
            (department["categories"] as List<Map<String, Any?>>).flatMap { it["services"] as List<Map<String, Any?>> }
        }
    }

    private fun service(id: Long) = allServices().firstOrNull { num(it["id"]).toLong() == id } ?: throw Fail("No such service")
    private fun minutes(serviceId: Long) = num(service(serviceId)["duration"]).toInt()
    private fun price(serviceId: Long) = num(service(serviceId)["price"])
    private fun staff(id: Long) = seed.staff.firstOrNull { it.id == id } ?: throw Fail("No such staff member")
    private fun staffFor(storeNumber: Long, serviceId: Long) = seed.staff.filter { it.storeNumber == storeNumber && serviceId in it.services }

    private fun staffJson(s: Staff, serviceId: Long?) = mapOf("id" to s.id, "name" to s.name, "image" to s.image,
        "duration" to serviceId?.let { minutes(it) }, "price" to serviceId?.let { price(it) })

    private fun product(id: Long) = products[id] ?: throw Fail("No such product")

    private fun json(p: Product, quantity: Int = 1, itemId: Long = 0, date: LocalDate? = null, shipToHome: Boolean = false) = mapOf(
        "id" to p.id, "itemId" to itemId, "name" to p.name, "price" to p.price, "amount" to p.price, "quantity" to quantity,
        "stock" to p.stock, "canShip" to p.canShip, "canSellOnline" to p.canSellOnline, "imageUrl" to p.imageUrl, "upc" to p.upc,
        "isPopular" to p.isPopular, "shipToHome" to shipToHome, "type" to "product",
        "category" to mapOf("id" to p.categoryId.toString(), "name" to categoryName(p.categoryId)),
        "date" to date?.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")))

    @Suppress("UNCHECKED_CAST")
    private fun categoryName(id: Int) = seed.productDepartments.flatMap { it["categories"] as List<Map<String, Any?>> }
        .firstOrNull { num(it["id"]).toInt() == id }?.get("name")

    private fun storeProducts(r: Request): List<Map<String, Any?>> {
        r.q("name")?.let { name -> return products.values.filter { it.name.contains(name, true) }.map { json(it) } }
        val category = r.q("categoryId")?.toIntOrNull() ?: throw Fail("A name or a category is needed.")
        return products.values.filter { it.categoryId == category }.map { json(it) }
    }

    /** What the customer bought before (newest first), the popular products, and recommendations. */
    private fun customerProducts(c: Customer): Map<String, Any?> {
        val bought = tickets.filter { it.customerId == c.id && !it.open }.sortedByDescending { it.date }
            .flatMap { t -> t.lines.filter { it.dataType == PRODUCT }.map { Triple(it.itemId, it.quantity, t.date) } } +
            orders.filter { it.customerId == c.id && it.status == "COMPLETE" }.sortedByDescending { it.created }
                .flatMap { o -> o.products.map { Triple(it.productId, it.quantity, o.created.toLocalDate()) } }
        val history = bought.distinctBy { it.first }.map { (id, quantity, date) -> json(product(id), quantity, date = date) }
        val categories = bought.map { product(it.first).categoryId }.toSet()
        val recommended = products.values.filter { it.categoryId in categories && bought.none { b -> b.first == it.id } }
        return mapOf("history" to history, "popular" to products.values.filter { it.isPopular }.map { json(it) },
            "recommended" to (recommended.ifEmpty { products.values.filter { it.isPopular } }).map { json(it) })
    }

    // ---- times and appointments

    private val dayFormat = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US)
    private val slotFormat = DateTimeFormatter.ofPattern("hh:mm a", Locale.US)
    private val isoFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

    /** The times of one staff member (or, for staff id 0, of each who does the service) on the day asked. */
    private fun times(storeNumber: Long, r: Request): List<Map<String, Any?>> {
        val day = LocalDate.parse(r.q("start") ?: throw Fail("A day is needed."), dayFormat)
        val serviceId = r.long("serviceId")
        val staffId = r.long("staffId")
        val staff = if (staffId == 0L) staffFor(storeNumber, serviceId).sortedByDescending { s -> slots(s, serviceId, day).count { it["type"] == "A" } }
                    else listOf(staff(staffId))
        return listOf(mapOf("name" to day.dayOfWeek.getDisplayName(java.time.format.TextStyle.FULL, Locale.US), "date" to day.format(dayFormat),
            "staff" to staff.map { staffJson(it, serviceId) + ("slots" to slots(it, serviceId, day)) }))
    }

    /** The staff member's 15-minute slots of a day: A free for the service, B booked or held, U outside hours or past. */
    private fun slots(s: Staff, serviceId: Long, day: LocalDate, ignore: OrderService? = null): List<Map<String, Any?>> {
        if (day.dayOfWeek.value !in s.days) return listOf()
        val minutes = minutes(serviceId).toLong()
        val open = day.atTime(LocalTime.parse(s.start))
        val close = day.atTime(LocalTime.parse(s.end))
        val now = LocalDateTime.now()
        return generateSequence(open) { it.plusMinutes(15) }.takeWhile { it.isBefore(close) }.map { start ->
            val type = when {
                busy(s.id, start, start.plusMinutes(15), ignore) -> "B"
                start.isBefore(now) || start.plusMinutes(minutes).isAfter(close) || busy(s.id, start, start.plusMinutes(minutes), ignore) -> "U"
                else -> "A"
            }
            mapOf("type" to type, "value" to start.format(slotFormat), "length" to 1)
        }.toList()
    }

    /** Whether the staff member has a booking, or a service held in an open order, in [from, to). */
    private fun busy(staffId: Long, from: LocalDateTime, to: LocalDateTime, ignore: OrderService? = null): Boolean =
        bookings.any { !it.cancelled && it.staffId == staffId && it.start.isBefore(to) && it.end.isAfter(from) } ||
            orders.filter { it.status == "OPEN" }.flatMap { it.services }.any {
                it !== ignore && it.held && it.staffId == staffId && it.start.isBefore(to) && it.start.plusMinutes(minutes(it.serviceId).toLong()).isAfter(from)
            }

    private fun free(staffId: Long, serviceId: Long, start: LocalDateTime, ignore: OrderService? = null): Boolean {
        val staff = staff(staffId)
        if (serviceId !in staff.services) return false
        return slots(staff, serviceId, start.toLocalDate(), ignore).any { it["value"] == start.format(slotFormat) && it["type"] == "A" }
    }

    private fun bookingJson(b: Booking): Map<String, Any?> {
        val store = store(b.storeNumber)
        return mapOf("id" to b.apDataId.toString(), "date" to b.start.format(dayFormat), "apId" to b.apId, "apDataId" to b.apDataId.toString(),
            "startTime" to b.start.format(isoFormat), "endTime" to b.end.format(isoFormat), "storeNumber" to b.storeNumber,
            "storeName" to store["name"], "staffId" to b.staffId, "staffName" to staff(b.staffId).name, "serviceId" to b.serviceId,
            "name" to service(b.serviceId)["serviceName"], "time_zone" to java.util.TimeZone.getDefault().id,
            "allow_cancel" to b.start.isAfter(LocalDateTime.now()), "confirmed" to b.confirmed)
    }

    /** Upcoming appointments, past visits and the services of the last visit to book again. */
    private fun history(c: Customer, storeNumber: Long): Map<String, Any?> {
        val now = LocalDateTime.now()
        val future = bookings.filter { it.customerId == c.id && it.storeNumber == storeNumber && !it.cancelled && it.end.isAfter(now) }
            .sortedBy { it.start }.groupBy { it.apId }.values.map { group ->
                mapOf("date" to group.first().start.format(dayFormat), "services" to group.map { bookingJson(it) })
            }
        val visits = tickets.filter { it.customerId == c.id && it.storeNumber == storeNumber && !it.open && it.lines.any { l -> l.dataType == SERVICE } }
            .sortedByDescending { it.date }
        val history = visits.map { t ->
            val services = t.lines.filter { it.dataType == SERVICE }.map { visitService(t, it) }
            mapOf("ticketId" to t.id, "allowRebook" to (store(storeNumber)["allowRebook"] == true), "services" to services,
                "staffText" to services.groupBy { it["staffId"] }.map { (staffId, list) ->
                    mapOf("staffId" to staffId, "text" to list.joinToString(" and ") { it["name"] as String } + " with " + list.first()["staffName"])
                })
        }
        val repeat = visits.firstOrNull()?.let { t -> t.lines.filter { it.dataType == SERVICE }.map { visitService(t, it) } } ?: listOf()
        return mapOf("future" to future, "history" to history, "repeatServices" to mapOf("count" to repeat.size, "dual" to (repeat.size > 1), "services" to repeat))
    }

    private fun visitService(t: Ticket, line: TicketLine): Map<String, Any?> {
        val service = allServices().firstOrNull { num(it["id"]).toLong() == line.itemId }
        val staff = seed.staff.firstOrNull { it.id == line.staffId }
        return mapOf("id" to line.id, "serviceId" to line.itemId, "name" to line.name, "date" to t.date.format(dayFormat),
            "staffId" to line.staffId, "staffName" to staff?.name, "staffAvailable" to (staff != null && line.itemId in staff.services),
            "available" to (service?.get("webBook") == true), "serviceDuration" to (service?.let { num(it["duration"]).toInt() } ?: 0),
            "storeNumber" to t.storeNumber, "storeName" to store(t.storeNumber)["name"])
    }

    private fun confirm(customerId: Long, date: String?): Boolean {
        val day = date?.let { LocalDate.parse(it, dayFormat) }
        val found = bookings.filter { it.customerId == customerId && !it.cancelled && (day == null || it.start.toLocalDate() == day) }
        found.forEach { it.confirmed = true }
        return found.isNotEmpty()
    }

    private fun cancel(found: List<Booking>): Boolean {
        if (found.isEmpty()) throw Fail("No such appointment")
        if (found.any { !it.start.isAfter(LocalDateTime.now()) }) throw Fail("An appointment that has started can't be cancelled.")
        found.forEach { it.cancelled = true }
        return true
    }

    /** Checks in for an appointment, from 10 minutes before its start to 5 after, and opens its ticket. */
    private fun checkin(c: Customer, body: Map<String, Any?>): Ticket {
        val apId = num(body["apId"]).toLong()
        val found = bookings.filter { it.apId == apId && it.customerId == c.id && !it.cancelled }
        if (found.isEmpty()) throw Fail("No such appointment")
        val start = found.minOf { it.start }
        val now = LocalDateTime.now()
        if (now.isBefore(start.minusMinutes(10)) || now.isAfter(start.plusMinutes(5))) throw Fail("Check in is open from 10 minutes before the appointment to 5 minutes after.")
        tickets.firstOrNull { t -> t.open && t.lines.any { l -> found.any { it.apDataId == l.apDataId } } }?.let { return it }
        val ticket = Ticket(newId(), c.id, found.first().storeNumber, now.toLocalDate())
        found.forEach { addServiceLine(ticket, it.serviceId, it.staffId, it.apDataId) }
        tickets.add(ticket)
        return ticket
    }

    // ---- orders

    private fun order(id: Long) = orders.firstOrNull { it.id == id } ?: throw Fail("No such order")
    private fun openOrder(id: Long) = order(id).also { if (it.status != "OPEN") throw Fail("The order is closed.") }

    private fun newOrder(b: Map<String, Any?>): Order {
        val customerId = num(b["customerId"]).toLong()
        customer(customerId)
        val order = Order(newId(), customerId, num(b["storeNumber"]).toLong(), LocalDateTime.now())
        orders.add(order)
        return order
    }

    private fun addProduct(order: Order, b: Map<String, Any?>): Order {
        val product = product(num(b["id"]).toLong())
        val quantity = num(b["quantity"] ?: 1).toInt()
        val ship = b["shipToHome"] == true
        if (!product.canSellOnline) throw Fail("${product.name} can't be bought here.")
        if (ship && !product.canShip) throw Fail("${product.name} can't be shipped.")
        val line = order.products.firstOrNull { it.productId == product.id && it.shipToHome == ship }
        if (!ship && (line?.quantity ?: 0) + quantity > product.stock) throw Fail("Only ${product.stock} of ${product.name} in stock.")
        if (line != null) line.quantity += quantity else order.products.add(OrderProduct(newId(), product.id, quantity, ship))
        return order
    }

    /** Adds a service at its time, or, for a service the order already holds, checks that its time is still free. */
    private fun addService(order: Order, b: Map<String, Any?>): Order {
        val start = LocalDateTime.parse(b["timeslot"] as? String ?: throw Fail("A time is needed."), DateTimeFormatter.ofPattern("dd-MMM-yyyy hh:mm a", Locale.US))
        val serviceId = num(b["id"]).toLong()
        order.services.firstOrNull { it.itemId == num(b["itemId"] ?: 0).toLong() }?.let { held ->
            held.held = free(held.staffId, held.serviceId, held.start, held)
            if (!held.held) throw Fail("${service(serviceId)["serviceName"]} is no longer available at that time.")
            return order
        }
        var staffId = num(b["staffId"]).toLong()
        if (staffId == 0L) staffId = staffFor(order.storeNumber, serviceId).firstOrNull { free(it.id, serviceId, start) }?.id ?: 0L
        if (staffId == 0L || !free(staffId, serviceId, start)) throw Fail("That time is no longer available.")
        order.services.add(OrderService(newId(), serviceId, staffId, start, (b["ticketId"] as? Number)?.toLong(), null))
        return order
    }

    /** Books again the services of a past visit, the first at start1 and the second at start2. */
    private fun rebook(b: Map<String, Any?>): Order {
        val visit = ticket(num(b["rebookTicketId"]).toLong())
        val order = (b["orderId"] as? Number)?.let { openOrder(it.toLong()) } ?: newOrder(b)
        val format = DateTimeFormatter.ofPattern("dd-MMM-yyyy hh:mm a", Locale.US)
        visit.lines.filter { it.dataType == SERVICE }.take(2).zip(listOf(b["start1"], b["start2"])).forEach { (line, time) ->
            if (time is String) {
                val start = LocalDateTime.parse(time, format)
                if (!free(line.staffId, line.itemId, start)) throw Fail("${line.name} is not available at that time.")
                order.services.add(OrderService(newId(), line.itemId, line.staffId, start, null, visit.id))
            }
        }
        return order
    }

    private fun orderQuantity(order: Order, itemId: Long, quantity: Int): Order {
        if (quantity < 1) throw Fail("The quantity must be at least 1.")
        val line = order.products.firstOrNull { it.itemId == itemId } ?: throw Fail("No such item")
        if (!line.shipToHome && quantity > product(line.productId).stock) throw Fail("Only ${product(line.productId).stock} in stock.")
        line.quantity = quantity
        return order
    }

    private fun shipping(order: Order, type: Int): Order {
        if (type !in 0..3) throw Fail("No such shipping type")
        order.shipType = type
        return order
    }

    private fun address(order: Order, b: Map<String, Any?>): Order {
        order.shipAddress = b
        if (b["sendBack"] == true) updateCustomer(customer(order.customerId), b)
        return order
    }

    private fun closeOrder(order: Order): Order {
        if (order.status == "OPEN") order.status = "CLOSED"
        return order
    }

    /** Completes a paid order: its services become appointments and its products leave the stock. */
    private fun complete(order: Order, requireZero: Boolean): Order {
        val owed = owed(order)
        if (requireZero && owed > 0.005) throw Fail("The order still owes ${money(owed)}.")
        order.services.forEach { if (!free(it.staffId, it.serviceId, it.start, it)) throw Fail("${service(it.serviceId)["serviceName"]} is no longer available.") }
        val apId = newId()
        order.services.forEach { book(order.customerId, order.storeNumber, it.serviceId, it.staffId, it.start, apId) }
        order.products.filter { !it.shipToHome }.forEach { product(it.productId).stock -= it.quantity }
        order.paid += owed
        order.status = "COMPLETE"
        return order
    }

    private fun subtotalProducts(o: Order) = o.products.sumOf { product(it.productId).price * it.quantity }
    private fun subtotalServices(o: Order) = o.services.sumOf { price(it.serviceId) }
    private fun tax(amount: Double) = round(amount * 8) / 100
    @Suppress("UNCHECKED_CAST")
    private fun shippingCost(o: Order): Double {
        if (o.products.none { it.shipToHome } || o.shipType == 0) return 0.0
        val type = (seed.shipping["types"] as List<Map<String, Any?>>).firstOrNull { num(it["id"]).toInt() == o.shipType } ?: return 0.0
        val amounts = type["amounts"] as List<String>
        val band = ((subtotalProducts(o) / 25).toInt()).coerceAtMost(amounts.size - 1)
        return amounts[band].trimStart('$').toDouble()
    }
    private fun total(o: Order) = subtotalProducts(o) + subtotalServices(o) + tax(subtotalProducts(o)) + shippingCost(o)
    private fun owed(o: Order) = total(o) - o.paid

    private fun json(o: Order): Map<String, Any?> {
        val c = customer(o.customerId)
        val address = o.shipAddress ?: mapOf("address1" to c.address1, "address2" to c.address2, "city" to c.city, "state" to c.state, "zip" to c.zip)
        return mapOf("id" to o.id, "status" to o.status, "customerId" to o.customerId, "customerName" to "${c.firstName} ${c.lastName}",
            "customerEmail" to c.email, "storeName" to store(o.storeNumber)["name"], "dateCreated" to o.created.format(isoFormat),
            "products" to o.products.map { json(product(it.productId), it.quantity, it.itemId, shipToHome = it.shipToHome) },
            "services" to o.services.map {
                mapOf("id" to it.serviceId, "itemId" to it.itemId, "name" to service(it.serviceId)["serviceName"], "amount" to price(it.serviceId),
                    "staffId" to it.staffId, "staffName" to staff(it.staffId).name, "timeslot" to it.start.format(DateTimeFormatter.ofPattern("dd-MMM-yyyy hh:mm a", Locale.US)),
                    "endTime" to minutes(it.serviceId), "ticketId" to it.ticketId, "rebookTicketId" to it.rebookTicketId, "held" to (it.held && (o.status == "COMPLETE" || free(it.staffId, it.serviceId, it.start, it))),
                    "expired" to it.start.isBefore(LocalDateTime.now()), "storeNumber" to o.storeNumber)
            },
            "productAmount" to subtotalProducts(o), "serviceAmount" to subtotalServices(o), "taxAmount" to tax(subtotalProducts(o)),
            "shippingAmount" to shippingCost(o), "amount" to total(o), "paid" to o.paid, "owed" to owed(o), "needPay" to (owed(o) > 0.005),
            "itemCount" to o.products.sumOf { it.quantity } + o.services.size, "shipType" to o.shipType, "shipAddress" to address,
            "validAddress" to (!(address["address1"] as? String).isNullOrBlank() && !(address["zip"] as? String).isNullOrBlank()))
    }

    // ---- tickets

    private fun ticket(id: Long) = tickets.firstOrNull { it.id == id } ?: throw Fail("No such ticket")
    private fun openTicket(id: Long) = ticket(id).also { if (!it.open) throw Fail("The ticket is closed.") }

    private fun addServiceLine(t: Ticket, serviceId: Long, staffId: Long, apDataId: Long) {
        t.lines.add(TicketLine(newId(), SERVICE, serviceId, service(serviceId)["serviceName"] as String, 1, price(serviceId), staffId, apDataId))
    }

    private fun addProductLine(t: Ticket, productId: Long, quantity: Int) {
        val product = product(productId)
        if (quantity < 1) throw Fail("The quantity must be at least 1.")
        t.lines.add(TicketLine(newId(), PRODUCT, productId, product.name, quantity, product.price, 0))
    }

    private fun ticketQuantity(t: Ticket, lineId: Long, quantity: Int): Ticket {
        if (quantity < 1) throw Fail("The quantity must be at least 1.")
        (t.lines.firstOrNull { it.id == lineId && it.dataType == PRODUCT } ?: throw Fail("No such item")).quantity = quantity
        return t
    }

    /** Pays part of the ticket with the customer's store credit, no more than the credit and what is owed. */
    private fun addCredit(t: Ticket, b: Map<String, Any?>): Ticket {
        val c = customer(t.customerId)
        val amount = num(b["amount"])
        val available = c.balance - t.payments.filter { it.typeId == STORE_CREDIT }.sumOf { it.amount }
        if (amount <= 0 || amount > available + 0.005) throw Fail("Only ${money(available)} of store credit is available.")
        if (amount > ticketOwed(t) + 0.005) throw Fail("The ticket owes only ${money(ticketOwed(t))}.")
        t.payments.add(Payment(newId(), amount, STORE_CREDIT))
        return t
    }

    private fun tip(t: Ticket, b: Map<String, Any?>): Ticket {
        val amount = num(b["amount"])
        if (amount < 0) throw Fail("A tip can't be negative.")
        val staffId = num(b["staffId"]).toLong()
        staff(staffId)
        val tip = t.tips.firstOrNull { it.id == num(b["id"] ?: 0).toLong() && it.id != 0L } ?: t.tips.firstOrNull { it.staffId == staffId }
        if (tip != null) tip.amount = amount else t.tips.add(Tip(newId(), amount, staffId))
        return t
    }

    private fun closeTicket(t: Ticket): Ticket {
        if (ticketOwed(t) > 0.005) throw Fail("The ticket still owes ${money(ticketOwed(t))}.")
        t.open = false
        customer(t.customerId).balance -= t.payments.filter { it.typeId == STORE_CREDIT }.sumOf { it.amount }
        return t
    }

    private fun ticketProducts(t: Ticket) = t.lines.filter { it.dataType == PRODUCT }.sumOf { it.price * it.quantity }
    private fun ticketServices(t: Ticket) = t.lines.filter { it.dataType == SERVICE }.sumOf { it.price * it.quantity }
    private fun ticketTotal(t: Ticket) = ticketProducts(t) + ticketServices(t) + tax(ticketProducts(t)) + t.tips.sumOf { it.amount }
    private fun ticketOwed(t: Ticket) = ticketTotal(t) - t.payments.sumOf { it.amount }

    private fun json(t: Ticket): Map<String, Any?> {
        val c = customer(t.customerId)
        fun line(l: TicketLine) = mapOf("id" to l.id, "dataType" to l.dataType, "quantity" to l.quantity, "retailPrice" to l.price,
            "extendedPrice" to l.price * l.quantity, "extendedPriceWithETD" to l.price * l.quantity,
            "discount" to mapOf("id" to 0, "amount" to 0.0), "staff1" to mapOf("id" to l.staffId, "name" to seed.staff.firstOrNull { it.id == l.staffId }?.name),
            "staff2" to mapOf("id" to 0), "taxable" to (l.dataType == PRODUCT), "serviceChargeId" to 0, "itemId" to l.itemId,
            "quickId" to l.itemId.toString(), "itemName" to l.name, "lineNumber" to t.lines.indexOf(l) + 1, "apDataId" to l.apDataId)
        return mapOf("id" to t.id, "ticketNumber" to t.id, "open" to t.open, "date" to t.date.format(dayFormat), "status" to if (t.open) "Open" else "Processed", "changeAmount" to ticketOwed(t),
            "storeNumber" to t.storeNumber, "productTotal" to ticketProducts(t), "serviceTotal" to ticketServices(t), "taxTotal" to tax(ticketProducts(t)),
            "salesSubtotal" to ticketProducts(t) + ticketServices(t), "salesTotal" to ticketTotal(t), "tipAmount" to t.tips.sumOf { it.amount },
            "customer" to mapOf("id" to c.id, "balance" to c.balance, "email" to c.email, "name" to "${c.firstName} ${c.lastName}", "isNew" to false,
                "purePrivilegeId" to "", "balances" to balances(c)),
            "productItems" to t.lines.filter { it.dataType == PRODUCT }.map { line(it) },
            "serviceItems" to t.lines.filter { it.dataType == SERVICE }.map { line(it) },
            "payments" to t.payments.map {
                mapOf("id" to it.id, "amount" to it.amount, "referenceNumber" to "", "adjusted" to false, "paymentNumber" to it.id.toString(),
                    "paymentTypeName" to if (it.typeId == STORE_CREDIT) "Store Credit" else "Card", "paymentTypeId" to it.typeId)
            },
            "tips" to t.tips.map { mapOf("id" to it.id, "amount" to it.amount, "status" to 1, "split" to false, "staffId" to it.staffId, "staffName" to staff(it.staffId).name) })
    }

    // ---- web checkout (billing stand-in)

    /** The checkout page of an order or a ticket; answers with the app's callback address. */
    private fun checkout(r: Request): String {
        val scheme = r.q("callbackProto") ?: r.q("callbackProtocol") ?: "pocketsalon"
        val callback = "$scheme://${r.q("callbackUrl") ?: "checkoutCallback"}"
        if (!paid) return "$callback?success=false&message=" + java.net.URLEncoder.encode("The payment was not taken.", "UTF-8").replace("+", "%20")
        val p = r.path.drop(1)
        if (p.size == 3 && p[0] == "order") {
            val order = openOrder(p[1].toLong())
            complete(order, requireZero = false)
        } else {
            val t = openTicket(p[3].toLong())
            t.payments.add(Payment(newId(), ticketOwed(t), 1))
            closeTicket(t)
        }
        return "$callback?success=true&message=" + java.net.URLEncoder.encode("Thank you, your payment was taken.", "UTF-8").replace("+", "%20")
    }

    private fun money(amount: Double) = String.format(Locale.US, "$%.2f", abs(amount))
    private fun num(value: Any?): Double = when (value) {
        is Number -> value.toDouble()
        is String -> value.toDoubleOrNull() ?: 0.0
        else -> 0.0
    }

    companion object {
        const val SERVICE = 1
        const val PRODUCT = 2
        const val STORE_CREDIT = 3

        /** Runs the server on a port of this machine: the first argument, the property stub.port, or 8080. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = StubServer().start(args.firstOrNull()?.toInt() ?: Integer.getInteger("stub.port", 8080))
            println("Stand-in server on http://127.0.0.1:$port (set -Dpocketsalon.host=http://127.0.0.1:$port)")
        }
    }
}
