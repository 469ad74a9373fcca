/*
 * After a successful order update, refreshes the cart view model from the returned order.
 */
package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Order

internal class CartUpdateOrderSuccessHandler(
    private val outer: CartUpdateOrderHandler
) : (Order) -> Unit {
    override fun invoke(order: Order) {
        outer.model.refresh(order)
    }
}
