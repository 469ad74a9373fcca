/*
 * Routes an order update result to the matching handler: success refreshes the model with the
 * order, and failure sets its error message.
 */
package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Order

internal class CartUpdateOrderHandler(
    val model: CartViewModel) : (Result<Order, Exception>) -> Unit {
    override fun invoke(result: Result<Order, Exception>) {
        result.success(CartUpdateOrderSuccessHandler(this))
        result.failure(CartUpdateOrderErrorHandler(this))
    }
}
