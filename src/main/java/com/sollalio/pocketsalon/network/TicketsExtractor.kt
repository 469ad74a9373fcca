/*
 * Returns the tickets list from a response's value, or null when the value or its list is null.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Ticket

/**
 * extract tickets.
 */
internal object TicketsExtractor : (WebResponse<List<Ticket>>) -> List<Ticket>? {

    override fun invoke(response: WebResponse<List<Ticket>>) = response.value?.tickets
}
