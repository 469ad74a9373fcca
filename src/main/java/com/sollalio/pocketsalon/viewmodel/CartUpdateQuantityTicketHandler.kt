/*
 * Routes a quantity update result carrying a Ticket to its success or error handler, and only the
 * one matching the result's variant runs.
 */
package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Ticket

internal class CartUpdateQuantityTicketHandler(
    val model: CartViewModel
) : (Result<Ticket, Exception>) -> Unit {
    override fun invoke(result: Result<Ticket, Exception>) {
        result.success(CartUpdateQuantityTicketSuccessHandler(this))
        result.failure(CartUpdateQuantityTicketErrorHandler(this))
    }
}
