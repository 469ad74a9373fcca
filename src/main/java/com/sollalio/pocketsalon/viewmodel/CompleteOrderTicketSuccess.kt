/*
 * Handles a completed ticket by refreshing the owner from the Ticket and then pulsing showReceipt.
 */
package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Ticket

internal class CompleteOrderTicketSuccess (private val parent : CompleteOrderTicketHandler) : (Ticket) -> Unit
{
    override fun invoke(ticket : Ticket)
    {
        parent.owner.refresh(ticket)
        parent.owner.showReceipt.value = true
        // Reset at once, so showReceipt ends false after each call and is true only between the
        // two assignments.
        parent.owner.showReceipt.value = false
    }
}
