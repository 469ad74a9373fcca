/*
 * Routes the Result of an add-credit call: a Ticket goes to AddCreditTicketSuccess and an
 * Exception to AddCreditFailure.
 */
package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Ticket

internal class AddCreditResultHandler (val owner : CartViewModel, val amount: Double) : (Result<Ticket, Exception>) -> Unit
{
    override fun invoke(result: Result<Ticket, Exception>)
    {
        // Exactly one of these two callbacks runs for a given Result, because it is either a
        // success or a failure.
        result.success (AddCreditTicketSuccess(this))
        result.failure (AddCreditFailure(this))
    }
}
