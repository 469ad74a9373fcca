/*
 * Turns a failed zero checkout for a ticket into the owner's error, using the exception's
 * localized message, which may be null.
 */
package com.sollalio.pocketsalon.viewmodel

internal class ZeroCheckoutTicketFailure(private val parent : ZeroCheckoutTicketHandler) : (Exception) -> Unit
{
    override fun invoke(ex : Exception)
    {
        parent.owner.error.value = ex.localizedMessage
    }
}
