/*
 * Reads the ticket from the response value, or returns null if there is no value.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Ticket

internal object RemoveProductTicketExtractor : (WebResponse<Ticket>) -> Ticket? by { response -> response.value?.ticket }
