/*
 * Describes an order of services and products, with customer, payment, shipping and amount fields
 * that can be read from outside but, for most of them, set only inside the class. An order is
 * created from a single Service or Product, taking that item's date as the creation date when
 * present. More items are appended with addService or addProduct, which create their lists on
 * first use. The shipping type is stored as an int and mapped to ShippingType on request.
 */
package com.sollalio.pocketsalon.model

import com.sollalio.pocketsalon.extensions.fromAPIDateString
import com.sollalio.pocketsalon.extensions.toAPIDateString
import java.util.Date

class Order {
    var id: Long = 0
        private set
    var status: String? = null
        private set
    var customerId: Int = 0
        private set
    var customerName: String? = null
        private set
    var customerEmail: String? = null
        private set

    var storeName: String? = null
        private set

    var products: MutableList<Product>? = null

    var services: MutableList<Service>? = null

    var dateCreated: String? = null

    var paid: Double = 0.0
        private set

    val owed: Double = 0.0

    var shipAddress: Address? = null
        private set

    var needPay: Boolean = false
        private set

    var amount: Double = 0.0
        private set

    var serviceAmount: Double = 0.0
        private set

    var productAmount: Double = 0.0
        private set

    var inStore: Double = 0.0
        private set

    var giftcards: MutableList<Giftcard>? = null
        private set

    var giftAmount: Double = 0.0
        private set

    var taxAmount: Double = 0.0
        private set

    var shippingAmount: Double = 0.0
        private set

    var itemCount: Int = 0
        private set

    var validAddress: Boolean = false
        private set

    var shipType: Int = 0
        private set

    var ticketId: Long = 0
        private set

    /**
     * Adds only the service and product amounts, leaving out tax, shipping and gift amounts; for
     * example, 30.0 in services and 12.5 in products give 42.5.
     */
    fun getSubtotal(): Double {
        return serviceAmount + productAmount
    }

    fun getDate(): Date? {
        return dateCreated?.fromAPIDateString()
    }

    /**
     * Returns null for a code with no matching entry, such as 4.
     */
    fun getShippingType(): ShippingType? {
        return ShippingType.from(shipType)
    }

    constructor(service: Service) {
        // dateCreated stays null when the item has no date.
        service.dateDate?.let {
            dateCreated = it.toAPIDateString()
        }
        addService(service)
    }

    constructor(product: Product) {
        product.dateDate?.let {
            dateCreated = it.toAPIDateString()
        }
        addProduct(product)
    }

    /**
     * The list is created on the first add, so products is null until then.
     */
    fun addProduct(product: Product) {
        if (products == null) {
            products = mutableListOf()
        }
        products?.add(product)
    }

    fun addService(service: Service) {
        if (services == null) {
            services = mutableListOf()
        }
        services?.add(service)
    }


    enum class ShippingType(val value: Int) {
        Unknown(0), Standard(1), SecondDay(2), Overnight(3);

        companion object {
            /**
             * Searches the entries in declaration order and returns the first one whose value is
             * equal, or null if none matches.
             */
            fun from(value: Int): ShippingType? = values().find { it.value == value }
        }
    }

}
