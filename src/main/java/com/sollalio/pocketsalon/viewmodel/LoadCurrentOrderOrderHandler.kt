package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Order

internal class LoadCurrentOrderOrderHandler(private val parent: LoadCurrentOrderResultHandler) : (Order) -> kotlin.Unit {
    override fun invoke(it: Order) {
        // An id of 0 counts as no current order, so the cart is refreshed with null.
        if (it.id != 0L) {
            parent.viewModel.refresh(it)
        } else {
            parent.viewModel.refresh(null as Order?)
        }
    }
}
