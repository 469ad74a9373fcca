/*
 * Applies a loaded current order to the view model, and treats an id of 0 as no order.
 */
package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Order

internal class LoadCurrentOrderOrderHandler(private val parent: LoadCurrentOrderResultHandler) : (Order) -> Unit {
    override fun invoke(order: Order) {
        if (order.id != 0L) {
            parent.viewModel.refresh(order)
        } else {
            // The cast selects the Order? overload of refresh for null.
            parent.viewModel.refresh(null as Order?)
        }
    }
}
