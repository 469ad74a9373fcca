/*
 * Receives the current-ticket request's Result and passes the list to LoadCurrentTicketListHandler
 * or the exception to LoadCurrentTicketErrorHandler, each reaching the view model through this
 * object.
 */
package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Ticket

internal class LoadCurrentTicketResultHandler(val viewModel: CartViewModel) : (Result<List<Ticket>, Exception>) -> Unit {
    override fun invoke(result: Result<List<Ticket>, Exception>) {
        result.success(LoadCurrentTicketListHandler(this))
        result.failure(LoadCurrentTicketErrorHandler(this))
    }
}
