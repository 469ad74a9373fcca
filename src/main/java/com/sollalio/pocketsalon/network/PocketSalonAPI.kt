/*
 * Wraps two Retrofit clients that share one OkHttp client and one Moshi converter, and exposes
 * each salon endpoint as a method that returns an unexecuted Call, which the caller must execute
 * or enqueue. Base URLs come from the pocketsalon.host property and Environment.current. The
 * PocketSalonService client resolves under pocketsalonUrl and the SollalioService client under
 * sollalioUrl. Many wrappers fill in the company token, store id or customer id from
 * Company.current, Store.current and Customer.current at the moment of the call, so those must be
 * set first. After the environment or host changes, updateBaseUrl must run to rebuild both
 * clients.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Address
import com.sollalio.pocketsalon.model.Appointment
import com.sollalio.pocketsalon.model.Balance
import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.model.Department
import com.sollalio.pocketsalon.model.Environment
import com.sollalio.pocketsalon.model.FacebookFeedItem
import com.sollalio.pocketsalon.model.History
import com.sollalio.pocketsalon.model.Message
import com.sollalio.pocketsalon.model.Order
import com.sollalio.pocketsalon.model.Product
import com.sollalio.pocketsalon.model.Schedule
import com.sollalio.pocketsalon.model.Service
import com.sollalio.pocketsalon.model.ServiceCatalog
import com.sollalio.pocketsalon.model.ShippingDetails
import com.sollalio.pocketsalon.model.Staff
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.model.Ticket
import com.sollalio.pocketsalon.ui.launch.CreateAccount
import com.sollalio.pocketsalon.ui.more.mydetails.CustomerUpdate
import com.sollalio.pocketsalon.ui.more.mydetails.MyDateAdapter
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The private constructor means the companion's instance is the only object of this class.
 */
class PocketSalonAPI private constructor()
{
	companion object {
		/**
		 * by lazy builds the object on first access and is synchronized by default, so all callers
		 * share one set of clients.
		 */
		val instance: PocketSalonAPI by lazy { PocketSalonAPI() }
	}

	/**
	 * The system property pocketsalon.host, when set, points both services at another server,
	 * such as the stand-in server of stubs/ on this machine.
	 */
	private val host get() = System.getProperty("pocketsalon.host") ?: "https://api.vendor.example"
	/**
	 * This is read afresh each time, so a changed property or environment shows here at once, but
	 * the built Retrofit clients only pick it up after updateBaseUrl runs.
	 */
	private val sollalioUrl get() = when(Environment.current) {
		Environment.Production -> "$host/redleaf/"
		Environment.Test -> "$host/redleafTEST/"
	}
	/**
	 * Both branches add the same suffix, so this always equals sollalioUrl plus "pocketsalon/".
	 * For Production that gives ".../redleaf/pocketsalon/". Retrofit rejects a base URL without a
	 * trailing slash, so both values must keep theirs.
	 */
	val pocketsalonUrl get() = when(Environment.current) {
		Environment.Production -> "${sollalioUrl}pocketsalon/"
		Environment.Test -> "${sollalioUrl}pocketsalon/"
	}

	/**
	 * The level is set to NONE in init, so the interceptor logs nothing; raising it there would
	 * log every request of both clients.
	 */
	private val interceptor = HttpLoggingInterceptor()
	/**
	 * One client serves both Retrofit instances and survives updateBaseUrl, so both share its
	 * connection pool and the interceptor.
	 */
	private val client: OkHttpClient = OkHttpClient.Builder().addInterceptor(interceptor).build()

	/**
	 * Lenient mode lets Moshi accept JSON that the strict reader would reject, and MyDateAdapter
	 * is registered once so both services parse with it.
	 */
	private val moshiFactory: MoshiConverterFactory = MoshiConverterFactory.create(
		Moshi.Builder()
			.add(MyDateAdapter())
			.build()
	).asLenient()

	/**
	 * This is a var so updateBaseUrl can replace it. It is built from pocketsalonUrl once, at
	 * construction, so it keeps the environment that was current when instance was first touched.
	 */
	private var retrofit: Retrofit = Retrofit.Builder()
		.client(client)
		.baseUrl(pocketsalonUrl)
		.addConverterFactory(moshiFactory)
		.build()
	/**
	 * Endpoints defined in PocketSalonService resolve against pocketsalonUrl. Those in
	 * SollalioService resolve against sollalioUrl, one level up.
	 */
	private var service: PocketSalonService = retrofit.create(PocketSalonService::class.java)

