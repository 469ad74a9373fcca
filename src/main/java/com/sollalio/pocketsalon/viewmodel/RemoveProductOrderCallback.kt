/*
 * Stores the order returned after a product removal in the cart model; when the model's itemTotal
 * is then zero, the order is closed on the network and the cart refreshed with no order, otherwise
 * the cart refreshes with the returned order.
 */
package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Order
import com.sollalio.pocketsalon.network.PocketSalonNetwork

class RemoveProductOrderCallback(private val model: CartViewModel) : (Result<Order, Exception>) -> Unit {
  override fun invoke(result: Result<Order, Exception>) {
    result.success {
      // Assigned before the branch so that closeOrder below receives this order through
      // model.order.
      model.order = it
      if (model.itemTotal == 0) {
        PocketSalonNetwork.closeOrder(model.order!!) { result ->
          result.success {
            // Runs only after closeOrder succeeds; its failure instead posts to the model's error
            // LiveData.
            model.refresh(null as Order?)
          }
          result.failure {
            model.error.value = it.localizedMessage
          }
        }
      } else {
        model.refresh(it)
      }
    }
    result.failure { model.error.value = it.localizedMessage }
  }
}
