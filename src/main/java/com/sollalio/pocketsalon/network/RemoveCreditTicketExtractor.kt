/*
 * Reads the ticket from the response value, or returns null when the value is absent.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Ticket

internal object RemoveCreditTicketExtractor : (WebResponse<Ticket>) -> Ticket? by { response -> response.value?.ticket }
