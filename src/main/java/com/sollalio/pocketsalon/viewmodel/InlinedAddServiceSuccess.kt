/*
 * Ends a successful add-service call: it reports 2 when the view model already holds a ticket,
 * else 1, and refreshes it with the returned order.
 */
package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Order

internal class InlinedAddServiceSuccess(private val parent: InlinedAddServiceResultHandler) : (Order) -> Unit {
    override fun invoke(order: Order) {
        parent.parent.parent.resultCallback.value = if (parent.parent.parent.viewModel.ticket != null) 2 else 1
        parent.parent.parent.viewModel.refresh(order)
    }
}
