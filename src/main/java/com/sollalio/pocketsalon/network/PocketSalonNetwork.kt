/*
 * Wraps each backend call in a function that takes a callback receiving a kittinunf Result, so
 * callers never handle Retrofit types themselves. Each function gathers its request arguments,
 * often reading Customer.current, Store.current and Company.current at the moment it is called,
 * starts the Retrofit call with enqueue, and passes a PSCallback. That callback pairs the caller's
 * callback with a selector that picks the wanted value out of the WebResponse envelope. PSCallback
 * turns a transport failure, a missing body, a success flag that is not true, or a null selection
 * into Result.error, and anything else into Result.of. apiTest alone uses a Ktor client inside a
 * coroutine instead of Retrofit.
 */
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
     * Everything lives in the companion, so callers write PocketSalonNetwork.login(...) without an
     * instance, and the class holds no per-instance state.
     */
    companion object {

        /**
         * Built once, when the companion is first used, with no custom adapters registered.
         */
        val moshi: Moshi = Moshi.Builder().build()

        // Unwraps a WebResponse with the selector and reports the value, or the failure, to the callback
        class PSCallback<T, U : Any>(
            val callback: (Result<U, Exception>) -> Unit,
            val selector: (WebResponse<T>) -> U?
        ) : Callback<WebResponse<T>> {

            // Reached when no HTTP response arrived at all. Wrapping the Throwable as the cause
            // makes the Exception's message the Throwable's toString(), so the class name of the
            // original error stays visible to the caller.
            override fun onFailure(call: Call<WebResponse<T>>, t: Throwable) {
                callback(Result.error(Exception(t)))
            }

            // Each path through this method calls the callback once. Checks run in order: body
            // present, then success flag, then selector result.
            override fun onResponse(call: Call<WebResponse<T>>, response: Response<WebResponse<T>>) {
                // A response without a body (including error statuses, whose body() is null in
                // Retrofit) is reported as an error naming the HTTP status.
                val webResponse = response.body() ?: return callback(Result.error(Exception("HTTP ${response.code()} ${response.message()}")))
                // Comparing with true sends both false and a null flag to the error branch. The
                // selector therefore only ever sees envelopes the server marked successful.
                if (webResponse.success == true) {
                    // The same as selector(webResponse). For example, a reply of success true
                    // whose data the selector cannot find returns null here and becomes "Value not
                    // found in wrapper".
                    val value = webResponse.let(selector)
                    if (value != null) {
                        callback(Result.of(value))
                    } else {
                        callback(Result.error(Exception("Value not found in wrapper")))
                    }
                } else {
                    // The server's message text becomes the error text. If the envelope carries no
                    // message, the Exception has a null message.
                    callback(Result.error(Exception(webResponse.message)))
                }
            }
        }



        /**
         * Shares LoginCustomerExtractor with login, so signing up and signing in deliver the same
         * Customer result. Unlike login, no company token is added here.
         */
        fun create(newCustomer: CreateAccount, callback: (Result<Customer, Exception>) -> Unit) {
            // A reply without a customer becomes the "Value not found" error.
            PocketSalonAPI.instance.create(newCustomer).enqueue(PSCallback(callback, LoginCustomerExtractor))
        }

        fun login(email: String, password: String, callback: (Result<Customer, Exception>) -> Unit) {
            // The company token is read when login is called, so the company must already be
            // chosen before the user signs in.
            PocketSalonAPI.instance.verify(email, password, Company.current.token).enqueue(PSCallback(callback, LoginCustomerExtractor))
        }

        fun updateCustomer(customer: CustomerUpdate, callback: (Result<Customer, Exception>) -> Unit) {
            // The result comes from UpdateCustomerExtractor, not the login selector, even though
            // both produce a Customer.
            PocketSalonAPI.instance.updatedCustomer(customer).enqueue(PSCallback(callback, UpdateCustomerExtractor))
        }

        fun register(customerId: Long, deviceToken: String, callback: (Result<Boolean, Exception>) -> Unit) {
            // The selector reads the success flag, so a success alone yields true. Failure is
            // carried only by the error branch.
            PocketSalonAPI.instance.register(customerId, Company.current.token, deviceToken).enqueue(PSCallback(callback, RegisterSuccessExtractor))
        }

        fun unregister(deviceToken: String, callback: (Result<Boolean, Exception>) -> Unit) {
            // Only the device token identifies the registration here. Neither a customer id nor
            // the company token is sent, unlike register.
            PocketSalonAPI.instance.unregister(deviceToken).enqueue(PSCallback(callback, UnregisterSuccessExtractor))
        }

        fun apiTest(callback: (Result<String, Exception>) -> Unit) {
            // The empty block means a client with default settings. A new client is built on every
            // call.
            val client = HttpClient {
            }
            // GlobalScope is not tied to any screen's lifecycle. With no dispatcher given, the
            // callback runs on a background thread, not the main thread.
            GlobalScope.launch {
                // Any exception thrown by the request, including network and response errors, is
                // caught and delivered as Result.error rather than crashing the coroutine.
                val result = try {
                    Result.of(client.get<String>())
                } catch (e: Exception) {
                    Result.error(e)
                }
                // Closing before the callback runs on both the success and error paths, so each
                // call releases its client.
                client.close()
                callback(result)
            }
        }

        fun getCurrentOrder(customerId: Long, callback: (Result<Order, Exception>) -> Unit) {
            // The lookup is scoped by the customer plus the current store and company ids, so
            // changing Store.current changes which open order is returned.
            PocketSalonAPI.instance.getCurrentOrder(customerId, Store.current.id, Company.current.id).enqueue(PSCallback(callback, CurrentOrderExtractor))
        }

        /**
         * This overload and the product one below build different order payloads but share
         * CreateOrderExtractor, so both report the new Order the same way.
         */
        fun createOrder(service: Service, callback: (Result<Order, Exception>) -> Unit) {
            PocketSalonAPI.instance.createOrderWithService(service.createServiceOrder(Customer.current, Store.current, Company.current)).enqueue(PSCallback(callback, CreateOrderExtractor))
        }

        fun createOrder(product: Product, callback: (Result<Order, Exception>) -> Unit) {
            PocketSalonAPI.instance.createOrderWithProduct(product.createProductOrder(Customer.current, Store.current, Company.current)).enqueue(PSCallback(callback, CreateOrderExtractor))
        }

        fun getOrder(orderId: Long, callback: (Result<Order, Exception>) -> Unit) {
            // Scoped by the current store only, with no company id, unlike getCurrentOrder.
            PocketSalonAPI.instance.getOrder(orderId, Store.current.id).enqueue(PSCallback(callback, OrderExtractor))
        }

        fun getOrders(customerId: Long, callback: (Result<List<Order>, Exception>) -> Unit) {
            // Scoped by company id only, so orders from every store of the company can be
            // returned.
            PocketSalonAPI.instance.getOrders(customerId, Company.current.id).enqueue(PSCallback(callback, OrdersExtractor))
        }

        fun searchProducts(query: String, callback: (Result<List<Product>, Exception>) -> Unit) {
            // Products are searched within the current store, with the company token rather than
            // the company id.
            PocketSalonAPI.instance.searchProducts(query, Store.current.id, Company.current.token).enqueue(PSCallback(callback, SearchProductsExtractor))
        }

        fun addProductTo(order: Order, product: Product, callback: (Result<Order, Exception>) -> Unit) {
            // Builds the same product payload as createOrder(product) but attaches it to an
            // existing order's id.
            PocketSalonAPI.instance.addProductToOrder(order.id, product.createProductOrder(Customer.current, Store.current, Company.current)).enqueue(PSCallback(callback, OrderExtractor))
        }

        fun updateProductQuantityIn(order: Order, product: Product, callback: (Result<Order, Exception>) -> Unit) {
            // Order lines are addressed by product.itemId, while the ticket version of this method
            // uses product.id. The new quantity is whatever product.quantity holds when called.
            PocketSalonAPI.instance.updateProductQuantityInOrder(order.id, product.itemId, product.quantity).enqueue(PSCallback(callback, UpdateProductQuantityOrderExtractor))
        }

        fun removeProductFrom(order: Order, product: Product, callback: (Result<Order, Exception>) -> Unit) {
            PocketSalonAPI.instance.removeProductFromOrder(order.id, product.itemId).enqueue(PSCallback(callback, RemoveProductOrderExtractor))
        }

        fun addServiceTo(order: Order, service: Service, callback: (Result<Order, Exception>) -> Unit) {
            PocketSalonAPI.instance.addServiceToOrder(order.id, service.createServiceOrder(Customer.current, Store.current, Company.current)).enqueue(PSCallback(callback, OrderExtractor))
        }

        fun removeServiceFrom(order: Order, service: Service, callback: (Result<Order, Exception>) -> Unit) {
            // A service with no itemId sends 0 as its line id.
            PocketSalonAPI.instance.removeServiceFromOrder(order.id, service.itemId ?: 0).enqueue(PSCallback(callback, RemoveServiceOrderExtractor))
        }

        fun checkService(service: Service, order: Order, callback: (Result<Order, Exception>) -> Unit) {
            // Sends a full service payload against the order, and the server's reply is read as an
            // updated Order.
            PocketSalonAPI.instance.checkService(order.id, service.createServiceOrder(Customer.current, Store.current, Company.current)).enqueue(PSCallback(callback, OrderExtractor))
        }

        fun rebookOrder(order: Order?, service: Service, secondary: Service?, callback: (Result<Order, Exception>) -> Unit) {
            // The order may be null and the secondary service is optional. Both are handed as they
            // are to createRebook, which builds the request body.
            PocketSalonAPI.instance.rebookOrder(service.createRebook(order, secondary, Customer.current, Store.current, Company.current)).enqueue(PSCallback(callback, RebookOrderExtractor))
        }

        fun closeOrder(order: Order, callback: (Result<Order, Exception>) -> Unit) {
            PocketSalonAPI.instance.closeOrder(order.id).enqueue(PSCallback(callback, OrderExtractor))
        }

        fun zeroCloseOrder(orderId: Long, callback: (Result<Order, Exception>) -> Unit) {
            // Takes a bare id rather than an Order, so it can be called when only the id is known.
            PocketSalonAPI.instance.zeroCloseOrder(orderId).enqueue(PSCallback(callback, ZeroCloseOrderMapper))
        }

        fun updateAddressIn(order: Order, callback: (Result<Order, Exception>) -> Unit) {
            // shipAddress must be set before calling. If it is null, the !! throws
            // NullPointerException before any request is made, and the callback is not invoked.
            PocketSalonAPI.instance.updateAddressInOrder(order.id, order.shipAddress!!).enqueue(PSCallback(callback, UpdateAddressOrderExtractor))
        }

        fun updateShippingIn(order: Order, shippingType: Order.ShippingType, callback: (Result<Order, Exception>) -> Unit) {
            // The shipping type is sent as given. ShippingOrderMapper reads the updated Order from
            // the reply.
            PocketSalonAPI.instance.updateShippingInOrder(order.id, shippingType).enqueue(PSCallback(callback, ShippingOrderMapper))
        }

        fun addCreditTo(ticket: Ticket, amount: Double, callback: (Result<Ticket, Exception>) -> Unit) {
            // The payment body comes from ticket.createPayment(amount), and the reply is read as
            // the updated Ticket.
            PocketSalonAPI.instance.addPaymentToTicket(ticket.id, ticket.createPayment(amount)).enqueue(PSCallback(callback, TicketExtractor))

        }

        fun removeCreditFrom(ticket: Ticket, callback: (Result<Ticket, Exception>) -> Unit) {
            // When the ticket has no credit payment, no request is started and the callback is
            // never called, so a caller waiting on it receives nothing.
            ticket.getCreditPayment()?.let {
                PocketSalonAPI.instance.removePaymentFromTicket(ticket.id, it.id).enqueue(PSCallback(callback, RemoveCreditTicketExtractor))
            }
        }

        fun getTicket(ticketId: Long, callback: (Result<Ticket, Exception>) -> Unit) {
            // A ticket is looked up by id within the current company. The list version below also
            // scopes by the current store.
            PocketSalonAPI.instance.getTicket(ticketId, Company.current.id).enqueue(PSCallback(callback, TicketExtractor))
        }

        fun getTickets(customerId: Long, callback: (Result<List<Ticket>, Exception>) -> Unit) {
            PocketSalonAPI.instance.getTickets(customerId, Store.current.id, Company.current.id).enqueue(PSCallback(callback, TicketsExtractor))
        }

        fun getAppointments(customerId: Long, callback: (Result<List<History>, Exception>) -> Unit) {
            // The call is named for appointments, but the callback receives History entries as
            // AppointmentsExtractor produces them.
            PocketSalonAPI.instance.getAppointments(customerId, Store.current.id, Company.current.id).enqueue(PSCallback(callback, AppointmentsExtractor))
        }

        fun updateProductQuantityIn(ticket: Ticket, product: Product, callback: (Result<Ticket, Exception>) -> Unit) {
            // Ticket lines are addressed by product.id, unlike the order version, which uses
            // itemId.
            PocketSalonAPI.instance.updateProductQuantityInTicket(ticket.id, product.id, product.quantity).enqueue(PSCallback(callback, ProductQuantityInTicketMapper))
        }

        fun addProductTo(ticket: Ticket, product: Product, callback: (Result<Ticket, Exception>) -> Unit) {
            // The body comes from product.createTicketAdd(), not the order payload used by
            // addProductTo(order).
            PocketSalonAPI.instance.addProductToTicket(ticket.id, product.createTicketAdd()).enqueue(PSCallback(callback, TicketExtractor))
        }

        fun removeProductFrom(ticket: Ticket, product: Product, callback: (Result<Ticket, Exception>) -> Unit) {
            PocketSalonAPI.instance.removeProductFromTicket(ticket.id, product.id).enqueue(PSCallback(callback, RemoveProductTicketExtractor))
        }

        fun removeServiceFrom(ticket: Ticket, service: Service, callback: (Result<Ticket, Exception>) -> Unit) {
            // A ticket's service carries its line id in id (itemId is only set on order services),
            // as the ticket's products do.
            PocketSalonAPI.instance.removeServiceFromTicket(ticket.id, service.id).enqueue(PSCallback(callback, RemoveServiceTicketExtractor))
        }

        fun updateTipIn(ticket: Ticket, tip: Ticket.TipItem, callback: (Result<Ticket, Exception>) -> Unit) {
            // The TipItem itself is sent as the body, so its current fields define the update.
            PocketSalonAPI.instance.updateTipInTicket(ticket.id, tip).enqueue(PSCallback(callback, TipTicketMapper))
        }

        fun removeTipFrom(ticket: Ticket, tip: Ticket.TipItem, callback: (Result<Ticket, Exception>) -> Unit) {
            // The tip id is passed before the ticket id, the reverse of the argument order in the
            // other ticket calls.
            PocketSalonAPI.instance.removeTipFromTicket(tip.id, ticket.id).enqueue(PSCallback(callback, RemoveTipTicketExtractor))
        }

        fun zeroCloseTicket(ticketId: Long, callback: (Result<Ticket, Exception>) -> Unit) {
            PocketSalonAPI.instance.zeroCloseTicket(ticketId).enqueue(PSCallback(callback, ZeroCloseTicketMapper))
        }

        /**
         * The default token is evaluated on each call, so it follows Company.current. A null token
         * is passed through unchanged.
         */
        fun getLocationList(comToken: String? = Company.current.token, callback: (Result<List<Store>, Exception>) -> Unit) {
            PocketSalonAPI.instance.getLocationList(comToken).enqueue(PSCallback(callback, LocationListExtractor))
        }

        fun getCustomerRewards(callback: (Result<Balance, Exception>) -> Unit) {
            // No customer or store id is passed here. The request carries no identifying arguments
            // from this side.
            PocketSalonAPI.instance.getCustomerRewards().enqueue(PSCallback(callback, CustomerRewardsExtractor))
        }

        fun sendReceipt(order: Order, callback: (Result<String, Exception>) -> Unit) {
            // The String result is the message chosen by SendReceiptMessageExtractor, not the
            // receipt itself.
            PocketSalonAPI.instance.sendReceipt(order.id).enqueue(PSCallback(callback, SendReceiptMessageExtractor))
        }

        fun getPopularServices(callback: (Result<List<Department.Service>, Exception>) -> Unit) {
            // The result is the nested Department.Service type, not the top-level Service used by
            // the order calls.
            PocketSalonAPI.instance.getPopularServices().enqueue(PSCallback(callback, PopularServicesExtractor))
        }

        fun passwordReminder(email: String, token: String, callback: (Result<String, Exception>) -> Unit) {
            // Unlike login, the token is supplied by the caller instead of being read from
            // Company.current.
            PocketSalonAPI.instance.passwordReminder(email, token).enqueue(PSCallback(callback, PasswordReminderMessageExtractor))
        }

        fun searchStaff(query: String, callback: (Result<List<Staff>, Exception>) -> Unit) {
            // Only the query is sent. No store or company scope is added here, and the same holds
            // for searchCustomers.
            PocketSalonAPI.instance.searchStaff(query).enqueue(PSCallback(callback, SearchStaffExtractor))
        }

        fun searchCustomers(query: String, callback: (Result<List<Customer>, Exception>) -> Unit) {
            PocketSalonAPI.instance.searchCustomers(query).enqueue(PSCallback(callback, SearchCustomersExtractor))
        }

        fun send(message: Message, staffId: Long, callback: (Result<String, Exception>) -> Unit) {
            // The staff id goes first in the API call, and the message is the body.
            PocketSalonAPI.instance.send(staffId, message).enqueue(PSCallback(callback, SendMessageExtractor))
        }

        // Note: Get staff for a service ID
        fun getStaffForServiceId(id: Long, callback: (Result<List<Staff>, Exception>) -> Unit) {
            PocketSalonAPI.instance.getStaffForServiceId(id).enqueue(PSCallback(callback, StaffForServiceIdExtractor))
        }

        fun getStoreProductCatalog(companyToken: String, storeId: Long, orderId: Long, callback: (Result<List<Department>, Exception>) -> Unit) {
            // All scoping values are explicit parameters, so this can run before Store.current or
            // Company.current are set.
            PocketSalonAPI.instance.getStoreProductCatalog(companyToken, storeId, orderId).enqueue(PSCallback(callback, StoreProductCatalogExtractor))
        }

        fun getProductsForCategory(categoryId: Int, companyId: String, storeId: Long, customerId: Long? = null, orderId: Long = 0, callback: (Result<List<Product>, Exception>) -> Unit) {
            // By default no customer id is sent and the order id is 0.
            PocketSalonAPI.instance.getProductsForCategory(categoryId, companyId, storeId, customerId, orderId).enqueue(PSCallback(callback, ProductsForCategoryExtractor))
        }

        /**
         * The three lists are history, popular and recommended; each is null on its own when missing.
         */
        fun getProducts(customerId: Long, storeId: Long, companyToken: String, callback: (Result<Triple<List<Product>?, List<Product>?, List<Product>?>, Exception>) -> Unit) {
            // ProductsExtractor assembles the Triple from the single reply.
            PocketSalonAPI.instance.getProducts(customerId, storeId, companyToken).enqueue(PSCallback(callback, ProductsExtractor))
        }

        fun getStore(storeId: Long, companyToken: String, callback: (Result<List<Store>, Exception>) -> Unit) {
            // One store id is requested, yet the result is delivered as a list of stores.
            PocketSalonAPI.instance.getStore(storeId, companyToken).enqueue(PSCallback(callback, StoreExtractor))
        }

        fun checkin(appointment: Appointment, callback: (Result<Ticket, Exception>) -> Unit) {
            // A missing ticket is reported as "Value not found".
            PocketSalonAPI.instance.checkin(appointment).enqueue(PSCallback(callback, TicketExtractor))
        }

        fun confirm(appointment: Appointment, callback: (Result<Boolean, Exception>) -> Unit) {
            // The Boolean comes straight from the data field, so a false value is still a success.
            // Only a missing value is an error.
            PocketSalonAPI.instance.confirm(appointment).enqueue(PSCallback(callback, BooleanDataExtractor))
        }

        fun cancelService(service: Appointment.Service, callback: (Result<Boolean, Exception>) -> Unit) {
            // Uses the same Boolean selector as confirm, so a false data value still arrives as a
            // success. The same holds for cancelAppointment below.
            PocketSalonAPI.instance.cancelService(service).enqueue(PSCallback(callback, BooleanDataExtractor))
        }

        fun cancelAppointment(appt: Appointment, callback: (Result<Boolean, Exception>) -> Unit) {
            PocketSalonAPI.instance.cancelAppointment(appt).enqueue(PSCallback(callback, BooleanDataExtractor))
        }

        fun getServiceCatalog(callback: (Result<ServiceCatalog, Exception>) -> Unit) {
            // The whole catalogue comes back as one ServiceCatalog value.
            PocketSalonAPI.instance.getServiceCatalog().enqueue(PSCallback(callback, ServiceCatalogExtractor))
        }

        fun getScheduleForStaff(id: Long, serviceId: Long, date: Date, ticketId: Long? = null, callback: (Result<List<Schedule>, Exception>) -> Unit) {
            // The date is converted with toBookAPIString before sending. Leaving ticketId null
            // omits any ticket context.
            PocketSalonAPI.instance.getScheduleForStaff(id, serviceId, date.toBookAPIString(), ticketId).enqueue(PSCallback(callback, ScheduleForStaffExtractor))
        }

        fun searchStores(query: String, callback: (Result<List<Store>, Exception>) -> Unit) {
            // This text search and the coordinate overload below share SearchStoresExtractor, so
            // both give the same List<Store> result.
            PocketSalonAPI.instance.searchStores(query).enqueue(PSCallback(callback, SearchStoresExtractor))
        }

        fun searchStores(latitude: Double, longitude: Double, callback: (Result<List<Store>, Exception>) -> Unit) {
            PocketSalonAPI.instance.searchStores(latitude, longitude).enqueue(PSCallback(callback, SearchStoresExtractor))
        }

        fun getShippingDetails(callback: (Result<ShippingDetails, Exception>) -> Unit) {
            // The Kotlin name differs from the API method it calls, getShippingInfo.
            PocketSalonAPI.instance.getShippingInfo().enqueue(PSCallback(callback, ShippingDetailsExtractor))
        }

        fun getCustomerHistory(callback: (Result<CustomerHistory, Exception>) -> Unit) {
            // Backed by the getUpcomingAppointments call, and the reply is read as a
            // CustomerHistory.
            PocketSalonAPI.instance.getUpcomingAppointments().enqueue(PSCallback(callback, CustomerHistoryExtractor))
        }

        fun facebookFeed(path: String, limit: Int = 10, callback: (Result<List<FacebookFeedItem>, Exception>) -> Unit) {
            // If no limit is given, 10 is sent with the path.
            PocketSalonAPI.instance.facebookFeed(path, limit).enqueue(PSCallback(callback, FacebookFeedExtractor))
        }
    }
}
