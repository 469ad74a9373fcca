/*
 * Starts the secondary flow by routing the order request's Result to SecondaryOrderHandler or
 * SecondaryErrorHandler. It holds the view model, the optional secondary service and the result
 * LiveData, which every handler in the chain reads through its parent links.
 */
package com.sollalio.pocketsalon.viewmodel

import androidx.lifecycle.MutableLiveData
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Order
import com.sollalio.pocketsalon.model.Service

internal class SecondaryResultHandler(val viewModel: CartViewModel, val secondary: Service?, val resultCallback: MutableLiveData<Int>) : (Result<Order, Exception>) -> Unit {
    override fun invoke(result: Result<Order, Exception>) {
        // With a null secondary, the flow ends after this first request.
        result.success(SecondaryOrderHandler(this))
        result.failure(SecondaryErrorHandler(this))
    }
}
