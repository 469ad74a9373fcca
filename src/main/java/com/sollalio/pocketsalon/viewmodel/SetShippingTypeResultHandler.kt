package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Order

/**
 * After a shipping type change, refreshes with the order in the reply.
 */
class SetShippingTypeResultHandler(private val model: CartViewModel) :
    (Result<Order, Exception>) -> Unit {
    override fun invoke(result: Result<Order, Exception>) {
        result.success {
            model.refresh(it)
        }

        result.failure {
            model.error.value = it.localizedMessage
        }
    }
}
