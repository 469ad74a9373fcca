/*
 * After a successful add-service request, climbs to SecondaryResultHandler to post 2 or 1
 * depending on whether there is a ticket, then refreshes the view model with the updated order.
 */
package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Order

internal class SecondaryAddServiceOrderHandler(private val parent: SecondaryAddServiceResultHandler) : (Order) -> Unit {
    override fun invoke(order: Order) {
        parent.parent.parent.resultCallback.value = if (parent.parent.parent.viewModel.ticket != null) 2 else 1
        parent.parent.parent.viewModel.refresh(order)
    }
}
