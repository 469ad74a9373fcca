/*
 * Receives the current-order request's Result and passes the order to LoadCurrentOrderOrderHandler
 * or the exception to LoadCurrentOrderErrorHandler; both reach the view model through this object.
 */
package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Order

internal class LoadCurrentOrderResultHandler(val viewModel: CartViewModel) : (Result<Order, Exception>) -> Unit {
    override fun invoke(result: Result<Order, Exception>) {
        result.success(LoadCurrentOrderOrderHandler(this))
        result.failure(LoadCurrentOrderErrorHandler(this))
    }
}
