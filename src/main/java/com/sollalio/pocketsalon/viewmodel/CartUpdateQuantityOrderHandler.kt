/*
 * Routes a quantity update result carrying an Order to its success or error handler, and only the
 * one matching the result's variant runs.
 */
package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Order

internal class CartUpdateQuantityOrderHandler(
    val model: CartViewModel) : (Result<Order, Exception>) -> Unit {
    override fun invoke(result: Result<Order, Exception>) {
        result.success(CartUpdateQuantityOrderSuccessHandler(this))
        result.failure(CartUpdateQuantityOrderErrorHandler(this))
    }
}
