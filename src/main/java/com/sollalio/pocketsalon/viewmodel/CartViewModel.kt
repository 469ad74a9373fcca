/*
 * Holds the customer's cart as either a salon ticket or a store order, and turns it into a flat
 * list of typed rows plus one-shot UI events. Every cart action sends its request through
 * PocketSalonNetwork with a handler object that is given this view model. When a ticket is held,
 * most actions use it and ignore the order. refresh(Order) and refresh(Ticket) store the new
 * state, rebuild the private items list and publish it on currentOrder or currentTicket. The
 * screen then reads the rows through itemCount and itemTypeAt. Tips live on the ticket and are
 * edited in memory; saveTips sends them to the network.
 */
package com.sollalio.pocketsalon.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sollalio.pocketsalon.extensions.sameDay
import com.sollalio.pocketsalon.extensions.toDisplayFormat
import com.sollalio.pocketsalon.extensions.toPrice
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.model.Order
import com.sollalio.pocketsalon.model.Product
import com.sollalio.pocketsalon.model.Scheduling
import com.sollalio.pocketsalon.model.Service
import com.sollalio.pocketsalon.model.ShippingDetails
import com.sollalio.pocketsalon.model.Staff
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.model.Ticket
import com.sollalio.pocketsalon.network.PocketSalonNetwork
import com.sollalio.pocketsalon.ui.booking.BookState
import java.util.Date

class CartViewModel: ViewModel() {

    /**
     * The cart as a store order. It is used only while ticket is null, except in itemTotal, which
     * reads order first.
     */
    var order: Order? = null
    /**
     * The cart as a ticket. When both are set, the ticket branch wins in almost every action.
     */
    var ticket: Ticket? = null
    var currentOrder = MutableLiveData<Order>()
    var currentTicket = MutableLiveData<Ticket>()
    var error = MutableLiveData<String>()
    /**
     * Carries a short "added to cart" text and is then reset to null, so each add is seen as a
     * single event.
     */
    var productAdded = MutableLiveData<String>()
    val orderComplete = MutableLiveData<Boolean>()
    val silentOrderComplete = MutableLiveData<Boolean>()
    val showCheckout = MutableLiveData<Boolean>()
    val showReceipt = MutableLiveData<Boolean>()
    val showTips = MutableLiveData<Boolean>()
    val showMessage = MutableLiveData<Pair<Long, String>?>()
    val showShippingAddress = MutableLiveData<Boolean>()
    val showShippingDetails = MutableLiveData<Boolean>()
    val showStaffSearch = MutableLiveData<Boolean>()
    val tipsSaved = MutableLiveData<Boolean>()
    val tipsUpdated = MutableLiveData<Boolean>()
    /**
     * Set only by markAsComplete and never cleared by the code shown.
     */
    var returningFromCheckout = false

    /**
     * Rows that the screen reads through itemCount and itemTypeAt. The generate and regenerate
     * methods clear and refill it.
     */
    private val items: MutableList<ItemType> = mutableListOf()
    /**
     * A single LiveData that watchTipTotals updates and returns every time, so all callers observe
     * the same running total.
     */
    private val tipTotal = MutableLiveData<Double>()

    /**
     * Drops both references without changing the items list or any LiveData.
     */
    fun clearAll() {
        order = null
        ticket = null
    }

    fun loadCurrentOrder() {
        PocketSalonNetwork.getCurrentOrder(
            Customer.current.id,
            LoadCurrentOrderResultHandler(this)
        )
    }

    fun loadCurrentTicket() {
        PocketSalonNetwork.getTickets(
            customerId = Customer.current.id,
            callback = LoadCurrentTicketResultHandler(this)
        )
    }

    /**
     * Records whether checkout succeeded, and on success fetches the latest ticket or order state.
     */
    fun markAsComplete(success: Boolean) {
        returningFromCheckout = success
        if(success) completeOrder()
    }

    /**
     * Asks for the held ticket or order by id so that its handler sees the post-checkout state.
     * The ticket is checked first.
     */
    fun completeOrder() {
        if (ticket != null) PocketSalonNetwork.getTicket(
            ticket?.id ?: 0L,
            CompleteOrderTicketHandler(this)
        )
        else if(order != null) PocketSalonNetwork.getOrder(
            order?.id ?: 0L,
            CompleteOrderOrderHandler(this)
        )
    }

