/*
 * Stores a failed order quantity update's localized exception message in the model's error value.
 */
package com.sollalio.pocketsalon.viewmodel

internal class CartUpdateQuantityOrderErrorHandler(
    private val outer: CartUpdateQuantityOrderHandler
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        outer.model.error.value = exception.localizedMessage
    }
}
