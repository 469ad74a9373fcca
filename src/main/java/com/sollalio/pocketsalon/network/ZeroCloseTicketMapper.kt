/*
 * Unwraps the ticket from a WebResponse envelope after a ticket close, yielding null when data is
 * absent.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Ticket

internal object ZeroCloseTicketMapper : (WebResponse<Ticket>) -> Ticket? {

    override fun invoke(response: WebResponse<Ticket>): Ticket? {
        return response.value?.ticket
    }
    
}
