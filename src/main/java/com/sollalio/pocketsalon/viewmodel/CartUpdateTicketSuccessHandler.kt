/*
 * After a successful ticket update, refreshes the cart view model from the returned ticket.
 */
package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Ticket

internal class CartUpdateTicketSuccessHandler(
    private val outer: CartUpdateTicketHandler) : (Ticket) -> Unit {
    override fun invoke(ticket: Ticket) {
        outer.model.refresh(ticket)
    }
}
