/*
 * Routes the Result of an availability check for a Service: an Order goes to
 * CheckAvailabilityOrderSuccess and an Exception to CheckAvailabilityFailure.
 */
package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Order
import com.sollalio.pocketsalon.model.Service

internal class CheckAvailabilityResultHandler (val owner: CartViewModel, val service: Service) : (Result<Order, Exception>) -> Unit
{
    override fun invoke(result: Result<Order, Exception>)
    {
        // Each callback gets this handler, so it can reach owner, and only the branch that matches
        // the Result runs.
        result.success (CheckAvailabilityOrderSuccess(this))
        result.failure (CheckAvailabilityFailure(this))
    }
}
