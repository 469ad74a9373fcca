/*
 * Returns the orders list from a response's value, or null when the value or its list is null.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Order

/**
 * extract list of orders.
 */
internal object OrdersExtractor : (WebResponse<List<Order>>) -> List<Order>? {

    override fun invoke(response: WebResponse<List<Order>>) = response.value?.orders

}
