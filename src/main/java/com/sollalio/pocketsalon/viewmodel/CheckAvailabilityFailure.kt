/*
 * Turns a failed availability check into the owner's error, set to the exception's localized
 * message, which may be null.
 */
package com.sollalio.pocketsalon.viewmodel

internal class CheckAvailabilityFailure (private val parent : CheckAvailabilityResultHandler) : (Exception) -> Unit
{
    override fun invoke(ex : Exception)
    {
        parent.owner.error.value = ex.localizedMessage
    }
}
