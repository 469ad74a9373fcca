/*
 * On failure, sets the handler's parent's resultCallback to 0 and then reports the error only
 * briefly.
 */
package com.sollalio.pocketsalon.viewmodel

internal class CreateOrUpdateFailure (private val parent : CreateOrUpdateTicketHandler) : (Exception) -> Unit
{
    override fun invoke(ex : Exception)
    {
        parent.parent.resultCallback.value = 0
        parent.owner.error.value = ex.localizedMessage
        // Cleared right after being set, so error always ends null, and a repeat of the same
        // message is again a change from null.
        parent.owner.error.value = null
    }
}
