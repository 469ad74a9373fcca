/*
 * Handles the order returned in the secondary flow. With a secondary service it sends an
 * add-service request, and SecondaryAddServiceResultHandler handles its outcome; otherwise it
 * posts 2 or 1 and refreshes the view model directly.
 */
package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Order
import com.sollalio.pocketsalon.network.PocketSalonNetwork

internal class SecondaryOrderHandler(val parent: SecondaryResultHandler) : (Order) -> Unit {
    override fun invoke(order: Order) {
        // On this branch resultCallback stays unchanged until the chained request finishes.
        if (parent.secondary != null) PocketSalonNetwork.addServiceTo(order, parent.secondary, SecondaryAddServiceResultHandler(this)) else {
            parent.resultCallback.value = if (parent.viewModel.ticket != null) 2 else 1
            parent.viewModel.refresh(order)
        }
    }
}
