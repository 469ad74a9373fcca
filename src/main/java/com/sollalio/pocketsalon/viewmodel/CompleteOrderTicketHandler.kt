/*
 * Routes the Result of completing a ticket to CompleteOrderTicketSuccess or
 * CompleteOrderTicketFailure, then clears the owner's returningFromCheckout flag.
 */
package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Ticket

internal class CompleteOrderTicketHandler(val owner : CartViewModel) : (Result<Ticket, Exception>) -> Unit
{
    override fun invoke(result: Result<Ticket, Exception>)
    {
        result.success (CompleteOrderTicketSuccess(this))
        result.failure (CompleteOrderTicketFailure(this))

        // Cleared whichever branch ran, and after it, so refresh and the receipt pulse still see
        // the flag's earlier value.
        owner.returningFromCheckout = false
    }
}
