/*
 * Reports a failed current-ticket load by setting the view model's error message, and leaves it
 * set.
 */
package com.sollalio.pocketsalon.viewmodel

internal class LoadCurrentTicketErrorHandler(private val parent: LoadCurrentTicketResultHandler) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        parent.viewModel.error.value = exception.localizedMessage
    }
}
