/*
 * Turns a failed order completion into the owner's error, set to the exception's localized
 * message, which may be null.
 */
package com.sollalio.pocketsalon.viewmodel

internal class CompleteOrderOrderFailure (private val parent : CompleteOrderOrderHandler) : (Exception) -> Unit
{
    override fun invoke(ex : Exception)
    {
        parent.owner.error.value = ex.localizedMessage
    }
}
