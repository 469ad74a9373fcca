/*
 * Backs a purchase-history list. loadAll starts three network requests (orders, products,
 * appointments), and each response calls loadedOne. When all three have answered, recalculateItems
 * turns the stored LiveData into the flat items list that an adapter reads through itemCount and
 * itemType. Changing displayMode, filterMode or the filter text rebuilds items from data already
 * loaded, without fetching again. Each assignment to items sets update to true, and observers use
 * that to redraw.
 */
package com.sollalio.pocketsalon.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.extensions.toDisplayFormat
import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.model.History
import com.sollalio.pocketsalon.model.Order
import com.sollalio.pocketsalon.model.Product
import com.sollalio.pocketsalon.model.Service
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.network.PocketSalonNetwork
import timber.log.Timber

class HistoryViewModel : ViewModel() {

    /**
     * Row kinds for the list. Each subclass overrides hashCode to return its own constant, so
     * every instance of a subclass gives the same ordinal(), which can serve as a view-type id,
     * while the data-class equals still compares fields.
     */
    sealed class ItemType {
        data class Header(val text: String? = null) : ItemType() {
            companion object {
                const val ordinal = 1
            }
            override fun hashCode(): Int = ordinal
        }
        data class Title(val text: String? = null) : ItemType() {
            companion object {
                const val ordinal = 2
            }
            override fun hashCode(): Int = ordinal
        }
        data class ProductItem(val product: Product) : ItemType() {
            companion object {
                const val ordinal = 3
            }
            override fun hashCode(): Int = ordinal
        }
        data class ServiceItem(val service: Service) : ItemType() {
            companion object {
                const val ordinal = 4
            }
            override fun hashCode(): Int = ordinal
        }
        data class OrderItem(val order: Order) : ItemType() {
            companion object {
                const val ordinal = 5
            }
            override fun hashCode(): Int = ordinal
        }
        /**
         * The default text is used when no text is passed to the constructor.
         */
        data class Empty(val text: String = "No Results Found") : ItemType() {
            companion object {
                const val ordinal = 6
            }
            override fun hashCode(): Int = ordinal
        }

        // Each subclass returns its fixed ordinal from hashCode
        fun ordinal(): Int = hashCode()

        companion object {
            val values = listOf(Header, ProductItem, ServiceItem, OrderItem, Empty)
        }
    }

    /**
     * This is null unless the last setFilter call passed at least three characters.
     */
    private var filterString: String? = null
    /**
     * Counts the responses received in the current loadAll round, out of three.
     */
    private var loadCount = 0

    var orders = MutableLiveData<List<Order>>()
    var products = MutableLiveData<List<Product>>()
    /**
     * Holds appointment History records. recalculateHistory expands them into Service objects.
     */
    var services = MutableLiveData<List<History>>()
    var history = MutableLiveData<List<Order>>()

    var message = MutableLiveData<String>()
    var error = MutableLiveData<String>()

    enum class DisplayMode {
        History,
        Receipts
    }
    /**
     * The setter rebuilds items at once, so switching mode redraws from cached data.
     */
    var displayMode = DisplayMode.History
        set(value) {
            field = value
            recalculateItems()
        }

    enum class FilterMode {
        All,
        Products,
        Services
    }
    /**
     * Like displayMode, this setter triggers a rebuild without refetching.
     */
    var filterMode = FilterMode.All
        set(value) {
            field = value
            recalculateItems()
        }

    var update = MutableLiveData<Boolean>()
    /**
     * Observers get true on every assignment, even when the new list equals the old one.
     */
    var items: List<ItemType> = emptyList()
        set(value) {
            field = value
            update.value = true
        }

    fun loadAll() {
        // Reset before the three requests so that loadedOne counts only this round.
        loadCount = 0
        loadOrderHistory()
        loadProductHistory()
        loadServiceHistory()
    }

    /**
     * Each loader calls this once per response, on success or on failure, so the list is still
     * built when a request fails. The rebuild runs only when the count reaches exactly 3.
     */
    private fun loadedOne() {
        loadCount++
        if (loadCount == 3) {
            recalculateItems()
            update.value = true
        }
    }

    private fun loadOrderHistory() {
        PocketSalonNetwork.getOrders(Customer.current.id) { result ->
            result
                .success {
                    // An empty result leaves the previous value in place instead of clearing it.
                    if (it.size > 0) {
                        // Newest first.
                        orders.value = it.sortedByDescending { it.getDate() }
                    }
                }
            result.failure {
                    error.value = it.localizedMessage
                }
            loadedOne()
        }
    }

