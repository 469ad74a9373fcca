/*
 * A successful receipt refreshes the cart model with no order; a failure posts its localized
 * message to the model's error LiveData.
 */
package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Order

class ReceiptDoneCallback(private val model: CartViewModel) : (Result<Order, Exception>) -> Unit {
  override fun invoke(result: Result<Order, Exception>) {
    result.success {
      // The cast makes a bare null resolve to the Order? overload of refresh.
      model.refresh(null as Order?)
    }
    result.failure {
      model.error.value = it.localizedMessage
    }
  }
}