    fun removeProduct(product: Product) {
        if (ticket != null) PocketSalonNetwork.removeProductFrom(ticket!!, product, RemoveProductTicketCallback(this))
        else if (order != null) PocketSalonNetwork.removeProductFrom(order!!, product, RemoveProductOrderCallback(this))
    }

    fun removeService(service: Service) {
        if (ticket != null) PocketSalonNetwork.removeServiceFrom(ticket!!, service, RemoveServiceCallback(this))
        else if (order != null) PocketSalonNetwork.removeServiceFrom(order!!, service, RemoveServiceResultHandler(this))
    }

    /**
     * The !! throws when the service has no staffName, so callers must only pass services that
     * have one. Publishing the pair and then null makes it a one-time event.
     */
    fun showMessageDialog(service: Service) {
        showMessage.value = Pair(service.staffId, service.staffName!!)
        showMessage.value = null
    }

    fun showTips(ticket: Ticket) {
        // setValue reaches active observers synchronously, so they see true and then false. An
        // observer that attaches later sees only false. All the show* pulses follow this pattern.
        showTips.value = true
        showTips.value = false
    }

    fun showShippingAddress() {
        showShippingAddress.value = true
        showShippingAddress.value = false
    }

    fun showShippingDetails() {
        showShippingDetails.value = true
        showShippingDetails.value = false
    }

    fun showStaffSearch() {
        showStaffSearch.value = true
        showStaffSearch.value = false
    }

    /**
     * Does nothing when there is no order or the order has no ship address.
     */
    fun setAddressSavedToCentral(save: Boolean) {
        order?.shipAddress?.updateDB = save
    }

    /**
     * Returns a new LiveData right away. It gets its value only when the network handler fills it.
     */
    fun loadShippingDetails(): LiveData<ShippingDetails?> {
        val ret = MutableLiveData<ShippingDetails?>()
        PocketSalonNetwork.getShippingDetails(
                        LoadShippingDetailsCallback(this, ret)
        )
        return ret
    }

    /**
     * Without an order the result is false at once and no request is sent.
     */
    fun saveAddress(): LiveData<Boolean> {
        val ret = MutableLiveData<Boolean>()
        if(order != null)
            PocketSalonNetwork.updateAddressIn(order!!, SaveAddressResultHandler(this, ret))
        else ret.value = false
        return ret
    }

    /**
     * Availability is only checked against an order, never against a ticket.
     */
    fun checkAvailability(service: Service) {
        if(order != null) {
            PocketSalonNetwork.checkService(service, order!!, CheckAvailabilityResultHandler(this, service))
        }
    }

    fun updateQuantity(product: Product) {
        if (ticket != null) PocketSalonNetwork.updateProductQuantityIn(
            ticket!!,
            product,
            CartUpdateQuantityTicketHandler(this)
        )
        else if (order != null) PocketSalonNetwork.updateProductQuantityIn(
            order!!,
            product,
            CartUpdateQuantityOrderHandler(this)
        )
    }

    /**
     * Closes the cart by id with nothing to pay. These are two independent ifs, not an else-if
     * like the other methods.
     */
    private fun callZeroCheckout() {
        if (ticket != null)
            PocketSalonNetwork.zeroCloseTicket(ticket!!.id, ZeroCheckoutTicketHandler(this))
        if (order != null)
            PocketSalonNetwork.zeroCloseOrder(order!!.id, ZeroCheckoutOrderHandler(this))
    }

    /**
     * A ticket takes the product directly. Otherwise, with no order, the first step is a request
     * to create one.
     */
    fun update(product: Product) {
        if (ticket != null) PocketSalonNetwork.addProductTo(ticket!!, product, CartUpdateTicketHandler(this))
        else {
            if (order == null) PocketSalonNetwork.createOrder(product, CartUpdateProductHandler(this, product))
            // order is read again here, so the add request is sent only if order is non-null at
            // this moment.
            order?.let { PocketSalonNetwork.addProductTo(it, product, CartUpdateInlinedProductHandler(this, product)) }
        }
    }

    /**
     * Pushes the message and then null, so observers get one notice per add.
     */
    internal fun notifyProductUpdated(product: Product) {
        productAdded.value = "${product.name} added to cart."
        productAdded.value = null
    }