    private fun loadProductHistory() {
        PocketSalonNetwork.getProducts(Customer.current.id, Store.current.id, Company.current.token) { result ->
            result
                .success {
                    // Only the first component of the success value is used, and only when it is a
                    // non-empty list.
                    it.first?.let {list -> if (list.size > 0) {
                        products.value = list
                    }
                    }
                }
            result.failure {
                    error.value = it.localizedMessage
                }
            loadedOne()
        }
    }

    private fun loadServiceHistory() {
        PocketSalonNetwork.getAppointments(Customer.current.id) { result ->
            result
                .success {
                    if (it.size > 0) {
                        services.value = it
                    }
                }
            result.failure {
                    error.value = it.localizedMessage
                }
            loadedOne()
        }
    }

    fun sendReceipt(order: Order) {
        PocketSalonNetwork.sendReceipt(order) { result ->
            result
                .success {
                    // Setting the text and then null at once lets active observers see the message
                    // a single time, while a later observer only receives null.
                    message.value = "Your receipt has been sent, please check your email."
                    message.value = null
                }
            result.failure {
                    error.value = it.localizedMessage
                }
        }
    }

    /**
     * This only logs so far.
     */
    fun addProduct(product: Product) {
        Timber.d("Show Add Product Dialog")
    }

    fun setFilter(filter: String?) {
        // For example, "sh" clears the filter and shows everything, while "sha" narrows by name.
        if ((filter != null) && (filter.length >= 3)) {
            filterString = filter
        } else {
            filterString = null
        }
        recalculateItems()
    }

    /**
     * Groups products, then services, into Orders by date. An item whose dateDate equals an
     * existing Order's getDate() is added to that Order; otherwise it starts a new Order. For
     * example, two products bought on the same date become one Order, and a service with that date
     * joins it too.
     */
    private fun recalculateHistory() {
        val orderList = mutableListOf<Order>()

        if ((filterMode == FilterMode.All) || (filterMode == FilterMode.Products)) {
            products.value?.forEach { prod  ->
                if (filterString != null) {
                    // The match ignores case. While a filter is active, items with a null name are
                    // skipped.
                    if (prod.name?.contains(filterString!!, true) != true) {
                        return@forEach
                    }
                }
                var matchingOrder: Order? = null
                // The loop does not stop at a match, so the last Order with an equal date is the
                // one used.
                orderList.forEach { order ->
                    if (order.getDate() == prod.dateDate) {
                        matchingOrder = order
                    }
                }
                if (matchingOrder != null) {
                    matchingOrder!!.addProduct(prod)
                } else {
                    orderList.add(Order(prod))
                }
            }
        }

        if ((filterMode == FilterMode.All) || (filterMode == FilterMode.Services)) {
            // Converts each service in every History into a Service, so it carries the dateDate
            // used for grouping.
            val fixedServicesList = mutableListOf<Service>()
            services.value?.forEach { history ->
                history.getServices()?.forEach { ser ->
                    fixedServicesList.add(Service(ser))
                }
            }

            fixedServicesList.forEach { serv ->
                if (filterString != null) {
                    if (serv.name?.contains(filterString!!, true) != true) {
                        return@forEach
                    }
                }
                var matchingOrder: Order? = null
                orderList.forEach { order ->
                    if (order.getDate() == serv.dateDate) {
                        matchingOrder = order
                    }
                }
                if (matchingOrder != null) {
                    matchingOrder!!.addService(serv)
                } else {
                    orderList.add(Order(serv))
                }
            }
        }

        // Orders are sorted newest first before being published.
        history.value = orderList.sortedByDescending { it.getDate() }
    }

    private fun recalculateItems() {
        val itemList = mutableListOf<ItemType>()

        // History mode starts with one Header, then gives each grouped Order a dated Title
        // followed by its services and then its products. Receipts mode gives each fetched order a
        // Title plus an OrderItem and has no header.
        if (displayMode == DisplayMode.History) {
            itemList.add(ItemType.Header())
            // This must run before history.value is read below, so that the current filters are
            // applied.
            recalculateHistory()

            history.value?.forEach { order ->
                itemList.add(ItemType.Title(order.getDate()?.toDisplayFormat()))
                order.services?.forEach { serv ->
                    itemList.add(ItemType.ServiceItem(serv))
                }
                order.products?.forEach { prod ->
                    itemList.add(ItemType.ProductItem(prod))
                }
            }
        } else {
            orders.value?.forEach { order ->
                itemList.add(ItemType.Title(order.getDate()?.toDisplayFormat()))
                itemList.add(ItemType.OrderItem(order))
            }
        }

        items = itemList
    }

    fun itemCount(): Int {
        return items.size
    }

    fun itemType(index: Int): ItemType {
        // Throws IndexOutOfBoundsException for an index outside 0 until itemCount().
        return items[index]
    }
}
