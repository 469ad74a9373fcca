/*
 * After a successful availability check, passes the returned Order to the owning CartViewModel's
 * refresh.
 */
package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Order

internal class CheckAvailabilityOrderSuccess (private val parent : CheckAvailabilityResultHandler) : (Order) -> Unit
{
    override fun invoke(order : Order)
    {
        parent.owner.refresh(order)
    }
}
