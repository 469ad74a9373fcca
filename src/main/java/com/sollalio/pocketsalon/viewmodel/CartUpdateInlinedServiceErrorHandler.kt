/*
 * Stores a failed inlined-service update's localized exception message in the model's error value.
 */
package com.sollalio.pocketsalon.viewmodel

internal class CartUpdateInlinedServiceErrorHandler(
    private val outer: CartUpdateInlinedServiceHandler
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        outer.model.error.value = exception.localizedMessage
    }
}
