/*
 * Reports a failed inlined order request: posts 0 to the result LiveData, then sets the view
 * model's error message and clears it at once.
 */
package com.sollalio.pocketsalon.viewmodel

internal class InlinedErrorHandler(private val parent: InlinedResultHandler) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        parent.resultCallback.value = 0
        parent.viewModel.error.value = exception.localizedMessage
        // Clearing right away lets observers that are active now receive the message, while
        // observers that attach later see null instead of an old error.
        parent.viewModel.error.value = null
    }
}
