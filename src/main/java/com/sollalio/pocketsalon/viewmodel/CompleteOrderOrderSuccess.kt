/*
 * Handles a completed order by refreshing the owner from the Order and then pulsing showReceipt.
 */
package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Order

internal class CompleteOrderOrderSuccess (private val parent : CompleteOrderOrderHandler) : (Order) -> Unit
{
    override fun invoke(order : Order)
    {
        parent.owner.refresh(order)
        parent.owner.showReceipt.value = true
        // Set straight back to false, so showReceipt always ends false after this call and holds
        // true only between these two assignments.
        parent.owner.showReceipt.value = false
    }
}
