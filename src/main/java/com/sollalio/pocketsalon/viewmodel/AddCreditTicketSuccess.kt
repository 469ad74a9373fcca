/*
 * On success, passes the returned Ticket to the owner's refresh; unlike checkout, it leaves
 * showReceipt untouched.
 */
package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Ticket

internal class AddCreditTicketSuccess (private val parent : AddCreditResultHandler) : (Ticket) -> Unit
{
    override fun invoke(ticket : Ticket)
    {
        parent.owner.refresh(ticket)
    }
}
