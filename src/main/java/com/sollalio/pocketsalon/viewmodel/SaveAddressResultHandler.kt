/*
 * Handles the reply to saving an address: the caller's Boolean LiveData reports the outcome,
 * success refreshes the cart with the returned order, and failure posts the message to the view
 * model's error.
 */
package com.sollalio.pocketsalon.viewmodel

import androidx.lifecycle.MutableLiveData
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Order

class SaveAddressResultHandler(
    private val model: CartViewModel,
    private val data: MutableLiveData<Boolean>
) : (Result<Order, Exception>) -> Unit {
    override fun invoke(result: Result<Order, Exception>) {
        result.success {
            data.value = true
            model.refresh(it)
        }

        result.failure {
            data.value = false
            model.error.value = it.localizedMessage
        }
    }
}