	private var retrofitSollalio: Retrofit = Retrofit.Builder()
		.client(client)
		.baseUrl(sollalioUrl)
		.addConverterFactory(moshiFactory)
		.build()
	private var serviceSollalio: SollalioService = retrofitSollalio.create(SollalioService::class.java)

	/**
	 * This runs after the initializers above, but the client holds this same interceptor object,
	 * so the level still applies to it.
	 */
	init { interceptor.level = HttpLoggingInterceptor.Level.NONE }

	/**
	 * Rebuilds both Retrofit instances and their service proxies from the current base URLs. Each
	 * service is created from its own Retrofit, so rebuilding a Retrofit without re-creating its
	 * service would change nothing. Calls created earlier keep the old base; only wrappers called
	 * afterwards use the new one.
	 */
	fun updateBaseUrl()
	{
		retrofit = Retrofit.Builder()
			.client(client)
			.baseUrl(pocketsalonUrl)
			.addConverterFactory(moshiFactory)
			.build()
		service = retrofit.create(PocketSalonService::class.java)

		retrofitSollalio = Retrofit.Builder()
			.client(client)
			.baseUrl(sollalioUrl)
			.addConverterFactory(moshiFactory)
			.build()
		serviceSollalio = retrofitSollalio.create(SollalioService::class.java)
	}

