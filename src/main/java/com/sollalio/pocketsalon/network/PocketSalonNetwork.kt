package com.sollalio.pocketsalon.network

import com.github.kittinunf.result.Result
import com.sollalio.pocketsalon.extensions.toBookAPIString
import com.sollalio.pocketsalon.model.Appointment
import com.sollalio.pocketsalon.model.Balance
import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.model.CustomerHistory
import com.sollalio.pocketsalon.model.Department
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
import com.squareup.moshi.Moshi
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import java.util.Date
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/// A network wrapper to hold all network calls in PocketSalon
class PocketSalonNetwork {

    /**
     * Every call is fire-and-forget. Results are delivered only through the callback, never
     * returned.
     */
    companion object {

        /**
         * One shared Moshi instance, since building it repeatedly is wasteful and it holds no
         * per-call state.
         */
        val moshi: Moshi = Moshi.Builder().build()

        // Unwraps a WebResponse with the selector and reports the value, or the failure, to the callback
        class PSCallback<T, U : Any>(
            val callback: (Result<U, Exception>) -> Unit,
            val selector: (WebResponse<T>) -> U?
        ) : Callback<WebResponse<T>> {

            // Transport failures such as no connection or timeout arrive here. The Throwable is
            // wrapped so every failure reaches the callback as an Exception.
            override fun onFailure(call: Call<WebResponse<T>>, t: Throwable) {
                callback(Result.error(Exception(t)))
            }

            override fun onResponse(call: Call<WebResponse<T>>, response: Response<WebResponse<T>>) {
                // A response without a body (including error statuses, whose body() is null in
                // Retrofit) returns here without invoking the callback, so callers get neither a
                // value nor an error in that case.
                val webResponse = response.body() ?: return
                // Only an explicit true counts as success. A missing or false flag is reported as
                // an error, even if properties were returned.
                if (webResponse.success == true) {
                    val value = webResponse.let(selector)
                    // A null from the selector turns an otherwise successful response into an
                    // error, so selectors that must never fail return a constant or a non-null
                    // default.
                    if (value != null) {
                        callback(Result.of(value))
                    } else {
                        callback(Result.error(Exception("Value not found in wrapper")))
                    }
                } else {
                    // The server's message becomes the error text, and it may be null if the
                    // wrapper has none.
                    callback(Result.error(Exception(webResponse.message)))
                }
            }
        }



        fun create(newCustomer: CreateAccount, callback: (Result<Customer, Exception>) -> Unit) {
            // The server returns a list, and only its first entry is used. An empty or missing
            // list becomes the "Value not found" error.
            PocketSalonAPI.getInstance().create(newCustomer).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun login(email: String, password: String, callback: (Result<Customer, Exception>) -> Unit) {
            // Login also sends the current company's token, so Company.current must be set before
            // this is called.
            PocketSalonAPI.getInstance().verify(email, password, Company.current.token).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun updateCustomer(customer: CustomerUpdate, callback: (Result<Customer, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().updatedCustomer(customer).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun register(customerId: Long, deviceToken: String, callback: (Result<Boolean, Exception>) -> Unit) {
            // The selector is a constant, so a success flag alone yields true. Failure is carried
            // only by the error branch.
            PocketSalonAPI.getInstance().register(customerId, Company.current.token, deviceToken).enqueue(PSCallback(callback) { true })
        }

        fun unregister(deviceToken: String, callback: (Result<Boolean, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().unregister(deviceToken).enqueue(PSCallback(callback) { true })
        }

        fun apiTest(callback: (Result<String, Exception>) -> Unit) {
            val client = HttpClient {
            }
            // Unlike the Retrofit calls, this callback runs on a GlobalScope coroutine thread, not
            // the main thread. Callers touching UI must switch threads themselves.
            GlobalScope.launch {
                val result = try {
                    Result.of(client.get<String>())
                } catch (e: Exception) {
                    Result.error(e)
                }
                // The client is closed on both the success and error paths before the callback
                // runs, so each call builds and disposes its own client.
                client.close()
                callback(result)
            }
        }

        fun getCurrentOrder(customerId: Long, callback: (Result<Order, Exception>) -> Unit) {
            // Order lookups are scoped to the current store and company, which must already be
            // selected.
            PocketSalonAPI.getInstance().getCurrentOrder(customerId, Store.current.id, Company.current.id).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun createOrder(service: Service, callback: (Result<Order, Exception>) -> Unit) {
            // The order payload is built from the current customer, store and company at the
            // moment of the call.
            PocketSalonAPI.getInstance().createOrderWithService(service.createServiceOrder(Customer.current, Store.current, Company.current)).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun createOrder(product: Product, callback: (Result<Order, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().createOrderWithProduct(product.createProductOrder(Customer.current, Store.current, Company.current)).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun getOrder(orderId: Long, callback: (Result<Order, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().getOrder(orderId, Store.current.id).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun getOrders(customerId: Long, callback: (Result<List<Order>, Exception>) -> Unit) {
            // List selectors pass the list through as is. An empty list is a success, and only a
            // missing list is an error.
            PocketSalonAPI.getInstance().getOrders(customerId, Company.current.id).enqueue(PSCallback(callback) { it.properties })
        }

        fun searchProducts(query: String, callback: (Result<List<Product>, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().searchProducts(query, Store.current.id, Company.current.token).enqueue(PSCallback(callback) { it.properties })
        }

        fun addProductTo(order: Order, product: Product, callback: (Result<Order, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().addProductToOrder(order.id, product.createProductOrder(Customer.current, Store.current, Company.current)).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun updateProductQuantityIn(order: Order, product: Product, callback: (Result<Order, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().updateProductQuantityInOrder(order.id, product.itemId, product.quantity).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun removeProductFrom(order: Order, product: Product, callback: (Result<Order, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().removeProductFromOrder(order.id, product.itemId).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun addServiceTo(order: Order, service: Service, callback: (Result<Order, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().addServiceToOrder(order.id, service.createServiceOrder(Customer.current, Store.current, Company.current)).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun removeServiceFrom(order: Order, service: Service, callback: (Result<Order, Exception>) -> Unit) {
            // A service without an itemId is sent as 0 rather than skipped, so the request always
            // goes out.
            PocketSalonAPI.getInstance().removeServiceFromOrder(order.id, service.itemId ?: 0).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun checkService(service: Service, order: Order, callback: (Result<Order, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().checkService(order.id, service.createServiceOrder(Customer.current, Store.current, Company.current)).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun rebookOrder(order: Order?, service: Service, secondary: Service?, callback: (Result<Order, Exception>) -> Unit) {
            // The order may be null, for example when rebooking with no existing order. The
            // secondary service is optional.
            PocketSalonAPI.getInstance().rebookOrder(service.createRebook(order, secondary, Customer.current, Store.current, Company.current)).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun closeOrder(order: Order, callback: (Result<Order, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().closeOrder(order.id).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun zeroCloseOrder(orderId: Long, callback: (Result<Order, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().zeroCloseOrder(orderId).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun updateAddressIn(order: Order, callback: (Result<Order, Exception>) -> Unit) {
            // The shipping address must be set beforehand. A null address throws here, before any
            // request is made.
            PocketSalonAPI.getInstance().updateAddressInOrder(order.id, order.shipAddress!!).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun updateShippingIn(order: Order, shippingType: Order.ShippingType, callback: (Result<Order, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().updateShippingInOrder(order.id, shippingType).enqueue(PSCallback(callback){
                // The second check is true exactly when properties is null, so both a missing and
                // an empty list map to null and then to the "Value not found" error.
                if (it.properties?.isEmpty() == true || it.properties?.isEmpty() == null) null
                else it.properties?.get(0)
            })
        }

        fun addCreditTo(ticket: Ticket, amount: Double, callback: (Result<Ticket, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().addPaymentToTicket(ticket.id, ticket.createPayment(amount)).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })

        }

        fun removeCreditFrom(ticket: Ticket, callback: (Result<Ticket, Exception>) -> Unit) {
            // With no credit payment on the ticket, no request is sent and the callback is never
            // invoked.
            ticket.getCreditPayment()?.let {
                PocketSalonAPI.getInstance().removePaymentFromTicket(ticket.id, it.id).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
            }
        }

        fun getTicket(ticketId: Long, callback: (Result<Ticket, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().getTicket(ticketId, Company.current.id).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun getTickets(customerId: Long, callback: (Result<List<Ticket>, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().getTickets(customerId, Store.current.id, Company.current.id).enqueue(PSCallback(callback) { it.properties })
        }

        fun getAppointments(customerId: Long, callback: (Result<List<History>, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().getAppointments(customerId, Store.current.id, Company.current.id).enqueue(PSCallback(callback) { it.properties })
        }

        fun updateProductQuantityIn(ticket: Ticket, product: Product, callback: (Result<Ticket, Exception>) -> Unit) {
            // Ticket product calls identify the product by id, while the order product calls use
            // itemId.
            PocketSalonAPI.getInstance().updateProductQuantityInTicket(ticket.id, product.id, product.quantity).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun addProductTo(ticket: Ticket, product: Product, callback: (Result<Ticket, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().addProductToTicket(ticket.id, product.createTicketAdd()).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun removeProductFrom(ticket: Ticket, product: Product, callback: (Result<Ticket, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().removeProductFromTicket(ticket.id, product.id).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun removeServiceFrom(ticket: Ticket, service: Service, callback: (Result<Ticket, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().removeServiceFromTicket(ticket.id, service.itemId ?: 0).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun updateTipIn(ticket: Ticket, tip: Ticket.TipItem, callback: (Result<Ticket, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().updateTipInTicket(ticket.id, tip).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun removeTipFrom(ticket: Ticket, tip: Ticket.TipItem, callback: (Result<Ticket, Exception>) -> Unit) {
            // The tip id comes first and the ticket id second, the reverse of the other ticket
            // calls, matching the API's parameter order.
            PocketSalonAPI.getInstance().removeTipFromTicket(tip.id, ticket.id).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun zeroCloseTicket(ticketId: Long, callback: (Result<Ticket, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().zeroCloseTicket(ticketId).enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun getLocationList(callback: (Result<List<Store>, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().getLocationList().enqueue(PSCallback(callback) { it.properties })
        }

        fun getCustomerRewards(callback: (Result<Balance, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().getCustomerRewards().enqueue(PSCallback(callback) { it.properties?.firstOrNull() })
        }

        fun sendReceipt(order: Order, callback: (Result<String, Exception>) -> Unit) {
            // Falling back to an empty string keeps the selector non-null, so a successful
            // response always reports success even without a message.
            PocketSalonAPI.getInstance().sendReceipt(order.id).enqueue(PSCallback(callback) { it.message ?: "" })
        }

        fun getPopularServices(callback: (Result<List<Department.Service>, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().getPopularServices().enqueue(PSCallback(callback) { it.properties })
        }

        fun passwordReminder(email: String, token: String, callback: (Result<String, Exception>) -> Unit) {
            // With no fallback here, a successful response that lacks a message is reported as an
            // error.
            PocketSalonAPI.getInstance().passwordReminder(email, token).enqueue(PSCallback(callback) { it.message })
        }

        fun searchStaff(query: String, callback: (Result<List<Staff>, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().searchStaff(query).enqueue(PSCallback(callback) { it.properties })
        }

        fun searchCustomers(query: String, callback: (Result<List<Customer>, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().searchCustomers(query).enqueue(PSCallback(callback) { it.properties })
        }

        fun send(message: Message, staffId: Long, callback: (Result<String, Exception>) -> Unit) {
            // The empty-string fallback means success never depends on the server sending a
            // message.
            PocketSalonAPI.getInstance().send(staffId, message).enqueue(PSCallback(callback) { it.message ?: "" })
        }

        // Note: Get staff for a service ID
        fun getStaffForServiceId(id: Long, callback: (Result<List<Staff>, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().getStaffForServiceId(id).enqueue(PSCallback(callback) { it.properties })
        }

        fun getStoreProductCatalog(companyToken: String, storeId: Long, orderId: Long, callback: (Result<List<Department>, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().getStoreProductCatalog(companyToken, storeId, orderId).enqueue(PSCallback(callback) { it.properties })
        }

        /**
         * customerId may be omitted and is passed as null. An orderId of 0 is sent when no order
         * is given.
         */
        fun getProductsForCategory(categoryId: Int, companyId: String, storeId: Long, customerId: Long? = null, orderId: Long = 0, callback: (Result<List<Product>, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().getProductsForCategory(categoryId, companyId, storeId, customerId, orderId).enqueue(PSCallback(callback) { it.properties })
        }

        /**
         * The properties payload must deserialize directly into a Triple of three product lists,
         * and the selector does no reshaping.
         */
        fun getProducts(customerId: Long, storeId: Long, companyToken: String, callback: (Result<Triple<List<Product>, List<Product>, List<Product>>, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().getProducts(customerId, storeId, companyToken).enqueue(PSCallback(callback) { it.properties })
        }

        fun getStore(storeId: Long, companyToken: String, callback: (Result<List<Store>, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().getStore(storeId, companyToken).enqueue(PSCallback(callback) { it.properties })
        }

        fun checkin(appointment: Appointment, callback: (Result<Ticket, Exception>) -> Unit) {
            // Missing and empty properties both become null and are reported as "Value not found".
            // Otherwise the first ticket is used.
            PocketSalonAPI.getInstance().checkin(appointment).enqueue(PSCallback(callback){
                when {
                    it.properties?.isEmpty() == true -> null
                    it.properties == null -> null
                    else -> it.properties?.get(0)
                }
            })
        }

        fun confirm(appointment: Appointment, callback: (Result<Boolean, Exception>) -> Unit) {
            // The Boolean comes straight from properties, so a false value is still a success.
            // Only a missing value is an error.
            PocketSalonAPI.getInstance().confirm(appointment).enqueue(PSCallback(callback) { it.properties })
        }

        fun cancelService(service: Appointment.Service, callback: (Result<Boolean, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().cancelService(service).enqueue(PSCallback(callback) { it.properties })
        }

        fun cancelAppointment(appt: Appointment, callback: (Result<Boolean, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().cancelAppointment(appt).enqueue(PSCallback(callback) { it.properties })
        }

        fun getServiceCatalog(callback: (Result<ServiceCatalog, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().getServiceCatalog().enqueue(PSCallback(callback) { it.properties })
        }

        fun getScheduleForStaff(id: Long, serviceId: Long, date: Date, ticketId: Long? = null, callback: (Result<List<Schedule>, Exception>) -> Unit) {
            // The date is converted with toBookAPIString before sending. ticketId is optional and
            // passed as null when absent.
            PocketSalonAPI.getInstance().getScheduleForStaff(id, serviceId, date.toBookAPIString(), ticketId).enqueue(PSCallback(callback) { it.properties })
        }

        fun searchStores(query: String, callback: (Result<List<Store>, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().searchStores(query).enqueue(PSCallback(callback) { it.properties })
        }

        fun searchStores(latitude: Double, longitude: Double, callback: (Result<List<Store>, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().searchStores(latitude, longitude).enqueue(PSCallback(callback) { it.properties })
        }

        fun getShippingDetails(callback: (Result<ShippingDetails, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().getShippingInfo().enqueue(PSCallback(callback) { it.properties })
        }

        fun getCustomerHistory(callback: (Result<CustomerHistory, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().getUpcomingAppointments().enqueue(PSCallback(callback) { it.properties })
        }

        /**
         * At most 10 items are requested unless a limit is given.
         */
        fun facebookFeed(path: String, limit: Int = 10, callback: (Result<List<FacebookFeedItem>, Exception>) -> Unit) {
            PocketSalonAPI.getInstance().facebookFeed(path, limit).enqueue(PSCallback(callback) { it.properties })
        }
    }
}
