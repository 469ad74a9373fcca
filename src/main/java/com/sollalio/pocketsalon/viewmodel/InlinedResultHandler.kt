/*
 * Starts the inlined add-to-cart flow by routing the order request's Result to InlinedOrderHandler
 * or InlinedErrorHandler, which read the view model, secondary service and result LiveData through
 * this object.
 */
package com.sollalio.pocketsalon.viewmodel

import androidx.lifecycle.MutableLiveData
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Order
import com.sollalio.pocketsalon.model.Service

internal class InlinedResultHandler(val viewModel: CartViewModel, private val primary: Service, val secondary: Service?, val resultCallback: MutableLiveData<Int>) : (Result<Order, Exception>) -> Unit {
    override fun invoke(result: Result<Order, Exception>) {
        // Only one of these two calls runs its handler, because a Result is either a success or a
        // failure.
        result.success(InlinedOrderHandler(this))
        result.failure(InlinedErrorHandler(this))
    }
}