	/**
	 * Like the other ticket calls, this takes the company token from Company.current at call time,
	 * while the order calls send only ids and bodies.
	 */
	fun addPaymentToTicket(ticketId: Long, payment: Ticket.PaymentAdd): Call<WebResponse<Ticket>> = service.addPaymentToTicket (ticketId, Company.current.token, payment)
	fun addProductToOrder(orderId: Long, product: Product.Order): Call<WebResponse<Order>> = service.addProductToOrder (orderId, product)
	fun addProductToTicket (ticketId: Long, product: Product.TicketAdd): Call<WebResponse<Ticket>> = service.addProductToTicket (ticketId, Company.current.token, product)
	fun addServiceToOrder(orderId: Long, serviceOrder: Service.Order): Call<WebResponse<Order>> = service.addServiceToOrder(orderId, serviceOrder)
	/**
	 * Sends appt.combinedIds rather than a single id, together with the current company token and
	 * store.
	 */
	fun cancelAppointment(appt: Appointment): Call<WebResponse<Boolean>> = service.cancelAppointment(Company.current.token, appt.combinedIds, Store.current.id)
	/**
	 * subAppointmentId must be set, because the !! throws NullPointerException on null before any
	 * request is built.
	 */
	fun cancelService(appt: Appointment.Service): Call<WebResponse<Boolean>> = service.cancelService(Company.current.token, appt.subAppointmentId!!.toLong(), Store.current.id)
	fun checkService(orderId: Long, serviceOrder: Service.Order): Call<WebResponse<Order>> = service.checkService(orderId, serviceOrder)
	/**
	 * The appointment is wrapped in CheckinData and sent for the current customer.
	 */
	fun checkin(appointment: Appointment): Call<WebResponse<Ticket>> = service.checkin(Customer.current.id, Appointment.CheckinData(appointment))
	fun closeOrder(orderId: Long): Call<WebResponse<Order>> = service.closeOrder (orderId)
	fun createOrderWithProduct(productOrder: Product.Order): Call<WebResponse<Order>> = service.createOrderWithProduct(productOrder)
	fun create(newCustomer: CreateAccount): Call<WebResponse<Customer>> = service.create(newCustomer)
	fun createOrderWithService(serviceOrder: Service.Order): Call<WebResponse<Order>> = service.createOrderWithService(serviceOrder)
	/**
	 * The server identifies the appointment only by its date, together with the current customer
	 * and company.
	 */
	fun confirm(appointment: Appointment): Call<WebResponse<Boolean>> = service.confirmAppointment(Company.current.token, Customer.current.id, appointment.date)
	/**
	 * Goes through the sollalio client, so the path is resolved without the "pocketsalon/"
	 * segment.
	 */
	fun facebookFeed(path: String, limit: Int): Call<WebResponse<List<FacebookFeedItem>>> = serviceSollalio.facebookFeed(path, limit)
	/**
	 * Uses the same endpoint as getUpcomingAppointments, but with explicit ids instead of the
	 * current context.
	 */
	fun getAppointments(customerId: Long, storeId: Long, companyToken: String): Call<WebResponse<History>> = service.getCustomerHistory (customerId, storeId, companyToken)
	/**
	 * The service takes the company id before the store id, so these two are swapped relative to
	 * this signature; getTickets does the same.
	 */
	fun getCurrentOrder(customerId: Long, storeId: Long, companyId: String): Call<WebResponse<Order>> = service.getCurrentOrder (customerId, companyId, storeId)
	/**
	 * Takes the company token from Store.current.comToken, not from Company.current.token as most
	 * calls here do.
	 */
	fun getCustomerRewards(): Call<WebResponse<Balance>> = service.getCustomerRewards (Customer.current.id, Store.current.comToken, Store.current.id )
	/**
	 * The default is evaluated on each call, so it follows the current company, and a null token
	 * is passed through as it is.
	 */
	fun getLocationList(comToken: String? = Company.current.token): Call<WebResponse<List<Store>>> = service.getLocationList (comToken)
	fun getOrder(orderId: Long, storeId: Long): Call<WebResponse<Order>> = service.getOrder (orderId, storeId)
	/**
	 * The defaults fetch the first page of up to 100 orders; passing offset 100 fetches the next
	 * page.
	 */
	fun getOrders(customerId: Long, companyToken: String, offset: Int = 0, limit: Int = 100): Call<WebResponse<List<Order>>> = service.getOrders(customerId, companyToken, offset, limit)
	fun getPopularServices(): Call<WebResponse<List<Department.Service>>> = service.getPopularServices(Company.current.token, Store.current.id)
	fun getProducts(customerId: Long, storeId: Long, companyId: String): Call<WebResponse<Product>> = service.getProducts(customerId, storeId, companyId)
	/**
	 * The arguments are reordered to token, store, category. customerId may be null, and orderId
	 * defaults to 0.
	 */
	fun getProductsForCategory(categoryId: Int, companyToken: String, storeId: Long, customerId: Long? = null, orderId: Long = 0): Call<WebResponse<List<Product>>> = service.getProductsForCategory(companyToken, storeId, categoryId, customerId, orderId)
	/**
	 * Sends the current company, store and customer with the given staff, service and start time;
	 * ticketId stays null unless a ticket is given.
	 */
	fun getScheduleForStaff(staffId: Long, serviceId: Long, startTime: String, ticketId: Long? = null): Call<WebResponse<List<Schedule>>> = service.getSchedule(Company.current.token, Store.current.id, startTime, serviceId, staffId, ticketId, Customer.current.id)
	fun getServiceCatalog(): Call<WebResponse<ServiceCatalog>> = service.getServiceCatalog(Company.current.token, Store.current.id)
	/**
	 * Also goes through the sollalio base URL and needs no company, store or customer context.
	 */
	fun getShippingInfo(): Call<WebResponse<ShippingDetails.Type>> = serviceSollalio.getShippingDetails()
	fun getStaffForServiceId(id: Long): Call<WebResponse<List<Staff>>> = service.getStaffForServiceWithServiceId(Company.current.token, Store.current.id, id, Customer.current.id)
	fun getStore(storeId: Long, companyToken: String): Call<WebResponse<List<Store>>> = service.getStore (companyToken, storeId)
	fun getStoreProductCatalog(companyToken: String, storeId: Long, orderId: Long): Call<WebResponse<List<Department>>> = service.getStoreProductCatalog (companyToken, storeId, orderId)
	fun getTicket(ticketId: Long, companyToken: String): Call<WebResponse<Ticket>> = service.getTicket(ticketId, companyToken)
	fun getTickets(customerId: Long, storeId: Long, companyId: String): Call<WebResponse<List<Ticket>>> = service.getTickets (customerId, companyId, storeId)
	fun getUpcomingAppointments(): Call<WebResponse<History>> = service.getCustomerHistory (Customer.current.id, Store.current.id, Company.current.token)
	/**
	 * Sent as a map of Strings with the keys email and comToken.
	 */
	fun passwordReminder(email: String, token: String): Call<WebResponse<String>> = service.passwordReminder(mapOf("email" to email, "comToken" to token))
	fun rebookOrder(rebook: Service.Rebook): Call<WebResponse<Order>> = service.rebookOrder(rebook)
	/**
	 * customerId is turned into a String because the map holds only Strings, and appType and
	 * msgType are fixed values.
	 */
	fun register(customerId: Long, companyToken: String, deviceToken: String): Call<WebResponse<String>> = service.register(mapOf("appType" to "pocketSalon", "msgType" to "GCM", "customerId" to customerId.toString(), "comToken" to companyToken, "idToken" to deviceToken))
	fun removePaymentFromTicket(ticketId: Long, paymentId: Long): Call<WebResponse<Ticket>> = service.removePaymentFromTicket (ticketId, Company.current.token, paymentId)
	fun removeProductFromOrder(orderId: Long, productItemId: Long): Call<WebResponse<Order>> = service.removeProductFromOrder(orderId, productItemId)
	fun removeProductFromTicket (ticketId: Long, productItemId: Long): Call<WebResponse<Ticket>> = service.removeProductFromTicket (ticketId, productItemId, Company.current.token)
	fun removeServiceFromOrder(orderId: Long, serviceItemId: Long): Call<WebResponse<Order>> = service.removeServiceFromOrder(orderId, serviceItemId)
	fun removeServiceFromTicket(ticketId: Long, serviceItemId: Long): Call<WebResponse<Ticket>> = service.removeServiceFromTicket(ticketId, serviceItemId, Company.current.token)
	/**
	 * The tip id comes first and the ticket id second, the reverse of the other ticket methods, so
	 * callers must keep this order.
	 */
	fun removeTipFromTicket(tipId: Long, ticketId: Long): Call<WebResponse<Ticket>> = service.removeTipFromTicket (tipId, ticketId, Company.current.token)
	fun searchCustomers(query: String): Call<WebResponse<Customer.Oracle>> = service.searchCustomers (query)
	fun searchProducts(query: String, storeId: Long, companyToken: String): Call<WebResponse<List<Product>>> = service.searchProducts (companyToken, storeId, query)
	fun searchStaff(query: String): Call<WebResponse<List<Staff>>> = service.searchStaff (Company.current.token, Store.current.id, query)
	/**
	 * This overload searches by coordinates; the one below searches by text.
	 */
	fun searchStores(latitude: Double, longitude: Double): Call<WebResponse<List<Store>>> = service.searchStores (latitude, longitude)
	fun searchStores(query: String): Call<WebResponse<List<Store>>> = service.searchStores (query)
	fun send(staffId: Long, body: Message): Call<WebResponse<String>> = service.sendMessage (Company.current.token, staffId, body)
	fun sendReceipt(orderId: Long): Call<WebResponse<String>> = service.sendReceipt (orderId)
	fun unregister(deviceToken: String): Call<WebResponse<String>> = service.unregister(deviceToken)
	fun updateAddressInOrder(orderId: Long, address: Address): Call<WebResponse<Order>> = service.updateAddressInOrder(orderId, address)
	fun updatedCustomer(customer: CustomerUpdate): Call<WebResponse<Customer>> = service.updatedCustomer(Customer.current.id, customer)
	fun updateProductQuantityInOrder(orderId: Long, productId: Long, quantity: Int): Call<WebResponse<Order>> = service.updateProductQuantityInOrder(orderId, productId, quantity)
	fun updateProductQuantityInTicket(ticketId: Long, productId: Long, quantity: Int): Call<WebResponse<Ticket>> = service.updateProductQuantityInTicket(ticketId, Company.current.token, productId, quantity)
	/**
	 * Only the enum's value is sent, not the enum itself.
	 */
	fun updateShippingInOrder(orderId: Long, shippingType: Order.ShippingType): Call<WebResponse<Order>> = service.updateShippingInOrder(orderId, shippingType.value)
	fun updateTipInTicket(ticketId: Long, tip: Ticket.TipItem): Call<WebResponse<Ticket>> = service.updateTipInTicket(ticketId, Company.current.token, tip)
	/**
	 * The credentials are wrapped in Customer.Verify with the company token first, and the current
	 * customer is not read.
	 */
	fun verify(email: String, password: String, companyToken: String): Call<WebResponse<Customer>> = service.verify(Customer.Verify(companyToken, email, password))
	fun zeroCloseOrder(orderId: Long): Call<WebResponse<Order>> = service.zeroCloseOrder (orderId)
	/**
	 * Unlike zeroCloseOrder, this also sends the company token and the current store id.
	 */
	fun zeroCloseTicket(ticketId: Long): Call<WebResponse<Ticket>> = service.zeroCloseTicket(ticketId, Company.current.token, Store.current.id)
}
