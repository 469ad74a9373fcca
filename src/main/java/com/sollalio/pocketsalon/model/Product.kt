/*
 * Holds a salon product, either parsed from JSON or copied from a ticket line, and derives
 * purchase flags and totals from its fields. It also builds two request bodies from itself: a
 * TicketAdd of id and quantity, and an Order that joins its fields with customer, store and
 * company data.
 */
package com.sollalio.pocketsalon.model

import com.sollalio.pocketsalon.extensions.fromPurchaseString
import com.squareup.moshi.Json
import java.util.Date

class Product() : NameProtocol {

	@field:Json(name = "canShip")
	val _canShip: Boolean = false

	val canSellOnline: Boolean = false

	var category: Category? = null
		private set

	var date: String? = null
		private set

	var imageUrl: String? = null
		private set

	val isPopular: Boolean = false

	override var name: String? = null
	var price: Double = 0.0
	var shipStatus: Int? = null
		private set
	var shipToHome: Boolean = false
	var stock: Int = 0
		private set
	var storeNumber: Int = 0
		private set
	var type: String? = null
		private set

	var upc: String? = null
		private set
	/**
	 * Defaults to 1, and decrement stops at 1, but the setter is public, so other code can still
	 * assign any value.
	 */
	var quantity: Int = 1

	var id: Long = 0L
	var itemId: Long = 0L
	var amount: Double = 0.0
	var adjustedAmount: Double = 0.0

	val dateDate: Date?
		get() = date?.fromPurchaseString()

	/**
	 * Purchasable if it can ship or has stock; for example, stock 0 with both ship flags true
	 * still gives true.
	 */
	val canPurchase: Boolean
		get() = canShip || isInStock
	
	val isInStock: Boolean
		get() = stock > 0

	/**
	 * Multiplies amount, not price, by quantity; for example, amount 12.5 with quantity 3 gives
	 * 37.5.
	 */
	val netPrice: Double
		get() = amount * quantity

	/**
	 * Maps retailPrice to amount and extendedPriceWithETD to adjustedAmount; fields that only come
	 * from JSON, such as price and stock, keep their defaults.
	 */
	constructor(ticket: Ticket.TicketItem): this() {
		id = ticket.id
		name = ticket.itemName
		itemId = ticket.itemId
		quantity = ticket.quantity
		amount = ticket.retailPrice
		adjustedAmount = ticket.extendedPriceWithETD
	}

	data class TicketAdd (
		val itemId: Long,
		val quantity: Int
	)

	/**
	 * Puts this product's id, not its itemId, into the TicketAdd itemId slot.
	 */
	fun createTicketAdd(): TicketAdd {
		return TicketAdd(id, quantity)
	}

	/**
	 * True when both the product (the JSON canShip value in _canShip) and the current store ship.
	 */
	val canShip: Boolean
		get() = _canShip && Store.current.canShip

	fun increment() {
		quantity += 1
	}

	fun decrement() {
		if (quantity > 1) { // can't go below 1
			quantity -= 1
		}
	}

	/**
	 * A zero adjustedAmount counts as no adjustment; with amount 20.0, an adjustedAmount of 15.0
	 * gives true, while 0.0 or 20.0 gives false.
	 */
	fun hasAdjustedPrice(): Boolean {
		return adjustedAmount != 0.0 && adjustedAmount != this.amount
	}

	/**
	 * Arguments are positional in Order's declared order: store.id fills storeNumber,
	 * company.token fills comToken, and price (not amount) is sent.
	 */
	fun createProductOrder(customer: Customer, store: Store, company: Company): Order {
		return Order(
				quantity,
				store.id,
				stock,
				itemId,
				company.token,
				name,
				customer.id,
				shipToHome,
				store.name,
				imageUrl,
				price,
				upc,
				id
		)
	}

	class Category {
		val id: String? = null
		val name: String? = null
	}

	data class Order (
		val quantity: Int?,
		val storeNumber: Long?,
		val stock: Int?,
		val itemId: Long?,
		val comToken: String?,
		val name: String?,
		val customerId: Long?,
		val shipToHome: Boolean?,
		val storeName: String?,
		val imageUrl: String?,
		val price: Double?,
		val upc: String?,
		val id: Long? = null
	)

}
