/*
 * Routes the Result of a zero checkout for a ticket: a Ticket goes to ZeroCheckoutTicketSuccess
 * and an Exception to ZeroCheckoutTicketFailure.
 */
package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Ticket

internal class ZeroCheckoutTicketHandler(val owner : CartViewModel) : (Result<Ticket, Exception>) -> Unit
{
    override fun invoke(result: Result<Ticket, Exception>)
    {
        result.success (ZeroCheckoutTicketSuccess(this))
        // Unlike the complete-ticket handler, this leaves returningFromCheckout unchanged.
        result.failure (ZeroCheckoutTicketFailure(this))
    }
}
