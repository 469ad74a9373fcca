/*
 * Turns a failed zero checkout for an order into the owner's error, using the exception's
 * localized message, which may be null.
 */
package com.sollalio.pocketsalon.viewmodel

internal class ZeroCheckoutOrderFailure(private val parent : ZeroCheckoutOrderHandler) : (Exception) -> Unit
{
    override fun invoke(ex : Exception)
    {
        parent.owner.error.value = ex.localizedMessage
    }
}
