/*
 * Stores a failed ticket update's localized exception message in the model's error value.
 */
package com.sollalio.pocketsalon.viewmodel

internal class CartUpdateTicketErrorHandler(
    private val outer: CartUpdateTicketHandler) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        outer.model.error.value = exception.localizedMessage
    }
}
