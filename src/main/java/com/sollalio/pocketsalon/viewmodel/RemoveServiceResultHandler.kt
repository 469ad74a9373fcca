/*
 * Handles the reply to removing a service: the returned order is stored on the cart view model,
 * then either refreshed in or, once itemTotal reaches zero, closed on the network before
 * refreshing with no order. A failure from either call posts its message to the error LiveData.
 */
package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Order
import com.sollalio.pocketsalon.network.PocketSalonNetwork

class RemoveServiceResultHandler(private val model: CartViewModel) :
    (Result<Order, Exception>) -> Unit {
    override fun invoke(result: Result<Order, Exception>) {
        result.success {
            // Assigned first so that closeOrder below sends this reply's order.
            model.order = it

            // An emptied cart closes the order instead of refreshing it
            if (model.itemTotal == 0) {
                PocketSalonNetwork.closeOrder(model.order!!) { closeOrderResult ->
                    closeOrderResult.success {
                        model.refresh(null as Order?)
                    }

                    closeOrderResult.failure {
                        model.error.value = it.localizedMessage
                    }
                }
            } else {
                model.refresh(it)
            }
        }

        result.failure {
            model.error.value = it.localizedMessage
        }
    }
}
