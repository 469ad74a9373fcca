/*
 * Routes the Result of completing an order to CompleteOrderOrderSuccess or
 * CompleteOrderOrderFailure, then clears the owner's returningFromCheckout flag.
 */
package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Order

internal class CompleteOrderOrderHandler(val owner: CartViewModel) : (Result<Order, Exception>) -> Unit
{
    override fun invoke(result: Result<Order, Exception>)
    {
        result.success (CompleteOrderOrderSuccess(this))
        result.failure (CompleteOrderOrderFailure(this))

        // Cleared on both outcomes, but only after the callback has run, so refresh and
        // showReceipt still see the earlier value.
        owner.returningFromCheckout = false
    }
}
