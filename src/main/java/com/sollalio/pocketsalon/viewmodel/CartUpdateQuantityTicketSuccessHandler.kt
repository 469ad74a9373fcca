/*
 * After a successful quantity update, refreshes the cart view model from the returned ticket
 * rather than an order.
 */
package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Ticket

internal class CartUpdateQuantityTicketSuccessHandler(
    private val outer: CartUpdateQuantityTicketHandler
) : (Ticket) -> Unit {
    override fun invoke(ticket: Ticket) {
        outer.model.refresh(ticket)
    }
}
