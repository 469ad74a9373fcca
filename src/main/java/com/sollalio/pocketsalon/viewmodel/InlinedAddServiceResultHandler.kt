/*
 * Receives the outcome of the add-service request that InlinedOrderHandler chains, and passes the
 * order or the exception to the matching inlined handler, each built with this object.
 */
package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Order

internal class InlinedAddServiceResultHandler(val parent: InlinedOrderHandler) : (Result<Order, Exception>) -> Unit {
    override fun invoke(result: Result<Order, Exception>) {
        result.success(InlinedAddServiceSuccess(this))
        result.failure(InlinedAddServiceFailure(this))
    }
}
