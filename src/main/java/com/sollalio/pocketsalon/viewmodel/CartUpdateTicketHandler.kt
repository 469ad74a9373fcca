/*
 * Routes a ticket update result to the matching handler: success refreshes the model from the
 * ticket, and failure sets its error message.
 */
package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Ticket

internal class CartUpdateTicketHandler(val model: CartViewModel) : (Result<Ticket, Exception>) -> Unit {
    override fun invoke(result: Result<Ticket, Exception>) {
        result.success(CartUpdateTicketSuccessHandler(this))
        result.failure(CartUpdateTicketErrorHandler(this))
    }
}
