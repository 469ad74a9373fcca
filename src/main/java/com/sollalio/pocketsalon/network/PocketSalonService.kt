/*
 * Declares the Retrofit endpoints for the salon backend: customer accounts, store lookup, service
 * and product catalogs, appointment scheduling, orders and tickets. Retrofit builds each URL by
 * filling @Path placeholders by name and adding @Query values, and the configured converter
 * serializes @Body objects. Every method returns a Call whose body decodes into the WebResponse
 * envelope. Nothing is sent until the caller runs execute or enqueue, and a Call runs only once,
 * so a retry needs clone. The mapper objects in this package take the same WebResponse<Ticket> and
 * WebResponse<Order> types and pull the ticket or order out of the envelope.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Address
import com.sollalio.pocketsalon.model.Appointment
import com.sollalio.pocketsalon.model.Balance
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.model.Department
import com.sollalio.pocketsalon.model.History
import com.sollalio.pocketsalon.model.Message
import com.sollalio.pocketsalon.model.Order
import com.sollalio.pocketsalon.model.Product
import com.sollalio.pocketsalon.model.Schedule
import com.sollalio.pocketsalon.model.Service
import com.sollalio.pocketsalon.model.ServiceCatalog
import com.sollalio.pocketsalon.model.Staff
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.model.Ticket
import com.sollalio.pocketsalon.ui.launch.CreateAccount
import com.sollalio.pocketsalon.ui.more.mydetails.CustomerUpdate

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PocketSalonService {

    @POST("customer/verify")
    fun verify(@Body body: Customer.Verify): Call<WebResponse<Customer>>

    @POST("customer")
    fun createCustomer(@Body body: Customer.Create): Call<WebResponse<Store>>

    /**
     * Retrofit URL-encodes the email as one path segment, so a slash in it is escaped rather than
     * adding a segment.
     */
    @GET("customer/{email}")
    fun searchCustomers(@Path("email") email: String): Call<WebResponse<Customer.Oracle>>

    @POST("customer/password")
    fun passwordReminder(@Body body: Map<String, String>): Call<WebResponse<String>>

    @GET("store/{comToken}")
    fun getLocationList(@Path("comToken") comToken: String?): Call<WebResponse<List<Store>>>

    /**
     * searchStores is overloaded on the same path, and Kotlin picks the version by argument types:
     * two Doubles send latitude and longitude, one String sends name.
     */
    @GET("store")
    fun searchStores(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double): Call<WebResponse<List<Store>>>

    @GET("store")
    fun searchStores(@Query("name") query: String): Call<WebResponse<List<Store>>>

    /**
     * Gives back a list even though a single storeNumber is asked for.
     */
    @GET("store/{companyId}")
    fun getStore(@Path("companyId") token: String, @Query("storeNumber") storeId: Long): Call<WebResponse<List<Store>>>

    /**
     * offset and limit go into the query unchanged, e.g. offset 10 and limit 10 add
     * "offset=10&limit=10".
     */
    @GET("customer/{customerId}/orders")
    fun getOrders(@Path("customerId") customerId: Long, @Query("comToken") token: String, @Query("offset") offset: Int, @Query("limit") limit: Int): Call<WebResponse<List<Order>>>

    @GET("customer/{customerId}/order")
    fun getCurrentOrder(@Path("customerId") customerId: Long, @Query("comToken") token: String, @Query("storeNumber") storeId: Long): Call<WebResponse<Order>>

    @POST("order/{orderId}/service")
    fun checkService(@Path("orderId") orderId: Long, @Body service: Service.Order): Call<WebResponse<Order>>

    /**
     * Arguments are bound by placeholder name, not by position, so ticketId coming before
     * companyToken still fills the path in the right order.
     */
    @GET("store/{companyToken}/ticket/{ticketId}")
    fun getTicket(@Path("ticketId") ticketId: Long, @Path("companyToken") token: String): Call<WebResponse<Ticket>>

    @GET("customer/{customerId}/ticket")
    fun getTickets(@Path("customerId") customerId: Long, @Query("comToken") token: String, @Query("storeNumber") storeId: Long): Call<WebResponse<List<Ticket>>>

    @GET("store/{comToken}/{storeId}/services/popular")
    fun getPopularServices(@Path("comToken") comToken: String?, @Path("storeId") storeId: Long?): Call<WebResponse<List<Department.Service>>>

    /**
     * A null ticketId drops that query parameter entirely, while comToken and storeId must be
     * non-null because they fill path placeholders; startTime is sent exactly as the caller
     * formats it.
     */
    @GET("store/{comToken}/{storeId}/times")
    fun getSchedule(@Path("comToken") comToken: String?, @Path("storeId") storeId: Long?, @Query("start") startTime: String, @Query("serviceId") serviceId: Long, @Query("staffId") staffId: Long, @Query("ticketId") ticketId: Long?, @Query("customerId") customerId: Long): Call<WebResponse<List<Schedule>>>

    /**
     * When called from Kotlin with the defaults, customerId is null and is left out of the query,
     * while orderId is always sent and defaults to "orderId=0".
     */
    @GET("store/{companyToken}/{storeId}/products")
    fun getProductsForCategory(@Path("companyToken") companyToken: String, @Path("storeId") storeId: Long, @Query("categoryId") categoryId: Int, @Query("customerId") customerId: Long? = null, @Query("orderId") orderId: Long = 0): Call<WebResponse<List<Product>>>

    @GET("store/{comToken}/{storeId}/services/{serviceId}/staff")
    fun getStaffForServiceWithServiceId(@Path("comToken") comToken: String?, @Path("storeId") storeId: Long, @Path("serviceId") serviceId: Long?, @Query("customerId") customerId: Long): Call<WebResponse<List<Staff>>>

    @GET("store/{comToken}/{storeId}/services")
    fun getServiceCatalog(@Path("comToken") comToken: String?, @Path("storeId") storeId: Long?): Call<WebResponse<ServiceCatalog>>

    @POST("store/{comToken}/appointment/confirm")
    fun confirmAppointment(@Path("comToken") comToken: String?, @Query("customerId") customerId: Long, @Query("date") date: String?): Call<WebResponse<Boolean>>

    @GET("customer/{customerId}/balances?")
    fun getCustomerRewards(@Path("customerId") customerId: Long, @Query("comToken") comToken: String?, @Query("storeNumber") storeId: Long): Call<WebResponse<Balance>>

    @GET("customer/{customerId}/history/appointments")
    fun getCustomerHistory(@Path("customerId") customerId: Long, @Query("storeNumber") storeId: Long, @Query("comToken") comToken: String): Call<WebResponse<History>>

    @GET("store/{companyId}/{storeId}/products/catalog")
    fun getStoreProductCatalog(@Path("companyId") token: String, @Path("storeId") storeId: Long, @Query("orderId") orderId: Long): Call<WebResponse<List<Department>>>

    @GET("customer/{customerId}/products")
    fun getProducts(@Path("customerId") customerId: Long, @Query("storeNumber") storeId: Long, @Query("comToken") token: String): Call<WebResponse<Product>>

    @GET("order/{orderId}")
    fun getOrder(@Path("orderId") orderId: Long, @Query("storeNumber") storeId: Long): Call<WebResponse<Order>>

    @GET("order/{orderId}/resendemail")
    fun sendReceipt(@Path("orderId") orderId: Long): Call<WebResponse<String>>

    @GET("order/{orderId}/zeroclose")
    fun zeroCloseOrder(@Path("orderId") orderId: Long): Call<WebResponse<Order>>

    @DELETE("order/{orderId}")
    fun closeOrder(@Path("orderId") orderId: Long): Call<WebResponse<Order>>

    @POST("order/product")
    fun createOrderWithProduct(@Body product: Product.Order): Call<WebResponse<Order>>

    @POST("order/service")
    fun createOrderWithService(@Body service: Service.Order): Call<WebResponse<Order>>

    @POST("customer/{customerId}")
    fun updatedCustomer(@Path("customerId") id: Long, @Body body: CustomerUpdate): Call<WebResponse<Customer>>

    @POST("order/{orderId}/product")
    fun addProductToOrder(@Path("orderId") orderId: Long, @Body product: Product.Order): Call<WebResponse<Order>>

    /**
     * Uses the same verb, path and body type as checkService, so both send identical requests.
     */
    @POST("order/{orderId}/service")
    fun addServiceToOrder(@Path("orderId") orderId: Long, @Body service: Service.Order): Call<WebResponse<Order>>

    @DELETE("order/{orderId}/service/{serviceId}")
    fun removeServiceFromOrder(@Path("orderId") orderId: Long, @Path("serviceId") serviceItemId: Long): Call<WebResponse<Order>>

    @DELETE("order/{orderId}/product/{productId}")
    fun removeProductFromOrder(@Path("orderId") orderId: Long, @Path("productId") productItemId: Long): Call<WebResponse<Order>>

    @POST("order/{orderId}/shipping/{shippingType}")
    fun updateShippingInOrder(@Path("orderId") orderId: Long, @Path("shippingType") shippingType: Int): Call<WebResponse<Order>>

    /**
     * All three values go into the path, e.g. order 5, product 9, quantity 2 gives
     * "order/5/product/9/quantity/2".
     */
    @POST("order/{orderId}/product/{productId}/quantity/{quantity}")
    fun updateProductQuantityInOrder(@Path("orderId") orderId: Long, @Path("productId") productId: Long, @Path("quantity") quantity: Int): Call<WebResponse<Order>>

    @POST("order/{orderId}/address")
    fun updateAddressInOrder(@Path("orderId") orderId: Long, @Body address: Address): Call<WebResponse<Order>>

    /**
     * The device token travels as a query parameter on a bodiless POST, whereas register sends its
     * values in a map body.
     */
    @POST("message/unregister")
    fun unregister(@Query("idToken") deviceToken: String): Call<WebResponse<String>>

    @POST("store/{companyToken}/ticket/{ticketId}/payment")
    fun addPaymentToTicket(@Path("ticketId") ticketId: Long, @Path("companyToken") comToken: String, @Body product: Ticket.PaymentAdd): Call<WebResponse<Ticket>>

    /**
     * The payment to remove is picked by the ticketPayId query value, not by a path segment.
     */
    @DELETE("store/{companyToken}/ticket/{ticketId}/payment")
    fun removePaymentFromTicket(@Path("ticketId") ticketId: Long, @Path("companyToken") companyToken: String, @Query("ticketPayId") paymentId: Long): Call<WebResponse<Ticket>>

    @POST("store/{companyToken}/ticket/{ticketId}/item/product")
    fun addProductToTicket(@Path("ticketId") ticketId: Long, @Path("companyToken") comToken: String, @Body product: Product.TicketAdd): Call<WebResponse<Ticket>>

    /**
     * Builds the same URL template as removeProductFromTicket, so the two calls differ only in
     * which id the caller passes.
     */
    @DELETE("store/{companyToken}/ticket/{ticketId}/item/{serviceId}")
    fun removeServiceFromTicket(@Path("ticketId") ticketId: Long, @Path("serviceId") serviceItemId: Long, @Path("companyToken") companyToken: String): Call<WebResponse<Ticket>>

    @DELETE("store/{companyToken}/ticket/{ticketId}/item/{productId}")
    fun removeProductFromTicket(@Path("ticketId") ticketId: Long, @Path("productId") productItemId: Long, @Path("companyToken") companyToken: String): Call<WebResponse<Ticket>>

    /**
     * Parameter order differs from the placeholder order in the path; binding by name keeps the
     * URL correct.
     */
    @POST("store/{companyToken}/ticket/{ticketId}/item/{productId}/quantity/{quantity}")
    fun updateProductQuantityInTicket(@Path("ticketId") ticketId: Long, @Path("companyToken") companyToken: String, @Path("productId") productId: Long, @Path("quantity") quantity: Int): Call<WebResponse<Ticket>>

    @POST("message/{comToken}/{staffId}")
    fun sendMessage(@Path("comToken") comToken: String?, @Path("staffId") staffId: Long, @Body message: Message): Call<WebResponse<String>>

    @DELETE("store/{comToken}/appointment/data/{serviceId}")
    fun cancelService(@Path("comToken") comToken: String?, @Path("serviceId") serviceId: Long, @Query("storeNumber") storeId: Long): Call<WebResponse<Boolean>>

    /**
     * combinedIds is inserted as one encoded segment, so any slash in it becomes %2F; a null value
     * is rejected before sending.
     */
    @DELETE("store/{comToken}/appointment/{combinedIds}")
    fun cancelAppointment(@Path("comToken") comToken: String?, @Path("combinedIds") combinedIds: String?, @Query("storeNumber") storeNumber: Long): Call<WebResponse<Boolean>>

    /**
     * Bodiless POST, so the ticket and the storeNumber query value carry all the input.
     */
    @POST("store/{companyToken}/ticket/{ticketId}/close")
    fun zeroCloseTicket(@Path("ticketId") ticketId: Long, @Path("companyToken") companyToken: String, @Query("storeNumber") storeId: Long): Call<WebResponse<Ticket>>

    @POST("order/rebook")
    fun rebookOrder(@Body rebook: Service.Rebook): Call<WebResponse<Order>>

    @POST("store/{companyToken}/ticket/{ticketId}/tip")
    fun updateTipInTicket(@Path("ticketId") ticketId: Long, @Path("companyToken") companyToken: String, @Body body: Ticket.TipItem): Call<WebResponse<Ticket>>

    /**
     * tipId comes first here, unlike the other ticket calls, which start with ticketId.
     */
    @DELETE("store/{companyToken}/ticket/{ticketId}/tip/{tipId}")
    fun removeTipFromTicket(@Path("tipId") tipId: Long, @Path("ticketId") ticketId: Long, @Path("companyToken") companyToken: String): Call<WebResponse<Ticket>>

    @POST("message/register")
    fun register(@Body body: Map<String, String>) : Call<WebResponse<String>>

    @POST("customer/{customerId}/appointment/checkin")
    fun checkin(@Path("customerId") customerId: Long, @Body body: Appointment.CheckinData): Call<WebResponse<Ticket>>

    @GET("store/{token}/{storeId}/staff")
    fun searchStaff(@Path("token") token: String, @Path("storeId") storeId: Long, @Query("search") query: String) : Call<WebResponse<List<Staff>>>

    @GET("store/{token}/{storeId}/products")
    fun searchProducts(@Path("token") token: String, @Path("storeId") storeId: Long, @Query("name") query: String) : Call<WebResponse<List<Product>>>

    /**
     * Posts to the same "customer" path as createCustomer, but it sends a CreateAccount and reads
     * back a Customer instead of a Store.
     */
    @POST("customer")
    fun create(@Body newCustomer: CreateAccount) : Call<WebResponse<Customer>>

}
