/*
 * Routes the Result of a zero checkout for an order: an Order goes to ZeroCheckoutOrderSuccess and
 * an Exception to ZeroCheckoutOrderFailure.
 */
package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Order

internal class ZeroCheckoutOrderHandler(val owner : CartViewModel) : (Result<Order, Exception>) -> Unit
{
    override fun invoke(result: Result<Order, Exception>)
    {
        result.success (ZeroCheckoutOrderSuccess(this))
        // Unlike the complete-order handlers, nothing here resets returningFromCheckout.
        result.failure (ZeroCheckoutOrderFailure(this))
    }
}
