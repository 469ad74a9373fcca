/*
 * Applies only the first ticket of a loaded list to the view model.
 */
package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Ticket

internal class LoadCurrentTicketListHandler(private val parent: LoadCurrentTicketResultHandler) : (List<Ticket>) -> Unit {
    override fun invoke(tickets: List<Ticket>) {
        // Example: an empty list or a first id of 0 gives refresh(null), and a first id of 7
        // refreshes with that ticket.
        if (tickets.size > 0 && tickets[0].id > 0L) {
            parent.viewModel.refresh(tickets[0])
        } else {
            parent.viewModel.refresh(null as Ticket?)
        }
    }
}
