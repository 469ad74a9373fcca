/*
 * Stores a failed order update's localized exception message in the model's error value.
 */
package com.sollalio.pocketsalon.viewmodel

internal class CartUpdateOrderErrorHandler(
    private val outer: CartUpdateOrderHandler
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        outer.model.error.value = exception.localizedMessage
    }
}
