/*
 * After a successful primary order request, posts 2 if the view model holds a ticket or 1
 * otherwise, then refreshes the view model with the returned order.
 */
package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Order

internal class PrimaryOrderHandler(private val parent: PrimaryResultHandler) : (Order) -> Unit {
    override fun invoke(order: Order) {
        parent.resultCallback.value = if (parent.viewModel.ticket != null) 2 else 1
        parent.viewModel.refresh(order)
    }
}
