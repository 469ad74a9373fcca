/*
 * Routes an inlined-service update result to its success or error handler, both built around this
 * object to reach the view model.
 */
package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Order
import com.sollalio.pocketsalon.model.Service

internal class CartUpdateInlinedServiceHandler(
    val model: CartViewModel,
    val service: Service
) : (Result<Order, Exception>) -> Unit {
    override fun invoke(result: Result<Order, Exception>) {
        // Each call runs its callback only when the result has the matching variant, so one of the
        // two fires.
        result.success(CartUpdateInlinedServiceSuccessHandler(this))
        result.failure(CartUpdateInlinedServiceErrorHandler(this))
    }
}
