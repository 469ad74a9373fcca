/*
 * Once a service is removed, the returned ticket refreshes the cart model; on failure, the
 * exception's localized message goes to the model's error LiveData instead.
 */
package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Ticket

class RemoveServiceCallback(private val model: CartViewModel) : (Result<Ticket, Exception>) -> Unit {
  override fun invoke(result: Result<Ticket, Exception>) {
    result.success { model.refresh(it) }
    result.failure { model.error.value = it.localizedMessage }
  }
}
