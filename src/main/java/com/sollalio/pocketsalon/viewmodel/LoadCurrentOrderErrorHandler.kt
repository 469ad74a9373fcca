/*
 * Reports a failed current-order load by setting the view model's error message, and does not
 * clear it afterward.
 */
package com.sollalio.pocketsalon.viewmodel

internal class LoadCurrentOrderErrorHandler(private val parent: LoadCurrentOrderResultHandler) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        parent.viewModel.error.value = exception.localizedMessage
    }
}
