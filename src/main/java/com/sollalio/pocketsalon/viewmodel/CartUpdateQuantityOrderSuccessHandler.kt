/*
 * After a successful quantity update, refreshes the cart view model from the returned order.
 */
package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Order

internal class CartUpdateQuantityOrderSuccessHandler(
    private val outer: CartUpdateQuantityOrderHandler
) : (Order) -> Unit {
    override fun invoke(order: Order) {
        outer.model.refresh(order)
    }
}