    fun createOrUpdate(scheduling: Scheduling): LiveData<Int> {
        val ret = MutableLiveData<Int>()
        // Both services take the ticket id when a ticket is held, and null otherwise.
        val service1 = Service(scheduling, 0, ticket?.id)
        val service2 = if (scheduling.state == BookState.Double) Service(scheduling, 1, ticket?.id)
            else null
        // A rebook passes both services at once; a new or existing order receives service1, then
        // service2 of a Double booking. ret is 0 on error, 2 when a ticket is held, else 1.
        if(scheduling.rebookTicketId > 0L) {
            PocketSalonNetwork.rebookOrder(order, service1, service2, PrimaryResultHandler(this, ret))
        }
        else {
            if (order == null) PocketSalonNetwork.createOrder(service1, SecondaryResultHandler(this, service2, ret))
            order?.let { PocketSalonNetwork.addServiceTo(it, service1, InlinedResultHandler(this, service1, service2, ret)) }
        }
        return ret
    }

    /**
     * Same create-then-add pattern as update(product), but for a service and with no ticket
     * branch.
     */
    fun update(service: Service) {
        if(order == null) PocketSalonNetwork.createOrder(service, CartUpdateOrderHandler(this))
        order?.let { PocketSalonNetwork.addServiceTo(it, service, CartUpdateInlinedServiceHandler(this, service)) }
    }

    /**
     * A zero balance closes the cart directly. Any other balance pulses showCheckout.
     */
    fun doComplete() {
        if (ticket != null) ticket?.let {
            if (it.changeAmount == 0.0) callZeroCheckout()
            else {
                showCheckout.value = true
                showCheckout.value = false
            }
        }
        else if (order != null) {
            // Checkout is blocked with an error message while any product marked for home shipping
            // has no shipping type chosen.
            if (hasProductForShipping()) order?.let {
                if (it.getShippingType() == Order.ShippingType.Unknown) {
                    error.value = "You must select a shipping type before checking out."
                    return
                }
            }
            order?.let {
                if (it.owed == 0.0) callZeroCheckout()
                else {
                    showCheckout.value = true
                    showCheckout.value = false
                }
            }
        }
    }

    /**
     * Passing null typed as Ticket clears the ticket, and refresh then falls back to showing the
     * order. After that, a held order is closed.
     */
    fun receiptDone() {
        if (ticket != null) refresh(null as Ticket?)
        order?.let { PocketSalonNetwork.closeOrder(it, ReceiptDoneCallback(this)) }
    }

    /**
     * Credit can only be applied to a ticket. With no ticket nothing is sent.
     */
    fun addCredit(amount: Double) {
        ticket?.let { PocketSalonNetwork.addCreditTo(ticket = it, amount = amount, callback = AddCreditResultHandler(this, amount)) }
    }

    fun removeCredit() {
        ticket?.let { PocketSalonNetwork.removeCreditFrom(ticket = it, callback = RemoveCreditCallback(this)) }
    }

    /**
     * True if at least one order product is both marked for home shipping and shippable.
     */
    private fun hasProductForShipping(): Boolean = order?.products?.run {
        any { it.shipToHome && it.canShip }
    } ?: false

    /**
     * True when the order has any product and the current store can ship.
     */
    private fun hasProductCanShip(): Boolean = order?.products?.run {
        size > 0 && Store.current.canShip
    } ?: false

    fun setShippingType(shippingType: Order.ShippingType) {
        if(order != null) PocketSalonNetwork.updateShippingIn(order!!, shippingType, SetShippingTypeResultHandler(this))
    }

    /**
     * A COMPLETE order that arrives while a ticket is held only fires silentOrderComplete and does
     * not replace order. Rows are rebuilt from the order only when no ticket is held.
     */
    internal fun refresh(newOrder: Order?) {
        if (newOrder?.status == "COMPLETE" && ticket != null) {
            silentOrderComplete.value = true
            silentOrderComplete.value = false
        }
        else order = newOrder
        if (ticket == null) {
            order?.let { generateItemsFromOrder(it) }
            currentOrder.value = order
        }
    }

    /**
     * initTips runs on every new ticket before the tip methods below read ticket.tips. A null
     * ticket falls back to the order view.
     */
    fun refresh(newTicket: Ticket?) {
        ticket = newTicket
        ticket?.initTips()
        if (ticket == null) refresh(order)
        else {
            generateItemsFromTicket(ticket!!)
            currentTicket.value = ticket
        }
    }

