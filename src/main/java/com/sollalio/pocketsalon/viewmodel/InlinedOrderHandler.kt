/*
 * Handles the order returned in the inlined flow. With a secondary service it chains an
 * add-service request; otherwise it posts 2 if the view model holds a ticket, else 1.
 */
package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Order
import com.sollalio.pocketsalon.network.PocketSalonNetwork

internal class InlinedOrderHandler(val parent: InlinedResultHandler) : (Order) -> Unit {
    override fun invoke(order: Order) {
        if (parent.secondary != null) PocketSalonNetwork.addServiceTo(order, parent.secondary, InlinedAddServiceResultHandler(this)) else parent.resultCallback.value = if (parent.viewModel.ticket != null) 2 else 1
    }
}
