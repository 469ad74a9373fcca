/*
 * On a successful inlined-service update, refreshes the cart view model from the returned order,
 * with no product notification.
 */
package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Order

internal class CartUpdateInlinedServiceSuccessHandler(
    private val outer: CartUpdateInlinedServiceHandler
) : (Order) -> Unit {
    override fun invoke(order: Order) {
        outer.model.refresh(order)
    }
}
