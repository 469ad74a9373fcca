package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Order

/**
 * A createOrUpdate step that reports to the result callback of its parent: 1 or 2 on success, 0 on
 * failure.
 */
internal class CreateOrUpdateTicketHandler(val owner: CartViewModel, val parent: PrimaryResultHandler) : (Result<Order, Exception>) -> Unit
{
    override fun invoke(result: Result<Order, Exception>)
    {
        // success and failure each run only for their own case, so exactly one of the two handlers
        // runs per result.
        result.success (CreateOrUpdateOrderSuccess(this))
        result.failure (CreateOrUpdateFailure(this))
    }
}
