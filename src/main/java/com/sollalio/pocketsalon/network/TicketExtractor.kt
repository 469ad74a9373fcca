/*
 * Returns the ticket from a response's value, or null when the value or its ticket is null.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Ticket

/**
 * extract ticket.
 */
internal object TicketExtractor : (WebResponse<Ticket>) -> Ticket? {

    override fun invoke(response: WebResponse<Ticket>) = response.value?.ticket
}
