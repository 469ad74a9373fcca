/*
 * Turns a failed add-credit result into the owning CartViewModel's error, set to the exception's
 * localized message, which may be null.
 */
package com.sollalio.pocketsalon.viewmodel

internal class AddCreditFailure (private val parent : AddCreditResultHandler) : (Exception) -> Unit
{
    override fun invoke(ex : Exception)
    {
        parent.owner.error.value = ex.localizedMessage
    }
}
