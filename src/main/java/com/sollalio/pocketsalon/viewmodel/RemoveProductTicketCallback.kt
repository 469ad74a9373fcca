/*
 * Refreshes the cart model with the ticket returned after a product is removed from it, or posts
 * the failure's localized message to the model's error LiveData.
 */
package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Ticket

class RemoveProductTicketCallback(private val model: CartViewModel) : (Result<Ticket, Exception>) -> Unit {
  override fun invoke(result: Result<Ticket, Exception>) {
    result.success { model.refresh(it) }
    result.failure { model.error.value = it.localizedMessage }
  }
}
