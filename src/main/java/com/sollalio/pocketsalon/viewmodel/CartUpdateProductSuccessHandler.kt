/*
 * After a successful product update, notifies the model about the product before refreshing it
 * from the returned order.
 */
package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Order

internal class CartUpdateProductSuccessHandler(
    private val outer: CartUpdateProductHandler
) : (Order) -> Unit {
    override fun invoke(order: Order) {
        outer.model.notifyProductUpdated(outer.product)
        outer.model.refresh(order)
    }
}