    /**
     * Builds the receipt rows from whichever cart is held. With neither held, only the header and
     * the totals row are produced.
     */
    fun regenerateForReceipt() {
        val services: List<Service>?
        val serviceCharges: List<Ticket.TicketItem>?
        val products: List<Product>?
        var lastDate: Date? = null
        if(ticket != null) {
            services = ticket!!.getServices()
            serviceCharges = ticket!!.serviceChargeItems
            products = ticket!!.getProducts()
        }
        else if(order != null) {
            services = order!!.services
            products = order!!.products
            serviceCharges = null
        }
        else {
            services = null
            serviceCharges = null
            products = null
        }

        items.clear()
        // The %s in the header text is left for the screen to fill.
        items.add(ItemType.CartHeader("Your Receipt for <b>%s</b>"))
        services?.filter { !it.expired }?.forEach {
            val date = it.dateDate
            // A new title starts whenever the shown date changes.
            if (date?.toDisplayFormat() != lastDate?.toDisplayFormat()) {
                items.add(ItemType.Title("Services for ${date?.toDisplayFormat()}"))
                lastDate = date
            }
            items.add(ItemType.ServiceItem(it))
        }
        // Only charge items whose serviceChargeId is 0 are listed.
        serviceCharges?.filter { it.serviceChargeId == 0 }?.forEach { items.add(ItemType.ServiceChargeItem(it)) }
        if (products != null && products.size > 0) {
            items.add(ItemType.Title("Products"))
            for (product in products) items.add(ItemType.ProductItem(product))
        }
        // Both carts are passed, and either may be null.
        items.add(ItemType.ReceiptTotals(order, ticket))
    }

    /**
     * The row order is header, products, timed-out services, services grouped by day, shipping,
     * address, recommendations, then summary and complete.
     */
    private fun generateItemsFromOrder(order: Order) {
        items.clear()
        items.add(ItemType.CartHeader("Your Cart for <b>%s</b>"))
        items.add(ItemType.CartSubHeader)
        // Elvis binds tighter than >, so this reads as (size ?: 0) > 0.
        if(order.products?.size ?: 0 > 0) {
            items.add(ItemType.Title("Products"))
            order.products?.let { it.forEach { items.add(ItemType.ProductItem(it)) } }
        }
        // True if any service has expired. It is null when the order has no services list.
        val hasExpired = order.services?.fold(false)
        { total, next -> total || next.expired }
        if(hasExpired == true) {
            items.add(ItemType.Title("Timed out services"))
            items.add(ItemType.Title("<font color='red'>These services have timed out and have been removed from your cart. To add them again, go to the Booking tab.</font>",
                spanned = true))
            order.services?.let { it.forEach { if(it.expired) items.add(ItemType.ServiceItem(it)) } }
        }

        var lastDate: Date? = null
        order.services?.let {
            it.filter { !it.expired }.forEach {
                val date = it.dateDate
                val lastDay = lastDate
                // A service without a date stays under the previous date's title
                val isSameDay = lastDay != null && (date == null || date.sameDay(lastDay))
                if(!isSameDay) {
                    items.add(ItemType.Title("Services for ${date?.toDisplayFormat()}"))
                    lastDate = date
                }
                items.add(ItemType.ServiceItem(it))
            }
        }
        // These checks read the field order, which refresh has already set to this same order.
        if(hasProductForShipping()) {
            items.add(ItemType.Title("Product Shipping"))
            items.add(ItemType.Shipping)
        }
        if(hasProductCanShip()) {
            items.add(ItemType.Title("Shipping Address"))
            items.add(ItemType.Address)
        }
        // ProductsViewModel.showCarousel decides whether the recommended products section is
        // added.
        if(ProductsViewModel.showCarousel()) {
            items.add(ItemType.Title("Recommended Products"))
            items.add(ItemType.RecommendedProducts)
        }
        items.add(ItemType.Title("Summary"))
        items.add(ItemType.OrderTotals(order))
        items.add(ItemType.OrderComplete(this))
    }

