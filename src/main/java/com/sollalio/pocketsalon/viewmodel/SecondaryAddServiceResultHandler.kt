/*
 * Receives the add-service Result chained by SecondaryOrderHandler and routes the order or the
 * exception to the matching handler. Those handlers reach the root SecondaryResultHandler through
 * parent.parent.
 */
package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Order

internal class SecondaryAddServiceResultHandler(val parent: SecondaryOrderHandler) : (Result<Order, Exception>) -> Unit {
    override fun invoke(result: Result<Order, Exception>) {
        result.success(SecondaryAddServiceOrderHandler(this))
        result.failure(SecondaryAddServiceErrorHandler(this))
    }
}
