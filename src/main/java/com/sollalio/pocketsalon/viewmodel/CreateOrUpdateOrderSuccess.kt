/*
 * On success, records result code 1 or 2 in the handler's parent's resultCallback, then refreshes
 * the owner from the Order.
 */
package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Order

internal class CreateOrUpdateOrderSuccess (private val parent : CreateOrUpdateTicketHandler) : (Order) -> Unit
{
    override fun invoke(order : Order)
    {
        // 2 when a ticket already exists, otherwise 1
        parent.parent.resultCallback.value = if (parent.owner.ticket != null) 2 else 1
        // Runs after the code is chosen, so the ticket check sees owner.ticket as it was before
        // this refresh.
        parent.owner.refresh(order)
    }
}