    /**
     * Ticket rows have no shipping, address, expiry or day grouping. Services are listed under a
     * single title.
     */
    private fun generateItemsFromTicket(ticket: Ticket) {
        items.clear()
        items.add(ItemType.CartHeader("Your Cart for <b>%s</b>"))
        if(ticket.getServices().size > 0) {
            items.add(ItemType.Title("Services"))
            ticket.getServices().forEach { items.add(ItemType.ServiceItem(it)) }
        }
        ticket.serviceChargeItems.filter { it.serviceChargeId == 0 }.forEach { items.add(ItemType.ServiceChargeItem(it)) }
        if(ticket.getProducts().size > 0) {
            items.add(ItemType.Title("Products"))
            ticket.getProducts().forEach { items.add(ItemType.ProductItem(it)) }
        }
        items.add(ItemType.Title("Summary"))
        items.add(ItemType.TicketTotals(ticket))
        items.add(ItemType.OrderComplete(this))
    }

    /**
     * Amount still to pay: the ticket's changeAmount when a ticket is held, otherwise the order's
     * owed, or 0.0 when there is neither.
     */
    val owed: Double get() = if(ticket != null) ticket!!.changeAmount else order?.owed ?: 0.0

    /**
     * Products count by quantity and services count one each. Example: quantities 2 and 1 plus 3
     * services give 6.
     */
    val itemTotal: Int get() {
        val products = order?.products ?: ticket?.getProducts()
        val services = order?.services ?: ticket?.getServices()
        var ret = 0
        products?.let { it.forEach { ret += it.quantity } }
        return ret + (services?.size ?: 0)
    }

    fun itemCount(): Int = items.size

    fun itemTypeAt(position: Int): ItemType {
        // Positions at or past the end return a placeholder row instead of throwing.
        if(position < items.size) return items[position]
        else return ItemType.Title("Error: out of bounds")
    }

    fun isReceiptMode(): Boolean =
        if(ticket?.status == "Processed" || order?.status == "COMPLETE") true else false

    val areServicesRemovable: Boolean
        get() = if(isReceiptMode() || ticket != null || order == null) false else true

    val tipCount: Int get() = ticket?.tips?.size ?: 0

    // Currently has no effect.
    fun setupTips() {
        if(ticket?.tips?.size == 0) {
            ticket?.getServices()?.size
        }
    }

    /**
     * Returns null for an index past the end, or when there is no ticket or tips list.
     */
    fun tipAt(index: Int): Ticket.TipItem? = ticket?.tips?.let { if(index < it.size) it[index] else null }

    /**
     * Lists the services where the tip's staff member is the first or second staff, joined by
     * commas with no spaces, with the sum of their amounts. Example: "Cut,Color: " plus the total
     * formatted by toPrice.
     */
    fun getTipTitle(tip: Ticket.TipItem?): String {
        val names = mutableListOf<String>()
        var total = 0.0
        ticket?.getServices()?.forEach {
            if(tip != null && (it.staffId == tip.staffId || it.staff2Id == tip.staffId)) {
                names.add(it.name ?: "Unnamed Service")
                total += it.amount
            }
        }
        if(names.size > 0) {
            val namesString = names.joinToString(",")
            return "$namesString: ${total.toPrice()}"
        }
        else return "No Service"
    }

    /**
     * Matches tip.amount / services total, rounded to four places so that floating-point noise
     * drops out, against each preset rate; any other ratio yields Custom. For a 50.0 total and a 10.0 tip the ratio is 0.2, the Medium rate.
     */
    fun getTipRate(tip: Ticket.TipItem): Ticket.TipRate {
        // Preset rates apply only to staff who appear on a ticket service item. Other staff are
        // None at zero and Custom otherwise.
        if(isPrimaryStaff(tip)) {
            val servicesTotals: Double? = ticket?.totalsForStaff(tip.staffId)
            // A missing or zero total maps to a ratio of 0.0, which avoids dividing by zero.
            val current = if (servicesTotals == null || servicesTotals == 0.0) 0.0
                else Math.round(tip.amount / servicesTotals * 10000) / 10000.0
            return when (current) {
                Ticket.TipRate.None.rate -> Ticket.TipRate.None
                Ticket.TipRate.Low.rate -> Ticket.TipRate.Low
                Ticket.TipRate.Medium.rate -> Ticket.TipRate.Medium
                Ticket.TipRate.High.rate -> Ticket.TipRate.High
                else -> Ticket.TipRate.Custom(tip.amount)
            }
        }
        else {
            return if(tip.amount == 0.0) Ticket.TipRate.None
            else Ticket.TipRate.Custom(tip.amount)
        }
    }

