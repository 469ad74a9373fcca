/*
 * Stores a failed ticket quantity update's localized exception message in the model's error value.
 */
package com.sollalio.pocketsalon.viewmodel

internal class CartUpdateQuantityTicketErrorHandler(
    private val outer: CartUpdateQuantityTicketHandler
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        outer.model.error.value = exception.localizedMessage
    }
}
