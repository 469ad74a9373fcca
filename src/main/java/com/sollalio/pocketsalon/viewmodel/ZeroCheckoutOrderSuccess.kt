/*
 * On success, refreshes the owner from the Order and then pulses showReceipt.
 */
package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Order

internal class ZeroCheckoutOrderSuccess(private val parent : ZeroCheckoutOrderHandler) : (Order) -> Unit
{
    override fun invoke(order : Order)
    {
        parent.owner.refresh(order)
        parent.owner.showReceipt.value = true
        // Reset immediately, so showReceipt ends false and holds true only between these two
        // assignments.
        parent.owner.showReceipt.value = false
    }
}