    fun watchTipTotals(): LiveData<Double> {
        // The value is null when there is no ticket or tips list, and 0.0 for an empty list.
        tipTotal.value = ticket?.tips?.fold(0.0, { acc, item -> acc + item.amount })
        return tipTotal
    }

    /**
     * The tip becomes the staff's service total times the rate; for example, 50.0 at a 0.2 rate
     * gives 10.0. Without a ticket the tip becomes 0.0. The total is recomputed, then tipsUpdated
     * is pulsed.
     */
    fun setTipRate(tip: Ticket.TipItem, rate: Ticket.TipRate) {
        val servicesTotals: Double? = ticket?.totalsForStaff(tip.staffId)
        tip.amount = servicesTotals?.times(rate.rate) ?: 0.0
        watchTipTotals()
        tipsUpdated.value = true
        tipsUpdated.value = false
    }

    /**
     * Changes only the in-memory tip. saveTips must be called to send it.
     */
    fun setTipAmount(tip: Ticket.TipItem, amount: Double) {
        tip.amount = amount
        watchTipTotals()
        tipsUpdated.value = true
        tipsUpdated.value = false
    }

    fun saveTips(): LiveData<Boolean> {
        val ret = MutableLiveData<Boolean>()
        // One network update is sent per tip; the reply for the last tip sets ret and pulses
        // tipsSaved, and any failure sets ret to false.
        if (ticket == null) ret.value = false
        else ticket?.tips?.forEach {
            PocketSalonNetwork.updateTipIn(ticket!!, it, SaveTipsResultHandler(it, this, ret))
        }
        return ret
    }

    /**
     * At most one tip per staff member. The new tip starts at 0.0, with id 0 when the staff id is
     * null. Totals do not change, so only tipsUpdated is pulsed.
     */
    fun addTipFor(staff: Staff) {
        val existing = ticket?.tips?.find { it.staffId == staff.id }
        if(existing == null) {
            val newTip = Ticket.TipItem(0L,0.0,0,false,staff.id ?: 0L, staff.name ?: "error")
            ticket?.tips?.add(newTip)
            tipsUpdated.value = true
            tipsUpdated.value = false
        }
    }

    /**
     * The tip is removed locally and the total is recomputed before the network request is sent.
     */
    fun removeTip(tip: Ticket.TipItem) {
        ticket?.tips?.remove(tip)
        watchTipTotals()
        ticket?.let {
            PocketSalonNetwork.removeTipFrom(it, tip, RemoveTipResultHandler(this, tip))
        }
    }

    /**
     * True when the tip's staff is the first or second staff on any ticket service item. It is
     * false with no ticket.
     */
    fun isPrimaryStaff(tip: Ticket.TipItem): Boolean =
        ticket?.serviceItems?.run {
            fold(false, { acc, item ->
                acc || item.staff1.id == tip.staffId || item.staff2.id == tip.staffId
            })
        } ?: false

    fun searchForStaff(name: String): LiveData<List<Staff>> {
        val ret = MutableLiveData<List<Staff>>()
        // Names shorter than three characters get an empty list right away, with no network
        // search.
        if (name.length >= 3) PocketSalonNetwork.searchStaff(name, SearchForStaffResultHandler(this, ret))
        else ret.value = listOf()
        return ret
    }

    /**
     * One variant per row kind in items. The object variants carry no data and read their content
     * elsewhere. Title with spanned = true holds HTML font markup.
     */
    sealed class ItemType {
        data class CartHeader(val title: String): ItemType()
        object CartSubHeader: ItemType()
        data class Title(val title: String, val spanned: Boolean = false): ItemType()
        data class SubTitle(val title: String): ItemType()
        data class ProductItem(val product: Product): ItemType()
        data class ServiceItem(val service: Service): ItemType()
        data class ServiceChargeItem(val service: Ticket.TicketItem): ItemType()
        data class OrderTotals(val order: Order): ItemType()
        data class TicketTotals(val ticket: Ticket): ItemType()
        data class ReceiptTotals(val order: Order?, val ticket: Ticket?): ItemType()
        /**
         * Carries the view model itself so the row can reach the cart's actions.
         */
        data class OrderComplete(val viewModel: CartViewModel): ItemType()
        object Shipping: ItemType()
        object Address: ItemType()
        object RecommendedProducts: ItemType()
    }
 }
