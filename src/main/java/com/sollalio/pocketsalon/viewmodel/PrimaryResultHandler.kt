/*
 * Routes the primary order request's Result to PrimaryOrderHandler on success or to
 * PrimaryErrorHandler on failure. Both handlers write to resultCallback and to the view model held
 * here, and exactly one of them runs for each Result.
 */
package com.sollalio.pocketsalon.viewmodel

import androidx.lifecycle.MutableLiveData
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Order

internal class PrimaryResultHandler(val viewModel: CartViewModel, val resultCallback: MutableLiveData<Int>) : (Result<Order, Exception>) -> Unit {
    override fun invoke(result: Result<Order, Exception>) {
        result.success(PrimaryOrderHandler(this))
        result.failure(PrimaryErrorHandler(this))
    }
}
