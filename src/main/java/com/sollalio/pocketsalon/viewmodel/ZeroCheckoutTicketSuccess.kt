/*
 * On success, refreshes the owner from the Ticket and then pulses showReceipt.
 */
package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Ticket

internal class ZeroCheckoutTicketSuccess(private val parent : ZeroCheckoutTicketHandler) : (Ticket) -> Unit
{
    override fun invoke(ticket : Ticket)
    {
        parent.owner.refresh(ticket)
        parent.owner.showReceipt.value = true
        // Reset at once, so showReceipt ends false and holds true only between the two
        // assignments.
        parent.owner.showReceipt.value = false
    }
}
