/*
 * Stores a failed product update's localized exception message in the model's error value.
 */
package com.sollalio.pocketsalon.viewmodel

internal class CartUpdateProductErrorHandler(
    private val outer: CartUpdateProductHandler
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        outer.model.error.value = exception.localizedMessage
    }
}
