/*
 * On a successful inlined-product update, notifies the model about the product first, then
 * refreshes the cart from the returned order.
 */
package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Order

internal class CartUpdateInlinedProductSuccessHandler(
    private val outer: CartUpdateInlinedProductHandler
) : (Order) -> Unit {
    override fun invoke(order: Order) {
        outer.model.notifyProductUpdated(outer.product)
        outer.model.refresh(order)
    }
}
